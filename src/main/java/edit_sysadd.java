/*
 * A servlet through which a session marked as root lists, edits, adds and deletes the rows that
 * link a sysaddid to a gid, and resets a sysadd's password, writing each change into a logs table.
 * GET and POST both go through doGet. It borrows a "CAS" pooled connection, checks the session's
 * username and who values, prints a page frame, then picks a branch by the query parameter. The
 * changing branches (modify, insert, delete and the password update) run only when the request's
 * token parameter equals the session token from token(). The forms and the delete link carry that
 * token, and the connection goes back to the pool in finally.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class edit_sysadd extends HttpServlet {

    private Random rand;
    /**
     * Table name joined as plain text into each SQL string that reads or writes the
     * sysaddid-to-gid links; set in init.
     */
    private String roleperms ;
    /**
     * Table name of the sysadd rows themselves, joined into SQL text the same way; set in init.
     */
    private String sysadd ;

    private HTML html;
    private CASConfig casconfig;

    /**
     * Shared pool obtained in init; every request borrows and frees a "CAS" connection from it,
     * and destroy releases it.
     */
    PoolManager poolManager;

    /**
     * Fills every field doGet relies on, so it must have run before any request is handled.
     */
    public void init(ServletConfig config) throws ServletException{
        super.init(config);
        poolManager = PoolManager.getInstance();
        casconfig = new CASConfig();
        roleperms ="rollperms";
        sysadd ="sysadd" ;
        html = new HTML();
    }

    /**
       Encodes text for inclusion in HTML content or quoted attribute values */
    static String escapeHtml(String text) {
        // String.valueOf turns a null argument into the text "null", so the loop never sees null;
        // for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

    /**
       Writes one entry into the logs table */
    private void writeLog(Connection connection, String username, String message) throws SQLException {
        // Relies on the logs table having exactly two columns, filled in order with the acting
        // username and then the message.
        PreparedStatement log = connection.prepareStatement("insert into logs values(? , ?)");
        log.setString(1, username);
        log.setString(2, message);
        log.executeUpdate();
    }


    /**
     * Serves every action of the page: access check, page frame, one branch chosen by query,
     * closing markup, and the connection freed in finally.
     */
    public void doGet(HttpServletRequest req , HttpServletResponse res  ) throws IOException , ServletException {
        PrintWriter out = res.getWriter();
        Connection connection = null;

        try {
            // Borrowed before anything else so that the finally block can return it, including on
            // the early return after the error page.
            connection = poolManager.getConnection("CAS") ;
            Statement statement = null;
            HttpSession session = req.getSession(true);
            statement = connection.createStatement();
            new sysAuth(connection);
            res.setContentType("text/html");
            String username =(String) session.getValue("username");
            String who =(String) session.getValue("who");

            String query = req.getParameter("query");
            // Both checks must pass: a username must be in the session and who must be exactly
            // "root"; otherwise only the error page is written, and finally still frees the
            // connection.
            if ( username == null || !"root".equals(who)){
                out.println(html.errorpage());
                return;
            }
            // a change is made only by a request that carries the session's token
            boolean tokenOk = token(session).equals(req.getParameter("token"));

            out.println(html.head("System Administration Modify Sysads"));
            out.println("<table  nosave>");
            out.println("<tr><td>"+"<table bgcolor=0fdfdf border=10><tr><td width=40% height=400>"+html.sideFrame()+"</td></tr></table>"+"</td><td>");
            // Flushing sends the frame and side menu to the browser before any query runs.
            out.flush();

            out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");

            /**
               list all sysadds with their group ids */
            if  (query.equals("search")){
                out.println("<center> <font size=6 type=times > All sysadds </font></center>");
                // The join gives three columns, uuid, the link's sysaddid and gid; the links below
                // take columns 2 and 3 of each row.
                String query3 = "select  sysadd.uuid , " + roleperms + ".sysaddid , gid  "
                    + " from " + roleperms + " , "  
                    + sysadd + " where "+ roleperms + ".sysaddid = " + sysadd + ".sysaddid" ;

                ResultSet sysadds=statement.executeQuery(query3)  ;
                ResultSetMetaData cols = sysadds.getMetaData();
                int num_cols = cols.getColumnCount();

                out.println("<table nosave bgcolor=\"D3DCE3\">");
                out.println("<tr>");
                // Header cells come from the result metadata, whose column indexes start at 1.
                for (int i = 1; i <= num_cols; i++) {
                    out.print("<td><b>");
                    out.print(cols.getColumnName(i));
                    out.println("</b></td>");
                }
                out.println("<td><b>chpasswd</b></td>");
                out.println("<td><b>edit</b></td>");
                out.println("<td><b>delete</b></td>");
                out.println("</tr>");

                while  (sysadds.next()) {
                    out.println("<tr>");
                    for (int i = 1; i <= num_cols; i++) {
                        out.print("<td>");
                        out.print(sysadds.getString(i) + " \t");
                        out.print("</td>");
                    }
                    out.println("<td><a href=edit_sysadd?query=chpasswd&sysaddid=" + sysadds.getString(2) +">chpasswd</a></td>");
                    out.println("<td><a href=edit_sysadd?query=edit&sysaddid=" + sysadds.getString(2) + "&gid=" + sysadds.getString(3) +">edit</a></td>");
                    // Only the delete link carries the token, because following it changes data
                    // straight away; the chpasswd and edit links first show a form that adds its
                    // own token.
                    out.println("<td><a href=edit_sysadd?query=delete&sysaddid=" + sysadds.getString(2) + "&gid=" + sysadds.getString(3) + "&token=" + token(session) +">delete</a></td>");
                    out.print("</tr>");
                }        
                out.println("</table>");
            }
            else if (query.equals("edit")){
                out.println("<center> <font size=6 type=times > Modify the information about sysadd</font></center><br>");
                String sysaddid = req.getParameter("sysaddid");
                String gid = req.getParameter("gid");
                out.println(escapeHtml(sysaddid) + escapeHtml(gid));

                // Looks up the one link row named by sysaddid and gid; only the first row after
                // next() is used to fill the form.
                PreparedStatement select = connection.prepareStatement("select * from " + roleperms +" where sysaddid = ? and gid = ?");
                select.setString(1, sysaddid);
                select.setString(2, gid);
                ResultSet sysadd_table = select.executeQuery();
                ResultSetMetaData table_meta_data = sysadd_table.getMetaData();
                sysadd_table.next();

                out.println(html.form("edit","edit_sysadd"));
                out.println(html.table("cyan"));
                out.println("<tr><td>" + table_meta_data.getColumnName(1)  + "</td>");
                // The hidden query value sends the submitted form to the modify branch, and the
                // token field lets it pass tokenOk.
                out.println("<td><input type=hidden name=query value=modify >");
                out.println("<input type=hidden name=token value=" + token(session) + ">");
                out.println("<td><input type=hidden name=" + table_meta_data.getColumnName(1)  + " value=" + sysadd_table.getString(1)  + " > "+ sysadd_table.getString(1) + "</td></tr>");
                // oldgid keeps the gid the row had, so modify can still find the row after the
                // visible gid field has changed; for example row (7, 3) edited to 5 runs set gid =
                // 5 where sysaddid = 7 and gid = 3.
                out.println("<td><input type=hidden name=oldgid value="+ sysadd_table.getString(2)  +"");
                out.println("<tr><td>" + table_meta_data.getColumnName(2)  + "</td>");
                // Field names come from the table's first two column names, while modify reads
                // sysaddid and gid, so the form relies on those being the column names.
                out.println("<td><input type=text size=35 name=" + table_meta_data.getColumnName(2) + " value=" + sysadd_table.getString(2) +"></td></tr>");
                out.flush();
                out.println("</table>");
                out.println(html.endform());
            }
            else if ((query.equals("modify") || query.equals("insert")) && tokenOk){
                out.println(query);
                String sysaddid = req.getParameter("sysaddid");
                String gid = req.getParameter("gid");
                String oldgid = req.getParameter("oldgid");

                // Insert checks three counts first: the pair must not already be linked, and
                // sysaddid and gid must each match a row in their own tables.
                if (!query.equals("modify")){
                    PreparedStatement existingQuery = connection.prepareStatement("select * from " + roleperms + "" +
                        " where sysaddid = ? and gid =  ?");
                    existingQuery.setString(1, sysaddid);
                    existingQuery.setString(2, gid);
                    ResultSet existing = existingQuery.executeQuery();
                    int existingCount = 0;
                    while(existing.next()) 
                        existingCount++;
                    PreparedStatement sysaddQuery = connection.prepareStatement("select * from " + sysadd + "" +
                        " where sysaddid = ? ");
                    sysaddQuery.setString(1, sysaddid);
                    ResultSet sysadds = sysaddQuery.executeQuery();
                    int sysaddCount = 0;
                    while(sysadds.next()) 
                        sysaddCount++;
                    PreparedStatement groupQuery = connection.prepareStatement("select * from grouptbl" +
                        " where gid = ?");
                    groupQuery.setString(1, gid);
                    ResultSet groups = groupQuery.executeQuery();
                    int groupCount = 0;
                    while(groups.next()) 
                        groupCount++;
                    // Messages are chosen in order: an existing pair first, then a missing sysadd,
                    // then a missing group; for example counts 0, 1 and 0 print the no-such-gid
                    // message.
                    if ( existingCount == 0 && sysaddCount == 1 && groupCount == 1 ){
                        PreparedStatement insert = connection.prepareStatement("insert into " + roleperms + " (sysaddid , gid )  values(? , ?)");
                        insert.setString(1, sysaddid);
                        insert.setString(2, gid);
                        // The log entry is written before the insert runs, so an insert that
                        // throws still leaves its log row.
                        writeLog(connection, username, "inserted "+sysaddid+" , "+gid);
                        insert.executeUpdate();
                        out.println(" A new sysadd has been created sucessfully  ");
                    }
                    else if (existingCount != 0){
                        out.println("Not Allowed ");
                        out.println("Cannot have two enteries for same sysaddid and gid  or now such sysadd ");
                    }
                    else if ( sysaddCount != 1) {
                        out.println("There is no such sysadd with sysaddid = " + escapeHtml(sysaddid) );
                    }
                    else {
                        out.println("There is no such gid . Make sure There is one ");
                    }
                }
                else {        
                    // The row is found by its old gid; if nothing matches, zero rows change and
                    // the success message is still printed.
                    PreparedStatement update = connection.prepareStatement("update  " + roleperms +"   set gid = ?  where sysaddid = ?   and gid = ?");
                    update.setString(1, gid);
                    update.setString(2, sysaddid);
                    update.setString(3, oldgid);
                    writeLog(connection, username, " updated "+sysaddid+" , "+gid+" ");
                    update.executeUpdate();
                    out.println("Sysadd " + escapeHtml(sysaddid) + " has been sucessfully updated");
                }
            }  
            else if  (query.equals("add")){
                out.println("<center><font size=6 type=times >Create new rolepermissions</font></center><br>");
                // The add form is built from database metadata: getColumns for schema "CAS" and
                // the links table, where column 4 of each result row is the column name, giving
                // one text field per table column.
                DatabaseMetaData dbmd = connection.getMetaData();
                ResultSet col = dbmd.getColumns(null,"CAS",roleperms,"%");
                col.getMetaData();
                out.println("<form action=edit_sysadd method=post>");
                out.println("<table bgcolor=lightblue>");
                while( col.next() ) {
                    out.println("<tr><td>");
                    out.println( col.getString(4) + "</td><td><input type=text name=" + col.getString(4) + "  value=\"\">  </td></tr>");
                }
                // Submitting goes to the insert branch, which reads the sysaddid and gid fields
                // named after those columns.
                out.println("<tr><td><input type=hidden name=query value=insert>");
                out.println("<input type=hidden name=token value=" + token(session) + ">");
                out.println("</table>");
                out.println(html.endform());
                out.println(query);
            }
            /**
               This query will change the password of particular sysadd */
            else if  (query.equals("chpasswd")){
                out.println("Change the password for sysadd.");
                // A request with no password (such as the list link) falls through to the form,
                // pre-filled with sysaddid; submitting the form brings sysaddid, password and
                // token together.
                String sysaddid = req.getParameter("sysaddid");
                String password = req.getParameter("password");
                if (sysaddid != null && password != null && tokenOk)   {
                    // Only the value returned by Encrypt.hash is stored, never the submitted text.
                    password = Encrypt.hash(password);
                    PreparedStatement select = connection.prepareStatement("select * from "+ sysadd +"  where sysaddid = ?");
                    select.setString(1, sysaddid);
                    ResultSet rs = select.executeQuery();
                    // Counts matching sysadd rows so that an unknown sysaddid gets a message
                    // instead of an update that changes nothing.
                    int i = 0;
                    while(rs.next())
                        i++;
                    if (i == 0 )
                        out.println("No such Sysadd  " + escapeHtml(sysaddid) );
                    else {
                        writeLog(connection, username, "updates password for sysadd " + sysaddid);
                        PreparedStatement update = connection.prepareStatement("update " + sysadd +" set password= ? where sysaddid = ?");
                        update.setString(1, password);
                        update.setString(2, sysaddid);
                        update.executeUpdate();
                        out.println("Password of " + escapeHtml(sysaddid) +" has been sucessfully updates");
                    }
                }
                else {
                    out.println(html.form("chpassword","edit_sysadd"));
                    out.println("<table><tr><td>");
                    out.println("sysaddid</td><td><input type=text name=sysaddid value=\""+escapeHtml(sysaddid)+"\"></td></tr>");
                    out.println("<tr><td>password</td><td><input type=password name=password></td></tr>");
                    out.println("<tr><td><input type=hidden name=query value=chpasswd>");
                    // Same session token as in the other forms, so the resubmitted request passes
                    // tokenOk.
                    out.println("<input type=hidden name=token value=" + token(session) + ">");
                    out.println("</table>");
                    out.println(html.endform());
                }
            }
            else if (query.equals("delete") && tokenOk){

                // Both parameters come from the list's delete link, which names exactly one link
                // row by sysaddid and gid.
                String sysaddid = req.getParameter("sysaddid");
                String gid = req.getParameter("gid");

                writeLog(connection, username, "sysadd deleted sysaddid = "+sysaddid+" an gid = " + gid);
                PreparedStatement delete = connection.prepareStatement("delete from " + roleperms + " where sysaddid = ? and gid = ?");
                delete.setString(1, sysaddid);
                delete.setString(2, gid);
                delete.executeUpdate();

                out.println("entry has been delete from the table");

            }
            else if (query.equals("logout")) {
                // Both session values are overwritten before the session is invalidated; the frame
                // and footer are still written afterwards.
                session.putValue("username" , "null");
                session.putValue("who" , "null");
                session.invalidate();
            }
            out.println("</table></td></tr></table>");
            out.println(html.fotter());
        }
        catch (SQLException e) {
            // A database error prints the exception text after whatever page output was already
            // written, and the closing table markup and footer are skipped.
            out.println(e);
            out.println("error");
        }
        finally {
            // Runs on every path, including the early return after the error page.
            poolManager.freeConnection("CAS", connection);
        }

    }

    /**
       The session's token, which each request that changes sysadds must carry */
    static String token(HttpSession session) {
        // The token is created once per session and reused by every later form and link; it is a
        // random 64-bit value written by Long.toHexString as unsigned hex, so it has at most 16
        // digits and fewer when the high digits are zero.
        String token = (String) session.getValue("token");
        if (token == null)
            session.putValue("token", token = Long.toHexString(new SecureRandom().nextLong()));
        return token;
    }

    /**
     * The forms post here, so POST requests get the same handling as GET.
     */
    public void doPost(HttpServletRequest req , HttpServletResponse res  ) throws IOException , ServletException {
            this.doGet(req , res);
    }

    public void destroy() {
            // Releases the shared pool when the servlet is taken out of service.
            poolManager.release();
            super.destroy();
    }
}
