/*
 * Logs out a root session: if the session holds a username and "who" equals "root", it invalidates
 * the session and prints a page linking home; any other caller gets the error page. A "CAS"
 * connection is borrowed from the pool for the request and always handed back in finally, and a
 * POST is treated the same as a GET.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class rootlogout extends HttpServlet {
    private Random rand;
    private String roleperms;
    private HTML html;
    private CASConfig casconfig;
    private String sysadd;
    PoolManager poolManager;
    
    public void init( ServletConfig config) throws ServletException {
        super.init(config);
        poolManager = PoolManager.getInstance();
        casconfig =new CASConfig();
        rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        sysadd = "sysadd";
        roleperms="rollperms";
        html = new HTML();
    }
  
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        PrintWriter out=response.getWriter();
        Connection connection = null;
        try{

	    //GET CONNECTION FROM POOL
	    connection = poolManager.getConnection("CAS");

	    // Passing false means no session is created for a caller who has none, so the null checks
	    // below route them to the error page.
	    HttpSession session = request.getSession(false);
	    connection.createStatement();
	    response.setContentType("text/html");
	    String username = session == null ? null : (String)session.getValue("username");
	    String who = session == null ? null : (String)session.getValue("who");
	    if ((username != null) && ("root".equals(who))){
		session.invalidate();
		out.println(html.head(username+" You are sucessfully logged out"));
		out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
		out.println("<center><font size=10 type=bookman> You are Logged out , move back to <a href=/mainpage.shtml>home</a></font></center><br>");
		out.println("</table>");
		out.println(html.fotter());
	    } else {
		out.println(html.errorpage());
	    }

	    return ;
	    
        }catch(SQLException exp){
	    out.println(exp);
	    out.println("error");
	    return;
        }

	catch(Exception exp2){
	    out.println(exp2);
	    out.println("error");
	    return;
        } finally {
	    //RELEASE CONNECTION TO POOL
	    poolManager.freeConnection("CAS", connection);
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doGet(request,response);
    }

    public void destroy() {
        // Releases the shared pool when the container takes this servlet out of service.
        this.poolManager.release();
        super.destroy();
    }
}
