/*
 * Ends a login: on POST it deletes the cur_sess rows whose cookie column equals the hash of the
 * "Challenge" cookie, invalidates the HTTP session if one exists, and writes a fixed logged-out
 * page. The database connection comes from the shared PoolManager and is freed after the page is
 * written.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class logoutServlet extends HttpServlet
{
	PoolManager pool;
	
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
		pool = PoolManager.getInstance();
		file1.write("/home/appuser/project/install/apache/CAS/f1000", "initlogout");
  	}

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
		Connection myCom = null;
		try {
			// Any exception here is swallowed, including the one raised when getCookies returns
			// null for a request with no cookies, so logout still goes on to end the session.
			myCom = pool.getConnection("CAS");
			Statement st = myCom.createStatement();
		Cookie[] c = req.getCookies();

		// The stored value is the hash of the cookie, so rows are matched through Encrypt.hash
		// rather than by the raw cookie text.
		for (int i = 0; i < c.length; ++i)
			if (c[i].getName().equals("Challenge"))
				st.executeUpdate("delete from cur_sess where cookie = '" + Encrypt.hash(c[i].getValue()) + "'");
		} catch (Exception e) { }
		// Passing false avoids creating a new session just to invalidate it.
		HttpSession session = req.getSession(false);
		if (session != null)
			session.invalidate();

		res.setContentType("text/html");
		PrintWriter out1 = res.getWriter();
		out1.println("<html><head><title>Logged out !!</title></head>");
		out1.println("<body>");
		out1.println("<center>");
		out1.println("<B> You have been logged out </B>");
		out1.println("</center>");
		out1.println("</body>");
		out1.println("</html>");
		pool.freeConnection("CAS", myCom);
	}

	public void destroy()
	{
		pool.release();
	}
}
