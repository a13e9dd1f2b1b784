/*
 * Logs a super-user in: doGet borrows a CAS connection and has sysAuth check the username and
 * passwd parameters against super_root_tbl. On success it stores the login and the role "root" in
 * the HTTP session, then prints the admin page with its side menu. doPost delegates to doGet, and
 * init builds the shared CASConfig and takes the pool.
 */
import connectionpool.PoolManager;

import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Authsys extends HttpServlet {

	private static boolean flag = true;
	/**
	 * Static, so each init call replaces the single instance shared by all instances of this
	 * class.
	 */
	static CASConfig casconfig;
	PoolManager poolManager;

	public void init(ServletConfig config) throws ServletException {
		casconfig = new CASConfig();
		super.init(config);
		poolManager = PoolManager.getInstance();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws java.io.IOException, ServletException {
		try {
			Connection dbConn = poolManager.getConnection("CAS");
			sysAuth auth = new sysAuth(dbConn);
			PrintWriter out;

			HttpSession lsession = req.getSession(true);
			res.setContentType("text/html");
			HTML lhtml = new HTML();
			out = res.getWriter();
			String login, passwd;
			login = req.getParameter("username");
			passwd = req.getParameter("passwd");
			String dbname;
			dbname = "super_root_tbl";
			// A missing parameter ends the check before any database call, yet the closing table
			// tags and footer below are still printed.
			if ((login == null) || (passwd == null))
				out.println("Please give login and password");
			else
			if (auth.authPassword(login, passwd, dbname)) {
				out.println(lhtml.head("System Administration Modify Sysads"));
				out.println("<table  nosave>");
				out.println("<tr><td><table bgcolor=0fdfdf border=10><tr><td width=40% height=400>" +
					lhtml.sideFrame() +
					"</td></tr></table></td><td>");
				// The session gets the login name and role "root" only after the password check
				// passes; on failure nothing is stored.
				lsession.putValue("username", login);
				lsession.putValue("who", "root");

				out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20>" +
					"<tr><td width=60% height=400 cellpadding=20>");
				out.println("<center><font size=10 type=bookman>" +
					"<b>Successful Login ! </b></font></center></br>");
				out.println("<center><font size=5 type=garamound><i>" +
					login + ", you have sucessfully logged in as a " +
					"super-user now. Click on the functions shown on the" +
					" rightbar to continue.</i></font></center><br></table>");
			}
			else out.println(lhtml.errorpage());

			// The connection goes back to the pool before the rest of the page is written, since
			// no more queries follow.
			poolManager.freeConnection("CAS", dbConn);
			out.println("</td></tr></table>");
			out.println(lhtml.fotter());
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws java.io.IOException, ServletException {
		doGet(req, res);
	}
}
