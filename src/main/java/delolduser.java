/*
 * Unlike the other menu servlets it renders with one HTML instance made in init rather than a
 * per-request HTMLG for a gid. Only a session with a username and who equal to "root" sees
 * anything but the error page: query=del deletes every oldusers row with the submitted uuid and
 * prints how many went, possibly zero, and any other query shows the uuid form that posts back
 * with query=del.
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
 * The root menu's "Delete from olduser": a uuid form, then that uuid's rows deleted from oldusers.
 */
public class 	delolduser 	extends 	HttpServlet
{
	/**
	 * It takes no gid, so the single instance built in init serves every request.
	 */
	private HTML 		h;
	PoolManager poolManager ;

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		poolManager = PoolManager.getInstance();
		h = new HTML();
	}

	public  void doGet(HttpServletRequest request,
					   HttpServletResponse response) throws IOException,
					   ServletException
	{
		PrintWriter out =  response.getWriter();
		try
		{
			Connection con = poolManager.getConnection("CAS");
			HttpSession session = request.getSession(false);
			response.setContentType("text/html");
			String login_uname = session == null ? null : (String)session.getValue("username");
			String who		   = session == null ? null : (String)session.getValue("who");
			String query = request.getParameter("query");
			if (login_uname != null &&  "root".equals(who))
			{
				out.println(h.head("System Administration Delete from olduser"));
				out.println("<table  nosave>");
				out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>" + h.sideFrame() + "</td></tr></table></td><td>");
				out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
				if (query != null &&  query.equals("del"))
				{
					PreparedStatement del_stmt = con.prepareStatement("delete from oldusers where uuid = ?");
					del_stmt.setString(1, request.getParameter("uuid"));
					// The printed number is the count executeUpdate returns, so a uuid with no
					// rows prints 0 rather than an error.
					out.println(del_stmt.executeUpdate() + " entries have been deleted from olduser");
				}
				else
				{
					out.println(h.form("olduser","delolduser"));
					out.println(h.table("lightblue"));
					out.println(h.tblrow(h.tblcol("uuid")+h.tblcol("<input  type=text size=5 name=uuid >")));
					out.println("<td><input type=hidden name=query value=del>");
					out.println(h.endtabl());
					out.println(h.endform());
				}
				out.println("</table></td></tr></table>");
				out.println(h.fotter());
			}
			else	out.println(h.errorpage());
			poolManager.freeConnection("CAS", con);
		}
		catch (SQLException e)
		{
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
		// Gives back the client count that init took from PoolManager.getInstance.
		poolManager.release();
		super.destroy();
	}
}
