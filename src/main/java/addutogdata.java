/*
 * A request is answered only when the session holds a username and adddata.isSysaddOf confirms
 * that user for gidtoadd; otherwise one line of text is written and nothing is added. On success
 * the HTMLG frame for gid is wrapped around adddata.addToGroup, which gets the whole request so it
 * can read the submitted columns itself. The pooled connection is returned in the finally block on
 * every path, exceptions included.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The target of addutogsr's form: adds the user uuid to the group gidtoadd, with the group's
 * columns from the fields named gid.column.
 */
public class addutogdata extends HttpServlet
{
	PoolManager poolManager;
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config) ;
		poolManager = PoolManager.getInstance();
	}

	public void doGet( HttpServletRequest req, HttpServletResponse res)
		throws IOException,ServletException	{
		   PrintWriter out = res.getWriter();
		   Connection conn = null;
		   try {
			conn = poolManager.getConnection("CAS");
			String gid = req.getParameter("gid") ;
			HTMLG h = new HTMLG(gid);
			// getSession(true) creates a session when there is none, so an anonymous request
			// reaches the user == null branch instead of a null session.
			HttpSession ses =  req.getSession(true) ;
			String user = (String)ses.getValue("username");
			res.setContentType("text/html") ;

			if (user == null) {
				out.println("Could not Authenticate. Please Login");
			} else if (!adddata.isSysaddOf(conn, user, req.getParameter("gidtoadd"))) {
				out.println("You are not a sysadd of group " + edit_sysadd.escapeHtml(req.getParameter("gidtoadd")));
			} else {
				out.println(h.head(" System Administration Add User to Group "));
				out.println("<table  nosave>");
				out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+
				h.sideFrame()+"</td></tr></table></td><td>") ;
				// Both ids are passed: gid is the group whose page built the form and gidtoadd the
				// group that receives the user.
				adddata.addToGroup(conn, conn.getMetaData(), req, gid, req.getParameter("gidtoadd"), out);
				out.println("</td></tr></table>") ;
				out.println(h.fotter()) ;
			}
		  } catch(Exception e) {out.println(e);out.println("error");return; }
		  finally { poolManager.freeConnection("CAS", conn); }
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res)
	    throws IOException,ServletException {
	       doGet(req,res);
	}
}
