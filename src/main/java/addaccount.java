/*
 * Servlet that lets the root user create a login for an existing user. A request without query=new
 * gets an entry form carrying a hidden query=new field. A request with it checks the four fields,
 * requires exactly one user row with the given uuid and no netaccess row with the given username,
 * then inserts the new netaccess row. Access needs an existing session whose username is set and
 * whose who value is root. A pooled CAS connection is taken per request and freed in finally, and
 * doPost behaves exactly like doGet.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class addaccount extends HttpServlet
{
	private String roleperms;
	private CASConfig casconfig;
	private String sysadd;

	PoolManager poolManager;

	public void init(ServletConfig config ) throws ServletException
	{
		super.init(config);
		poolManager=poolManager.getInstance();
		casconfig=new CASConfig();

		sysadd="sysadd";
		roleperms="rollperms";
	}

	public void doGet( HttpServletRequest req, HttpServletResponse resp )
		throws IOException, ServletException
	{
		PrintWriter out	= resp.getWriter();
		Connection con = null;
		try
		{
			// The gid parameter drives the page layout and is carried through the form in a hidden
			// field, so it survives the submission.
			HTMLG htmlg=new HTMLG(req.getParameter("gid"));

			con = poolManager.getConnection("CAS");
			// false creates no session, so a visitor without one has null username and who and
			// gets the login message.
			HttpSession session = req.getSession(false);

			resp.setContentType( "text/html" );
			// The header and side frame are written and flushed before the access check, so every
			// outcome, the refusal included, appears inside this layout.
			out.println(htmlg.head("System Administration Add new login "));
			out.println("<table  nosave>");
			out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+htmlg.sideFrame()+"</td></tr></table></td><td>");
			out.flush();

			String username = session == null ? null : (String) session.getValue("username");
			String who = session == null ? null : (String) session.getValue("who");
			String QUERY = req.getParameter("query");

		if(username!=null && "root".equals(who))
			{
				if(QUERY!= null && QUERY.equals("new"))
				{
					String unam,pw1,pw2,tnm;
					unam=req.getParameter("uid");
					pw1=req.getParameter("password1");
					pw2=req.getParameter("password2");tnm=req.getParameter("uuid");
		
					// Only null fields are rejected. An empty text box still passes, because it
					// arrives as an empty string.
					if( tnm!= null && unam != null && pw1 != null && pw2 != null )
					{	
						// check with the tanum in the user table
						PreparedStatement ps = con.prepareStatement("select * from user where uuid = ?");
						ps.setString(1, tnm);
						ResultSet rs = ps.executeQuery();
						int count = 0;
						while (rs.next())
						count++;
						// Both an unknown uuid and a uuid with duplicate user rows are refused.
						// Only a count of exactly one lets the login be created.
						if(count!=1)
						{
							out.println("No such uuid ");

						}else
						{
								// Checking Uniqueness of user id
							PreparedStatement ps1 = con.prepareStatement("select * from netaccess  where username = ?");
							ps1.setString(1, unam);
							ResultSet rs1 = ps1.executeQuery();
								int count1 = 0;
								while (rs1.next())
									count1++;
								// Any existing netaccess row with this username blocks the insert.
								if(count1==0)
								{
									PreparedStatement ps2 = con.prepareStatement("insert into  netaccess  values (? , ?  , ? , ? )");
									ps2.setString(1, unam);
									ps2.setString(2, tnm);
									// Each password field is hashed on its own and stored in the
									// third and fourth columns. The insert names no columns, so
									// their order must match the table.
									ps2.setString(3, Encrypt.hash(pw1));
									ps2.setString(4, Encrypt.hash(pw2));
									ps2.executeUpdate();
									out.println("<center> <font size=6 type=times >  New login  created <br>");
								}
								else
									out.println("username  already exist");
													}
					}
					else
					{
						// Each missing field is concatenated into the message as the text null.
						out.println("empty field"+tnm+unam+pw1+pw2);
					}
				}
				else
				{
			out.println("<center> <font size=6 type=times > Create  new login</font></center>");
					out.println(htmlg.form("sysadd","addaccount" ));
					out.println(htmlg.table("lightblue"));
					out.println(htmlg.tblrow(
					htmlg.tblcol("username")+
					htmlg.tblcol("<input type=text size=20 name=uid >")));
					out.println(htmlg.tblrow(
					htmlg.tblcol("uuid")+
					htmlg.tblcol("<input  type=text size=5 name=uuid >")));
					out.println(htmlg.tblrow(
					htmlg.tblcol(" password1")+
					htmlg.tblcol("<input type=password size=20 name=password1 value=\"\">")));
					out.println(htmlg.tblrow(
					htmlg.tblcol(" password2")+
					htmlg.tblcol("<input type=password size=20 name=password2 value=\"\">")));
					out.println("<td><input type=hidden name=query value=new>");
					// The gid is escaped before it is placed inside the quoted attribute value.
					out.println("<input type=hidden name=gid value=\""+edit_sysadd.escapeHtml(req.getParameter("gid"))+"\" >");
					out.println(htmlg.endtabl());
					out.println(htmlg.endform());
	
				}
			}
			else
			{
				out.println("Could not Authenticate. Please Login"+username+who);
			}
			out.println("</td></tr></table>");
			out.println(htmlg.fotter());

		}
		catch(SQLException e)
		{
			out.println(e);
			out.println("error");
		}
		finally
		{
			poolManager.freeConnection("CAS", con);
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)throws IOException, ServletException
	{
		doGet(req, resp);
	}

	public void destroy()
	{
		// Releases the pool obtained in init before the container discards the servlet.
		poolManager.release();
		super.destroy();
	}
}
