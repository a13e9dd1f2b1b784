/*
 * The frame is written before the session check, so both the form and the login message appear
 * inside it. For a session with a username and who equal to "root", query=del deletes the
 * netaccess row whose username equals the uid field and reports from the affected-row count; any
 * other query shows the form, which carries gid forward in a hidden field so the next page builds
 * the same frame. Without such a session only the login message is written.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The sysadd menu's "Delete Account": a form for a username, then its netaccess row deleted.
 */
public class delaccount extends HttpServlet
{
	PoolManager poolManager;

	public void init(ServletConfig config ) throws ServletException
	{
		super.init(config);
		poolManager=PoolManager.getInstance();
	}

	public void doGet( HttpServletRequest req, HttpServletResponse resp )
		throws IOException, ServletException
	{
		PrintWriter out	= resp.getWriter();
		try
		{
			HTMLG htmlg=new HTMLG(req.getParameter("gid"));
			Connection con = poolManager.getConnection("CAS");
			// getSession(false) returns null rather than creating a session, which the null checks
			// below handle.
			HttpSession session = req.getSession(false);

			resp.setContentType( "text/html" );
			out.println(htmlg.head("System Administration Delete login "));
			out.println("<table  nosave>");
			out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+htmlg.sideFrame()+"</td></tr></table></td><td>");

			String username = session == null ? null : (String) session.getValue("username");
			String who = session == null ? null : (String) session.getValue("who");
			String QUERY = req.getParameter("query");

			if(username!=null && "root".equals(who))
			{
				if(QUERY!= null && QUERY.equals("del"))
				{
					PreparedStatement ps = con.prepareStatement("delete from netaccess where username = ?");
					ps.setString(1, req.getParameter("uid"));
					// executeUpdate returns the number of rows deleted; zero means no login had
					// that username.
					if(ps.executeUpdate() > 0)
						out.println("<center> <font size=6 type=times >  Login deleted <br>");
					else
						out.println("username does not exist");
				}
				else
				{
					out.println("<center> <font size=6 type=times > Delete login</font></center>");
					out.println(htmlg.form("sysadd","delaccount" ));
					out.println(htmlg.table("lightblue"));
					out.println(htmlg.tblrow(
					htmlg.tblcol("username")+
					htmlg.tblcol("<input type=text size=20 name=uid >")));
					out.println("<td><input type=hidden name=query value=del>");
					out.println("<input type=hidden name=gid value="+req.getParameter("gid")+" >");
					out.println(htmlg.endtabl());
					out.println(htmlg.endform());
				}
			}
			else
			{
				out.println("Could not Authenticate. Please Login");
			}
			out.println("</td></tr></table>");
			out.println(htmlg.fotter());

			poolManager.freeConnection("CAS", con);
		}
		catch(SQLException e)
		{
			out.println(e);
			out.println("error");
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)throws IOException, ServletException
	{
		doGet(req, resp);
	}

	public void destroy()
	{
		// init took one PoolManager client and this gives it back; the shared connections close
		// only when the last client releases.
		poolManager.release();
		super.destroy();
	}
}
