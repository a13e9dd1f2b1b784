/*
 * Lets a logged-in user whose session role is "root" create, list, delete and re-password
 * super-user accounts kept in super_root_tbl. The query parameter picks the action: new, insert,
 * browse, chpasswd or delete. Each request borrows a pooled "CAS" connection, checks the session,
 * writes a shared page frame from the HTML helper, runs the chosen branch, closes the frame and
 * returns the connection in finally. Insert, password change and delete each write an audit row to
 * logs before they change super_root_tbl. The forms it prints carry a hidden query value, so
 * submitting one starts the follow-up step in a new request.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class rootsysadd extends HttpServlet {

  private String roleperms;
  private String sysadd;
  private HTML h;
  private CASConfig casconfig;
  /**
   * Pool singleton shared by every request this servlet serves; destroy hands it back through
   * release.
   */
  PoolManager poolManager; 

 public void init(ServletConfig config) 
	throws ServletException {

    super.init(config);

    // init runs once per servlet instance, so the pool and the HTML helper are shared by
    // concurrent requests and hold no per-request state.
    poolManager = PoolManager.getInstance();
    casconfig = new CASConfig();  	
    roleperms = "rollperms";
    sysadd  = "sysadd";
    h = new HTML();
}

  public void doGet(HttpServletRequest req, HttpServletResponse res) 
    throws IOException, ServletException {

     String s;
     String table_name = "super_root_tbl";
     HttpSession hs;
     PrintWriter out = res.getWriter();
     Connection cn = null;
     String rootsysadd = null;
     String sql_stmt = null; 
     String uuid =  null;
     ResultSet r;
     PreparedStatement ps;
     String  password = null;


     try {
        	
            // Borrowed under the pool name "CAS"; the finally block returns it on every exit,
            // including the early return for the error page.
            cn  = poolManager.getConnection("CAS");
            Statement smt = cn.createStatement();
            new sysAuth(cn);
            // getSession(false) never creates a session, so a visitor without one gets null for
            // both attributes and falls to the error page.
            hs = req.getSession(false);
            String  username = hs == null ? null : (String)hs.getValue("username");
            String approle = hs == null ? null : (String)hs.getValue("who");
	    res.setContentType("text/html");
	    // Both checks are needed: a user must be logged in and the who attribute must equal "root"
	    // exactly, so any other role gets only the error page.
	    if ((username == null) || !"root".equals(approle)) {
		out.println(h.errorpage());
		return ;
	    }
            
	    out.println(h.head("System Administration Modify Sysads"));
	    out.println("<table  nosave>");
	    // Opens the two-cell frame, with the side menu on the left and the content cell on the
	    // right; the closing tags after the branches rely on this exact nesting.
	    out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+h.sideFrame()+"</td></tr></table></td><td>");
	    out.flush();
	    out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
            
            
            String query = req.getParameter("query");

           
	    if (query.equals("new")) {
		out.println("<center><font size=10 type=bookman> Create New Super-User</font></center><br>");
		out.println(h.form("newroot" , "rootsysadd"));
		out.println(h.table("d3dce3"));
                out.println("<tr><td>Root Sysad Id (RSI)</td>");
                out.println("<td><input type=text name=rootsysadd value=\"\" size=20></td></tr>");
                out.println("<tr><td>Password</td>");
                out.println(" <td><input type=password name=password value=\"\" size =20></td></tr>");
                out.println("<tr><td>UUID</td>");
                out.println(" <td><input type=text name=uuid value=\"\" ></td></tr>");
                // The hidden field makes the submitted form come back as a query=insert request,
                // which reads the rootsysadd, password and uuid fields above.
                out.println("<tr><td><input type=hidden name=query value=insert></td></tr>");
                out.println("</table>");
                out.println(h.endform());
                
                
	    }
	    else if  (query.equals("insert")) {
                                
                 rootsysadd= req.getParameter("rootsysadd");
                 password = req.getParameter("password");
                 uuid = req.getParameter("uuid");
                 // The new id must be unused: count(*) is read as a string, and any value other
                 // than "0" rejects the request before anything is written.
                 sql_stmt = "select count(*) from super_root_tbl where rootid = ?" ;
                 ps = cn.prepareStatement(sql_stmt);
                 ps.setString(1, rootsysadd);
                 r = ps.executeQuery();
                 r.next();
                 if (!(r.getString(1).equals("0"))) 
                   out.println("<font size=5 type=garamound><i>This root sysad id (RSI) already exists."+" Cannot create any more !</i></font>");
                  else { 
                    // The uuid must already appear in netaccess, so a new super-user can only be
                    // tied to an existing uuid.
                    sql_stmt = "select count(*) from netaccess where uuid = ?";  
                    ps = cn.prepareStatement(sql_stmt);
                    ps.setString(1, uuid);
                    r = ps.executeQuery();
                    r.next();
                    if(r.getString(1).equals("0")) {
                      out.println("No such UUID exists, please give a valid one.");  
                    }
                    else {
                       // Only the Encrypt.hash result is stored, the same form that chpasswd
                       // compares against when it checks the old password.
                       String  epassword= Encrypt.hash(password);
                       // logs takes two positional values, the acting session user and a message;
                       // this row is written before the insert that it records.
                       sql_stmt = "insert into logs values(? , ?)";
                       ps = cn.prepareStatement(sql_stmt);
                       ps.setString(1, username);
                       ps.setString(2, "new root sysadd created rootid = "+rootsysadd+"  , uuid =  "+uuid);
                       ps.executeUpdate();
                       sql_stmt = "insert into " + table_name + "(rootid , password , uuid ) values(? , ? , ?)";
                       ps = cn.prepareStatement(sql_stmt);
                       ps.setString(1, rootsysadd);
                       ps.setString(2, epassword);
                       ps.setString(3, uuid);
                       ps.executeUpdate();
                      out.println("New root successfully created !");
                    }
                  } 
             }

             else if  (query.equals("browse")) {
                 out.println("<center> <font size=6 type=times > All the super roots</font></center><br>");
                 // Lists rootid and uuid only; password is not selected, so it never appears on
                 // the page.
                 sql_stmt = "select rootid , uuid  from " + table_name;
                 r = smt.executeQuery(sql_stmt);
                 ResultSetMetaData rsmd = r.getMetaData();
                 out.println("<table  width=100%  bgcolor=\"D3DCE3\">");
                  out.println("<tr>");
                 // Header cells come from the result set metadata, so they match the two selected
                 // columns, plus an extra delete column.
                 for ( int i=1; i<=rsmd.getColumnCount(); i++) {
                  out.print("<td width=80 "+"><b>");
                  out.print(rsmd.getColumnName(i));
                  out.println("</b></td>");
                  }
                  out.println("<td width=80"+"><b>delete</b></td>");
                  out.println("</tr>");
                 
                   while (r.next()){
                  out.println("<tr>");
                     for ( int i=1; i<=rsmd.getColumnCount(); i++) {
                     out.print("<td width=60>"+r.getString(i)+" \t");
                     out.print("</td>");
                     }
                     // Column 1 is rootid, so a row for rootid alpha links to
                     // rootsysadd?query=delete&rootsysadd=alpha, which the delete branch removes.
                     out.println("<td width=80><a href=rootsysadd?query=delete&rootsysadd="+r.getString(1)+">delete</a></td>");
                     out.print("</tr>");
                 }
                 out.println("</table>");
               
               
             }
	    

            else if (query.equals("chpasswd")) {
                // Two steps in one branch: with no password parameter it prints the form, and the
                // form's hidden query=chpasswd sends the submission back here. The change applies
                // to the row whose rootid equals the session username.
                out.println("<center> <font size=6 type=times > Change your  password </font></center>");
                String oldpasswd = req.getParameter("oldpassword");
                String passwd1 = req.getParameter("password");
                String passwd2 = req.getParameter("password1");
                if( passwd1 == null)  {
                 out.println(h.form("chpassword" , "rootsysadd"));
                 out.println("<table bgcolor=d3dce3><tr><td>");
                 out.println("old password</td><td><input type=password  name=oldpassword></td></tr>");
                 out.println("<tr><td>password</td><td><input type=password  name=password></td></tr>");
                 out.println("<tr><td>password1</td><td><input type=password name=password1></td></tr>");
                 out.println("<tr><td><input type=hidden name=query value=chpasswd>");
                 out.println("</table>");
                 out.println( h.endform());
                }
                else {
                   // All three entries are hashed first, because the table holds hashes and the
                   // old password is matched against the stored value in hashed form.
                   String password0 = Encrypt.hash(oldpasswd);
                   String password1 = Encrypt.hash(passwd1);
                   String password2 = Encrypt.hash(passwd2);
                   // The old password is valid only when exactly one row matches both the session
                   // username and the hashed old password (count "1").
                   s =  "select count(*) from super_root_tbl where rootid = ? and password = ?";
                   ps = cn.prepareStatement(s);
                   ps.setString(1, username);
                   ps.setString(2, password0);
                   r = ps.executeQuery();
                   if ( r.next() ) {
                     if (r.getString(1).equals("1")) { 
                       if (password1.equals(password2)) {
                          s = "select * from super_root_tbl  where rootid  = ?";
                          ps = cn.prepareStatement(s);
                          ps.setString(1, username);
                          ps.executeQuery();
                          // The audit row is written before the update, using the same two-column
                          // logs layout as insert and delete.
                          ps = cn.prepareStatement("insert into logs values(? , ?)");
                          ps.setString(1, username);
                          ps.setString(2, "updates password for himself ");
                          ps.executeUpdate();
                          ps = cn.prepareStatement("update super_root_tbl set password= ? where rootid = ?");
                          ps.setString(1, password1);
                          ps.setString(2, username);
                          ps.executeUpdate();
                          out.println("The Password has been sucessfully changed ");
                       }
                       else out.println("The Passwords differ. Type them correctly.");
                     }
                     else out.println("Incorrect password.");
                  } 
                  else out.println("Incorrect password");
         	}
              }
               else if (query.equals("delete")) {
                  // Deletes the rootid given in the request, which is normally the one from a
                  // browse link; the log row comes first, and a rootid with no row changes nothing
                  // in super_root_tbl.
                  rootsysadd= req.getParameter("rootsysadd");
                 sql_stmt = "insert into logs values (? , ?)";
                 ps = cn.prepareStatement(sql_stmt);
                 ps.setString(1, username);
                 ps.setString(2, "super root deleted rootid = "+rootsysadd);
                 ps.executeUpdate();
                 sql_stmt = "delete from super_root_tbl where rootid = ?";
                 ps = cn.prepareStatement(sql_stmt);
                 ps.setString(1, rootsysadd);
                 ps.executeUpdate();
                 out.println("sucessfully deleted");
              }
      
                // Closes the content cell and the outer frame opened before the branch; any query
                // value not matched above still gets a closed, empty frame.
                out.println("</table></td></tr></table>");
                out.println(h.fotter());
     }catch (SQLException se) {
		// SQL errors are printed into the page; the finally block still returns the connection.
		out.println(se);
         out.println("error");
	} finally {
      poolManager.freeConnection("CAS" , cn);
	}
  }
  public void doPost( HttpServletRequest req, HttpServletResponse res ) 
        throws IOException, ServletException 
  {
     // POST is handled exactly like GET, so the forms work whichever method they submit with.
     doGet( req, res );
  }       

public void destroy() {
    
    // Calls the pool's release before the servlet's own teardown.
    poolManager.release();
    super.destroy();
}
}
