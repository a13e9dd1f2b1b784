/*
 * The page frame is written first, and the body then depends on the session: without a username,
 * or with who other than "root", only a login message appears. With query=change the requested gid
 * is stored in the session under "gid", but only after adddata.isSysaddOf confirms the user for
 * that group. Any other request lists the user's rollperms groups in a form that posts back with
 * query=change. The connection is freed in finally, and destroy gives back this servlet's client
 * count on the shared PoolManager.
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

/**
 * The sysadd menu's "Change Group": the sysadd's groups from rollperms to choose from; the chosen
 * gid goes into the session and the menu is shown for it.
 */
public class chgrp extends HttpServlet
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
		Connection con = null;
		try
		{
			String gid = req.getParameter("gid");
			HTMLG htmlg=new HTMLG(gid);
			con = poolManager.getConnection("CAS");
			// getSession(false) does not create a session, so a request without one is handled
			// like one without a username.
			HttpSession session = req.getSession(false);

			resp.setContentType( "text/html" );
			out.println(htmlg.head("System Administration Change Group "));
			out.println("<table  nosave>");
			out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+htmlg.sideFrame()+"</td></tr></table></td><td>");

			String username = session == null ? null : (String) session.getValue("username");
			String who = session == null ? null : (String) session.getValue("who");
			String QUERY = req.getParameter("query");

			if(username!=null && "root".equals(who))
			{
				// A change to a gid the user is not a sysadd of falls through to the selection
				// form, the same as a request with no query.
				if(QUERY!= null && QUERY.equals("change") && adddata.isSysaddOf(con, username, gid))
				{
					session.putValue("gid", gid);
					out.println("<center> <font size=6 type=times > You now work on group "+edit_sysadd.escapeHtml(gid)+"</font></center>");
				}
				else
				{
					PreparedStatement ps = con.prepareStatement("select gid from rollperms where sysaddid = ?");
					ps.setString(1, username);
					ResultSet rs = ps.executeQuery();
					out.println("<center> <font size=6 type=times > Change Group</font></center>");
					out.println(htmlg.form("sysadd","chgrp" ));
					out.println("<select name='gid'> <optgroup>");
					// Each group id from the database is escaped both in the quoted option value
					// and in the visible text.
					while(rs.next())
						out.println(" <option value='" + edit_sysadd.escapeHtml(rs.getString(1)) + "'> " + edit_sysadd.escapeHtml(rs.getString(1)) + " </option> ");
					out.println("</optgroup> </select>");
					out.println("<input type=hidden name=query value=change>");
					out.println(htmlg.endform());
				}
			}
			else
			{
				out.println("Could not Authenticate. Please Login");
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
		poolManager.release();
		super.destroy();
	}
}
