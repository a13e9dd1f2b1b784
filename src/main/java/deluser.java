/*
 * Deletes one row, matched by the request's uuid, from a table in the CAS schema whose name is the
 * session's "gid" value. This happens only when the session's "who" is "root" and the request has
 * query=del. Each request creates the session if it is absent and builds a fresh HTMLG from the
 * gid. Other sessions get an error page, and any exception is printed into the response.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class 	deluser extends		HttpServlet
{
		/**
		 * Assigned anew in every doGet from the session's gid.
		 */
		private HTMLG 		 	h;
	private CASConfig 	casconfig;
	PoolManager poolManager ;
	public void init(ServletConfig config) throws ServletException
	{
			super.init(config);
			poolManager = PoolManager.getInstance();
			casconfig = new CASConfig();
	
	}

	
	public  void doGet(HttpServletRequest request, 
					   HttpServletResponse response) throws IOException,
					   ServletException
	{
		PrintWriter out =  response.getWriter();
		try
			{
				Connection con = poolManager.getConnection("CAS");		
				Statement stmt = con.createStatement(); 
				String query = request.getParameter("query");
				String uuid = request.getParameter("uuid");
				String username = request.getParameter("username");
				// getSession(true) creates a session if needed; a new session has no username, so
				// it gets the error page.
				HttpSession session = request.getSession(true);
			 response.setContentType("text/html");
			String login_uname = 	(String)session.getValue("username");
			String who		   = 	(String)session.getValue("who");

			String gid = (String)session.getValue("gid");

			h = new HTMLG(gid);
			if (login_uname != null &&  "root".equals(who))
			{
				out.println("<html> <head> <title> search query result </title> </head> ");
				out.println("<body> ");
				out.println("<table  nosave>");
				out.println("<tr><td><table bgcolor=lightblue><tr><td width=40% height=400>" + h.sideFrame() + "</td></tr></table></td><td>");
				out.flush();

				if (query != null &&  query.equals("del"))
				{
					// The table name comes from gid and only the uuid is bound, e.g. gid "g1"
					// gives "delete from CAS.g1 where  uuid = ?".
					PreparedStatement del_stmt = con.prepareStatement("delete from CAS." + gid +" where  uuid = ?");
					del_stmt.setString(1, uuid);
					del_stmt.executeUpdate();
								out.println("Sucessfully deleted");
				}
				
				// Without query=del, only the side frame and these closing tags are written.
				out.println("</table></body> </html>");
				
			 }
		   else	out.println(h.errorpage());
// Returns the connection to the pool after either branch has written its output.
poolManager.freeConnection("CAS", con);
		}
		catch (Exception e)
		{
			// Catches every exception and writes its text into the page.
			out.println(e);
			out.println("error");
		}
	}
	
	public  void doPost(HttpServletRequest request,HttpServletResponse response)
												throws IOException, ServletException
	{
		doGet(request,response);
	}

	public void destroy()
	{
	super.destroy(); 
	}

}
