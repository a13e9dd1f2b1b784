/*
 * Logs in a group administrator: doGet borrows a CAS connection and matches the username and
 * passwd parameters against the sysadd table. On a match it stores the login, the role "root" and
 * any requested gid in the HTTP session. It then lists the login's groups from rollperms and
 * prints a form that submits a chosen gid to chgrp, passing user and database values through
 * escapeHtml. The connection is returned in finally whether or not the request fails, and doPost
 * delegates to doGet.
 */
import connectionpool.PoolManager;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Authsys_grp extends HttpServlet {

	PoolManager poolManager;
	/**
	 * Static, so each init call replaces the instance shared across all instances of this class.
	 */
	static CASConfig casconfig;
  

	public void init(ServletConfig config) throws ServletException {
  
		casconfig = new CASConfig();
		// Call our superclass initialization method
		super.init(config);
		poolManager = PoolManager.getInstance();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws java.io.IOException, ServletException {


		Connection dbConn = null;
		try {
			dbConn = poolManager.getConnection("CAS");
			PrintWriter out;

                        String gid=null;
	
			
			gid = req.getParameter("gid");
			HttpSession lsession = req.getSession(true);
			res.setContentType("text/html");
			int selectedSet=0;
			// The page builder receives the requested gid, which is null when none was given.
			HTMLG lhtmlg = new HTMLG(gid);
			out = res.getWriter();
			out.println(lhtmlg.head("Group System Administration Login and Password"));
			String login, passwd;
			login = req.getParameter("username");
			passwd = req.getParameter("passwd");
	                int loginchkflag=0;
			ResultSet logins = null;
			// The database's password() function is applied to the supplied value, and both values
			// are bound parameters.
			PreparedStatement loginQuery = dbConn.prepareStatement("select * from sysadd   where "+
						"sysaddid = ? and "+
						"password  = password(?) ");
			loginQuery.setString(1, login);
			loginQuery.setString(2, passwd);
			logins=loginQuery.executeQuery();
			// Each matching row increments the counter and is logged to stderr; one or more rows
			// count as a successful login.
			while(logins.next()){
			 System.err.println(logins.getString(1));
			 loginchkflag++;
			}
		 

			if (loginchkflag > 0) {
                                lsession.putValue("username", login);
				lsession.putValue("who", "root");   

				// A gid is stored only when one was requested; otherwise this step leaves the
				// session without one.
				if (gid != null ) {
				 lsession.putValue("gid", gid);
				 }
				out.println("<table><tr><td><table bgcolor=0fdfdf border=10><tr><td width=40% height=400>" +
				lhtmlg.sideFrame() +"</td></tr></table></td><td>");
				out.println("<table bgcolor=8abfff border=10 cellpadding=20><tr><td width=60% cellpadding=20 height=400>" +
				"<center><font size=10 color=1142ff type=times><u><i>");
				out.println ("Successful log in !</i></u></font></center>");
				out.println("<font size=7 type=garamound color=0000af><center><i>");
				// Without a gid the page names every group this login holds in rollperms; with a
				// gid it names just that group.
				if(gid == null) { 
				 out.println(escapeHtml(login) +", you have sucessfully logged in "+"now<p> as a sysadd(s) of groups ");
				 PreparedStatement groupQuery = dbConn.prepareStatement("select gid from  "+
					"rollperms  where sysaddid = ?");
				 groupQuery.setString(1, login);
				 ResultSet rs = groupQuery.executeQuery();

				 while(rs.next()){
	                 	  out.println(escapeHtml(rs.getString(1)) + " ");
				  }
				}
				else {
				 out.println(escapeHtml(login) +", you have sucessfully logged in "+"now<p> as a sysadd of group " + escapeHtml(gid));
				}
                                // A fresh query feeds the form, because the listing above, when it
                                // ran, used up its own result set.
                                PreparedStatement groupQuery = dbConn.prepareStatement("select gid from  "+
				"rollperms  where sysaddid = ?");
                                groupQuery.setString(1, login);
                                ResultSet rs = groupQuery.executeQuery();

                                out.println("<p>select the group in which you wan't to work <p>"); 
                                  
				// the session is logged in now: chgrp sets its group, and the password stays out of the page
				out.println("<form action='/servlets/chgrp'>");

				 out.println("<select name='gid'> <optgroup>");
				 while(rs.next()){
				   out.println(" <option ");
				   // selectedSet lets only the first option be preselected, so with groups a, b
				   // and c the form defaults to a.
				   if(selectedSet == 0) {
				    out.println(" selected ");
				    selectedSet = 1;
				   } 
	                           String val = null;
				   val = rs.getString(1);
				   out.println(" value='" + escapeHtml(val) + "'> "+escapeHtml(val)+" </option> ");

				  }
                                out.println("</optgroup> </select>");

                                out.println("<center>");
				 out.println("<input type=submit size=10>");
				
			
				 // The hidden field sends query=change together with the chosen gid.
				 out.println("<input type=hidden name='query' value='change'>");

				 out.println("<input type=reset size=10>");
                                out.println("</form>");
                                out.println("</html>");

                               
				out.println(
			"<p>Now use the options on the left bar to navigate yourself" +
			"through. Be very careful about making changes to the database " +
			"content.</i></center></font>");
				out.println("</td></tr></table></td></tr></table></body></html>");
			}
			else {
			// With no matching row the error page is shown and the session is left unchanged.
			out.println(lhtmlg.errorpage());
			}
			out.println(lhtmlg.fotter());
	 } catch( Exception e ) {
		System.err.println("error "+ e);
	} finally {
		// Runs after both success and failure, so the borrowed connection goes back to the pool
		// even after an exception.
		poolManager.freeConnection("CAS", dbConn);
	}
	}
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws java.io.IOException, ServletException {
		doGet(req, res);
	}

	/**
	 * Replaces the five characters special in HTML text and quoted attributes with entities, so
	 * "a<b" becomes "a&lt;b". Null comes back as null, which string concatenation prints as
	 * "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
