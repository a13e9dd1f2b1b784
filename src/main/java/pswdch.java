/*
 * Lets a root session set new stored password values for an existing account in netaccess. Without
 * query=new, the servlet prints a form whose hidden field sends query=new back to this servlet,
 * and that submit performs the update. Access needs an existing session whose "username" is set
 * and whose "who" is "root". The pooled "CAS" connection is freed in finally, and destroy also
 * calls release on the pool instance taken in init.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class pswdch extends HttpServlet 
{                                                        

	private String roleperms;
	private CASConfig casconfig;
	private String sysadd;
	PoolManager poolManager;

	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
		poolManager = PoolManager.getInstance ();	
		casconfig = new CASConfig();
		sysadd="sysadd";
		roleperms="rollperms";
	}                         
	public void doGet(HttpServletRequest req,        
			HttpServletResponse res)
			throws ServletException,IOException{

		PrintWriter out = res.getWriter ();
		Connection con=null;
		
		String uid=null,password1=null,password2=null;

		try {
				con=poolManager.getConnection("CAS");
				Statement syslstmt=null;
				// getSession(false) creates no session; the two lookups below map a missing
				// session to null users.
				HttpSession session=req.getSession(false);
				Statement stmt=con.createStatement();
				res.setContentType("text/html");
				String gid = null;
				gid = req.getParameter("gid");
				HTMLG html = new HTMLG(gid);
				out.println(html.head("System Administration change password "));
				out.println("<table  nosave>");
				out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+html.sideFrame()+"</td></tr></table></td><td>");
				out.flush();
				String user= session==null ? null : (String)session.getValue("username");
				String who = session==null ? null : (String)session.getValue("who");
				String Query=req.getParameter("query");
				// Writing "root".equals(who) keeps the test null-safe when the attribute is
				// absent.
				if(user==null || !"root".equals(who)) {
					out.println("Could not Authenticate. Please Login"+user+who);
				}else{		

					if(Query!=null && Query.equals("new"))
					{
						uid=req.getParameter("uid");
						password1=req.getParameter("password1");
						password2=req.getParameter("password2");
						// Only missing parameters are rejected; a field submitted blank arrives as
						// an empty string and passes this check.
						if(uid!=null && password1!=null && password2!=null)
						{
							PreparedStatement pstmt = con.prepareStatement("select * from CAS.netaccess  where username = ?");
							pstmt.setString(1, uid);
							ResultSet rs = pstmt.executeQuery();
							int count=0;
							// Rows are counted so the update runs only for exactly one matching
							// username; zero or several matches both get the same refusal message.
							while(rs.next()) {
								count++;
							}
							if(count==1) {
								pstmt = con.prepareStatement("update netaccess set passwd1=?, passwd2=? where username=?");
								// Each password is hashed separately through Encrypt.hash and
								// written to its own column.
								pstmt.setString(1, Encrypt.hash(password1));
								pstmt.setString(2, Encrypt.hash(password2));
								pstmt.setString(3, uid);
								pstmt.executeUpdate();
								out.println("<center> <font size=6 type=times >  Password changed <br>");
							} else {
								out.println("username  does not exist or does not belong to your domain");
							}
						} else {
							out.println("empty field");
						}
					} else {
						out.println("<center> <font size=6 type=times > Change Password </font></center>");
						out.println(html.form("pswdch", "pswdch"));
						out.println(html.table("lightblue"));
						out.println(html.tblrow(html.tblcol("username")+html.tblcol("<input type=text size=20 name=uid >")));
						out.println(html.tblrow(html.tblcol(" password1")+html.tblcol("<input type=password size=20 name=password1 value=\"\">")));
						out.println(html.tblrow(html.tblcol(" password2")+html.tblcol("<input type=password size=20 name=password2 value=\"\">")));
						out.println("<td><input type=hidden name=query value=new>");
						out.println("<td><input type=hidden name=gid value=\""+edit_sysadd.escapeHtml(gid)+"\">");
						out.println(html.endtabl());
						out.println(html.endform());
					}
				} 

				out.println("</td></tr></table>");
				out.println(html.fotter());
		} catch (SQLException ex) {
			out.println(ex);out.println("error");
		} finally {
			poolManager.freeConnection("CAS", con);
		}
	
	}
	public void doPost(HttpServletRequest req,        
			HttpServletResponse res)
			throws ServletException,IOException{ 
		doGet(req,res);                                            
	}
	public void destroy()
	{ 
		// Beyond freeing per-request connections, this calls release on the pool instance itself
		// when the servlet is taken out of service.
		poolManager.release ();
		super.destroy();
	}

}
