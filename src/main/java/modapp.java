/*
 * Serves a root-only admin page for the indexapp table. It can add an application row, list all
 * rows with a delete link per row, delete one row by app_id, or show the entry form. Each request
 * borrows a connection from the pool named "CAS" and returns it in the finally block. doPost hands
 * off to doGet, so both methods behave the same. The page body sits inside layout markup built by
 * the HTML helper, and every cell value goes through escapeHtml before output.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class modapp extends HttpServlet{
  private Random rand ;
  private String sysadd , roleperms ;
  private HTML h ;
  private CASConfig casconfig;
  PoolManager poolManager;
  
  /**
   * Runs once per servlet instance, so these helpers and the pool reference are shared by every
   * request the container routes here.
   */
  public void init(ServletConfig conf) throws ServletException {
    super.init(conf);
    poolManager = PoolManager.getInstance();
    casconfig = new CASConfig() ;
    rand =new Random() ;
    rand.setSeed(System.currentTimeMillis()) ;
    sysadd = "sysadd" ;
    roleperms = "rollperms" ;
    h = new HTML() ; 
  }    

 public void doGet(HttpServletRequest req , HttpServletResponse res)
    throws IOException, ServletException
  {
  	// The writer is taken before the try block so the catch block can still print an SQL error to
  	// the page.
  	PrintWriter out=res.getWriter();
   Connection con = null;
   try
   {
   	con = poolManager.getConnection("CAS");
	// getSession(false) never creates a session, so a visitor without one gets null for both
	// username and who and ends at the login message.
	HttpSession session  = req.getSession(false) ;
	Statement stmt = con.createStatement();
    new sysAuth(con);


    res.setContentType("text/html");
    String username = session == null ? null : ( String)session.getValue("username") ;
    String who = session == null ? null : ( String)session.getValue("who") ;
    String query = req.getParameter("query") ;
    // Calling equals on the literal "root" also covers a null who. Only a logged-in session whose
    // who attribute equals "root" reaches the admin branches.
    if ((username != null) && ("root".equals(who)))
      {
       out.println(h.head(" Application modify")) ;
       out.println("<table  nosave>");
       out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>" + h.sideFrame() + "</td></tr></table></td><td>");
       // Flushing sends the header and side frame to the client before any database work starts.
       out.flush();
       out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
       // The query parameter picks the action: "new" inserts, "see" lists and "delete" removes. A
       // missing or other value shows the entry form.
       if(( query != null ) && (query.equals("new"))) 
          {
            out.println("<center><font size=10 type=bookman> Add New applications </font></center><br>");
            String app_id = req.getParameter("app_id") ;
            String app_name = req.getParameter("app_name") ; 
            String secmode = req.getParameter("secmode") ;
            String app_url = req.getParameter("app_url") ;
            // The four form fields are bound as parameters, so their text is never spliced into
            // the SQL.
            PreparedStatement ps = con.prepareStatement("insert into indexapp(app_id , app_name" +
            " , secmode , app_url) values(? , ?  , ? , ?)");
            ps.setString(1, app_id);
            ps.setString(2, app_name);
            ps.setString(3, secmode);
            ps.setString(4, app_url);
            ps.executeUpdate();
            ps.close();
          }
       else if(( query != null ) && (query.equals("see"))) 
          {
            out.println("<center><font size=10 type=bookman> see all applications</font></center><br>");
             // No request data goes into this query, so a plain Statement is used.
             ResultSet rs = stmt.executeQuery("select app_id , app_name , secmode ," +
             " app_url  from " + "indexapp");
            
            ResultSetMetaData mt = rs.getMetaData();
           
            out.println("<table nosave bgcolor=\"D3DCE3\">");
            out.println("<tr>");
            // The header row comes from the result set's column names, followed by an extra delete
            // column.
            for(int i=1;i<= mt.getColumnCount();i++)
             {
              out.print("<td><b>");
              out.print(mt.getColumnName(i));
              out.println("</b></td>");
             }
            out.println("<td><b>delete</b></td>");
            out.println("</tr>");
            
            while(rs.next())
              {  
                   out.println("<tr>");
                   for(int i=1;i<= mt.getColumnCount();i++)
                     {
                      out.print("<td>");
                      // A null column value goes through escapeHtml and prints as the text "null".
                      out.print( escapeHtml(rs.getString(i)) + " \t");
                      out.print("</td>"); 
                     }
                   // The first column, app_id, keys the delete link. It is URL-encoded and then
                   // HTML-escaped, so an id "a b&c" becomes "a+b%26c" in the href.
                   String delId = rs.getString(1);
                   String delParam = delId == null ? "null" : URLEncoder.encode(delId, "UTF-8");
                   out.println("<td>"+"<a href=\"modapp?query=delete&amp;app_id=" + escapeHtml(delParam) +"\">"+"delete</a></td>"); 
                   out.print("</tr>");
               }
             
         out.println("</table>");
       }
       else if(( query != null ) && (query.equals("delete"))) 
           {
             // The row is removed by the app_id from the request, and the confirmation prints
             // whether or not any row matched.
             String app_id = req.getParameter("app_id") ;
             PreparedStatement ps = con.prepareStatement("delete from " + "indexapp" +" where " +
                                  "app_id" + " = ?");
             ps.setString(1, app_id);
             ps.executeUpdate();
             ps.close();
             out.println("entry has been deleted");
              
           }
       else
           {
             out.println("<center><font>create new application id </font></center><br>");
             // The form posts back to this servlet, and the hidden query=new field sends the
             // submission to the insert branch.
             out.println(h.form("sysadd","modapp"));
             out.println(h.table("lightblue"));
            
             out.println("<tr><td>Application id " +"</td><td><input type=text name=app_id >" + "</td></tr>" );
             out.println("<tr><td>Application name " +"</td><td><input type=text name=app_name >" + "</td></tr>");
             out.println("<tr><td>Application sec mode " +"</td><td><input type=text name=secmode >" + "</td></tr>");
             out.println("<tr><td>Application URL  " +"</td><td><input type=text name=app_url >" + "</td></tr>");
             out.println("<input type=hidden name=query value=new>");
             out.println("<tr><td><input type=submit name=delete >"+"</td></tr>");        
             out.println(h.endtabl());
             out.println("</form>");

       }
      // This closes the layout table opened before the branch, whichever action ran.
      out.println("</table></td></tr></table>");
      out.println(h.fotter()); 
    
   }
   else
   { 
    out.println("Could not Authenticate. Please Login");
   } 
  }catch(SQLException e)
  {
    out.println(e);
    out.println("error");
  }
  finally
  {
   poolManager.freeConnection("CAS",con) ;
  }
 }
 
  /**
   * POST requests get exactly the same handling as GET.
   */
  public void doPost(HttpServletRequest req , HttpServletResponse res)
    throws IOException, ServletException
 { 
  doGet(req, res);
 
 }
 /**
  * Releases the pool obtained in init when the container takes the servlet out of service.
  */
 public void destroy()
  {
    poolManager.release() ;
    super.destroy() ;
  }

 /**
  * Replaces the five HTML-special characters with entities and copies all other characters
  * unchanged. For example, <a & 'b'> becomes &lt;a &amp; &#39;b&#39;&gt;. A null input returns the
  * literal text "null" rather than an empty string.
  */
 private static String escapeHtml(String s)
  {
    if (s == null)
      return "null";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        switch (c)
          {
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
}
