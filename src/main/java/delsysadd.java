/*
 * Lets a logged-in session whose "who" value is "root" delete rows from the table named by sysadd,
 * matched by uuid, in three requests chosen by the "query" parameter. With no value it shows a
 * uuid entry form; "con" shows a confirmation form and stores the uuid in the session; "del" reads
 * that stored uuid and deletes the matching rows in the table named by roleperms, then the sysadd
 * rows. Each request borrows a "CAS" connection from the pool and returns it in the finally block.
 * Any other session gets an error page.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class 	delsysadd 	extends 	HttpServlet
{

	private Random 		rand ; 
	/**
	 * Table names are set once in init and joined into the SQL text, so only the uuid values are
	 * bound as parameters.
	 */
	private String 		 roleperms;
	private HTML 		h;
	private CASConfig 	casconfig;
	private String 		sysadd;
	PoolManager poolManager ;

	/**
	 * Runs once per servlet instance, so every request shares the pool handle, the HTML helper and
	 * the table-name fields set here.
	 */
	public void init(ServletConfig config) throws ServletException
	{
			super.init(config);
			poolManager = PoolManager.getInstance();
			casconfig = new CASConfig();
		rand = new Random();
		rand.setSeed(System.currentTimeMillis());	
		sysadd = "sysadd";
		roleperms ="rollperms";
		h = new HTML();

	}


	public  void doGet(HttpServletRequest request, 
					   HttpServletResponse response) throws IOException,
					   ServletException
	{
		PrintWriter out =  response.getWriter();

	Connection con = null;
	String dbUrl;
	String query;
	sysAuth        	auth ;

		try
			{
				// The connection is returned in the finally block, on both the success path and
				// the SQLException path.
				con=poolManager.getConnection("CAS");
				dbUrl = null;
				query = null;
			 // getSession(false) does not create a session, so a request without one leaves
			 // login_uname null and falls to the error page.
			 HttpSession session = request.getSession(false);
			 Statement stmt = con.createStatement(); 
				auth = new sysAuth(con);
			 response.setContentType("text/html");
			String login_uname = 	session == null ? null : (String)session.getValue("username");
			String who		   = 	session == null ? null : (String)session.getValue("who");

			query = request.getParameter("query");
			// Both a username and who equal to "root" are required; the constant-first equals also
			// copes with a null who.
			if (login_uname != null &&  "root".equals(who))
			{

				{
					out.println(h.head("System Administration Delete  sysadd"));
					out.println("<table  nosave>");
					out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>" + h.sideFrame() + "</td></tr></table></td><td>");
					// Flushing sends the page header and side frame before any database work
					// starts.
					out.flush();
					out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");

					if (query != null &&  query.equals("del"))
					{
							// The uuid comes from the session, not the request, so the value
							// confirmed in the "con" step is what gets deleted; the session is
							// non-null here because the check above needed its username.
							String uuid = (String)session.getValue("uuid");
					
							out.println(escapeHtml(uuid));
							PreparedStatement select_stmt = con.prepareStatement("select sysaddid from " + sysadd + " where uuid = ?");
							select_stmt.setString(1, uuid);
							ResultSet res 		=  select_stmt.executeQuery();
							// separate statement so the deletes do not close the result set being read
							PreparedStatement perm_stmt = con.prepareStatement("delete from " + roleperms + " where sysaddid = ?");
							// One delete per matching sysaddid: if the uuid matches sysaddid 3 and
							// 7, permission rows for 3 and then for 7 are removed.
							while(res.next())
								
							{
								perm_stmt.setString(1, res.getString(1));
								perm_stmt.executeUpdate(); 								
							}
								// Runs after the permission rows are gone, so the sysadd rows are
								// removed last.
								PreparedStatement del_stmt = con.prepareStatement("delete from " + sysadd + " where uuid = ?");
								del_stmt.setString(1, uuid);
								del_stmt.executeUpdate();
						
							out.println("<table><tr><td>All sysadd id with uuid = '" + escapeHtml(uuid) +"' </td></td>have been delete");
							out.println("</td></tr></table>");
					}	
					else if (query != null &&  query.equals("con"))
					{					
							// This uuid is stored in the session just below and read back by the
							// "del" branch.
							String uuid = request.getParameter("uuid"); 												
							out.println(h.form("sysadd","delsysadd"));
							out.println(h.table("lightblue"));
							out.println("<tr><td>Do you realy want to delete all enteries with uuid "+ escapeHtml(uuid) + "</td></tr>");
							// The hidden field makes the next submit run the "del" branch.
							out.println("<input type=hidden name=query value=del>");	
							session.putValue("uuid",uuid);
							out.println("<tr><td><input type=submit name=delete value=delete></td></tr>");
							out.println(h.endtabl());
							out.println("</form>");

					}
					else
					{
						out.println(h.form("sysadd","delsysadd"));
						out.println(h.table("lightblue"));
						out.println(h.tblrow(h.tblcol("uuid")+h.tblcol("<input  type=text size=5 name=uuid >")));
						// The hidden field makes the submit run the "con" confirmation branch.
						out.println("<td><input type=hidden name=query value=con>");										
						out.println(h.endtabl());
						out.println(h.endform());
					}									
				}
				out.println("</table></td></tr></table>");
				out.println(h.fotter());
			 }
		   else	out.println(h.errorpage());
		}
		
		catch (SQLException e)
		{
			// The exception text is written into the page instead of being rethrown.
			out.println(e);
			out.println("error");
		}
		finally
		{
			poolManager.freeConnection("CAS", con);
		}
	}

	public  void doPost(HttpServletRequest request,HttpServletResponse response)
												throws IOException, ServletException
	{
		doGet(request,response);
	}

	/**
	 * Replaces the five characters < > & " ' with entities and leaves all other characters
	 * unchanged, e.g. "a<b" becomes "a&lt;b"; a null input returns null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void destroy()
	{
	// Releases the pool obtained in init when the servlet is taken out of service.
	poolManager.release();
	super.destroy(); 
	}

}
