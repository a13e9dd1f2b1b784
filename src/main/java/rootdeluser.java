/*
 * Lets a session whose "who" value is "root" delete one user, chosen by uuid, over three requests
 * picked by the "query" parameter. With no recognised query it shows a uuid form that posts
 * query=con. "con" saves the submitted uuid in the session and asks for confirmation with
 * query=del. "del" reads that saved uuid, copies the user row into olduser and deletes the user's
 * rows from user, the gid tables, usergid, netaccess, roleperms and sysadd. Each request borrows a
 * "CAS" connection from the pool and hands it back in finally.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class rootdeluser extends HttpServlet {
    private Random rand;
    /**
     * Table names are spliced into the SQL text below rather than bound, because a JDBC
     * placeholder cannot stand for a table name.
     */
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

	    // Passing false means an anonymous caller gets null instead of a new session, and the null
	    // checks below then send them to the error page.
	    HttpSession session = request.getSession(false);
	    connection.createStatement();
	    new sysAuth(connection);
	    response.setContentType("text/html");
	    String username = session == null ? null : (String)session.getValue("username");
	    String who = session == null ? null : (String)session.getValue("who");
	    String query = request.getParameter("query");
	    // Both a username and who equal to "root" are needed; writing "root".equals(who) also
	    // covers a null who.
	    if ((username != null) && ("root".equals(who))){
		out.println(html.head("System Administration Delete  sysadd"));
		out.println("<table  nosave>");
		out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>" + html.sideFrame()+"</td></tr></table></td><td>");
		out.flush();
		out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
		if (query != null && query.equals("del")) {
		    out.println("<center><font size=10 type=bookman>Delete users from users table  </font></center><br>");
		    // Taken from the session, where the con step stored it, rather than from this request,
		    // so del acts on the uuid that was shown for confirmation; it is null if no con step
		    // ran.
		    String uuid = (String)session.getValue("uuid");
		    out.println(escapeHtml(uuid));
		    // The copy into olduser has to run before the delete from user, or the row would
		    // already be gone.
		    String sql = "insert into olduser select * from user where uuid = ?";
		    update(connection, sql, uuid);
		    sql = "delete from user where uuid = ?";
		    update(connection, sql, uuid);
		    sql = "select gid from usergid where uuid = ?";
		    PreparedStatement select = connection.prepareStatement(sql);
		    select.setString(1, uuid);
		    ResultSet rs1 = select.executeQuery();
		    while (rs1.next()) {
			// each gid names a table holding that group's members
			sql = "delete from " + rs1.getString("gid") + " where uuid = ?";
			update(connection, sql, uuid);
		    }
		    select.close();
		    sql = "delete from usergid where uuid = ?";
		    update(connection, sql, uuid);
		    sql = "delete from netaccess where uuid = ?";
		    update(connection, sql, uuid);
		    sql = "select sysaddid from " + sysadd + " where uuid = ?";
		    select = connection.prepareStatement(sql);
		    select.setString(1, uuid);
		    rs1 = select.executeQuery();
		    while (rs1.next()) {
			sql = "delete from " + roleperms + " where sysaddid = ?";
			update(connection, sql, rs1.getString(1));
		    }
		    select.close();
		    sql = "delete from " + sysadd + " where uuid = ?";
		    update(connection, sql, uuid);
		    out.println("<table><tr><td>The user with uuid = '"+escapeHtml(uuid)+"' </td></td>has  been deleted from all tables");
		    out.println("</td></tr></table>");
		}
		else if (query != null && query.equals("con")){
		    // For example, typing 42 and submitting sends query=con&uuid=42; the confirmation form
		    // then posts query=del, and the del branch reads 42 back from the session.
		    String uuid = request.getParameter("uuid");
		    out.println(html.form("sysadd","rootdeluser"));
		    out.println(html.table("lightblue"));
		    out.println("<tr><td>Do you realy want to delete all enteries with uuid "+escapeHtml(uuid)+"</td></tr>");
		    out.println("<input type=hidden name=query value=del>");
		    session.putValue("uuid", uuid);
		    out.println("<tr><td><input type=submit name=delete value=delete></td></tr>");
		    out.println(html.endtabl());
		    out.println("</form>");
		}
		else {
		    // Also reached when query is absent, which is the first visit.
		    out.println(html.form("sysadd","rootdeluser"));
		    out.println(html.table("lightblue"));
		    out.println(html.tblrow(html.tblcol("uuid")+html.tblcol("<input  type=text size=5 name=uuid >")));
		    out.println("<td><input type=hidden name=query value=con>");
		    out.println(html.endtabl());
		    out.println(html.endform());
		}
		out.println("</table></td></tr></table>");
		out.println(html.fotter());
	    } else {
		out.println(html.errorpage());
	    }

	    return ;
        }catch(SQLException exp){
	    out.println(exp);
	    out.println("error");
	    return;
        } finally {
	    //RELEASE CONNECTION TO POOL
	    poolManager.freeConnection("CAS", connection);
        }
    }

    // encodes text for inclusion in HTML output
    private static String escapeHtml(String s) {
        // A null string comes back as null, which println prints as the text "null".
        if (s == null) {
            return null;
        }
        // Replaces each of the five markup-significant characters with its entity and copies every
        // other character unchanged, so "a<b" becomes "a&lt;b".
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // runs an update with one bound parameter on its own statement
    private void update(Connection connection, String sql, String value) throws SQLException {
        // Closing in finally frees the statement even when executeUpdate throws; the SQLException
        // then reaches doGet's catch.
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            ps.setString(1, value);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // The forms post back here, so a POST is handled exactly like a GET.
        doGet(request,response);
    }

    /**
     * Releases the pool when the container takes the servlet out of service.
     */
    public void destroy() {
        this.poolManager.release();
        super.destroy();
    }
}
