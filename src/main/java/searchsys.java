/*
 * Serves a page listing entries of a role-permission table, but only to a session whose "who"
 * attribute is "root". Without query=select it prints a search form. With query=select it runs a
 * filtered or full SELECT and prints each row with chpasswd, edit and delete links to edit_sysadd.
 * The static fields set in init are shared by every request. Each request borrows one pooled "CAS"
 * connection and returns it in finally, and POST is handled exactly like GET.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class searchsys extends HttpServlet {

  private static Random rand;
  /**
   * The table name is concatenated into SQL rather than bound as a parameter, so it must stay a
   * fixed identifier.
   */
  private static String roleperms;
  private String sysaddtbl;
  private static HTML h;
  private static CASConfig casconfig;
  PoolManager poolManager;

  
// Initialize global variables
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    // Kept for the servlet's life; doGet borrows a connection from it on every request, and
    // destroy releases it.
    poolManager = PoolManager.getInstance();
    casconfig  = new CASConfig();
    rand = new Random();
       rand.setSeed(System.currentTimeMillis());
    
    roleperms = "rollperms";
    h = new HTML();
    }

// Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response)
       throws IOException, ServletException {
      PrintWriter out = response.getWriter();
      Connection myCon = null;
      
      try {
        boolean setq = false;
        // Returned to the pool in the finally block on every path, including exceptions.
        myCon = poolManager.getConnection("CAS");
        // Passing false means no session is created here; a null session leads to the login
        // message.
        HttpSession session = request.getSession(false);
        Statement stmt = myCon.createStatement();
        sysAuth myAuth = new sysAuth(myCon);
        
        response.setContentType("text/html");
          out.println(h.head("System Administration Modify Sysads"));
          out.println("<table  nosave>");
          out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+h.sideFrame()+"</td></tr></table></td><td>");
          out.flush();
          String curuser = session == null ? null : (String)session.getValue("username");
          String who = session == null ? null : (String)session.getValue("who");
          String query = request.getParameter("query");
          
          // Both a username and who equal to "root" are required; any other session only sees the
          // login message.
          if(curuser != null && "root".equals(who) ){
           out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
          
            if(query != null && query.equals("select")){
              String sysaddid = request.getParameter("sysaddid");
              String gid = request.getParameter("gid");
            
              StringBuffer buf = new StringBuffer(500);
              List<String> params = new ArrayList<String>();
              // Each non-empty filter appends a placeholder clause ending in "and" and adds its
              // value to params in the same order, so placeholder k+1 is bound to params.get(k).
              buf.append("select * from " + roleperms + " where ");
              if(!sysaddid.equals("")){
                setq = true;
                // The value is bound as a LIKE pattern, so % and _ typed by the user act as
                // wildcards.
                buf.append(" sysaddid like ? and ");
                params.add(sysaddid);
              }
              if(!gid.equals("")){
                setq = true;
                buf.append(" gid =  ? and " );
                params.add(gid);
              }
              boolean success = false;
              int retrows = 0;
              ResultSet rs;
              if(setq == true){
                // Example with only gid given: the buffer "...where  gid =  ? and " trims to
                // "...gid =  ? and", and cutting the last 4 characters leaves "...gid =  ?".
                String str = buf.toString().trim();
                // drop the trailing " and"
                PreparedStatement pstmt = myCon.prepareStatement(str.substring(0,str.length()-4));
                for (int k = 0; k < params.size(); k++) {
                  pstmt.setString(k + 1, params.get(k));
                }
                // This pass only counts rows and consumes the cursor, so the query is run again
                // before rendering.
                rs = pstmt.executeQuery();
                int i = 0;
                while(rs.next()){
                  i++;
                }
                retrows = i;
                if(retrows == 0){
                  success = false;
                  out.println("No Result found , No such sysadd exist ");
                } else {
                  success = true;
                  rs = pstmt.executeQuery();
                }
               } else {
                out.println("Selecting all sysadds ");
                // With no filters, the total comes from count(*), and the full table is fetched
                // only if that count is not "0".
                rs = stmt.executeQuery("select count(*) from " + roleperms);
                rs.next();
                retrows = Integer.parseInt(rs.getString(1));
                if(rs.getString(1).equals("0")){
                  success = false;
                  out.println("No Result found , No such sysadd exist ");                
                } else {
                  success = true;
                  rs = stmt.executeQuery("select * from " + roleperms );
                }
                
         
              } 
              // rs is always a fresh result set, positioned before its first row.
              if(success){
                  ResultSetMetaData data = rs.getMetaData();
                  out.println("<center><font size=6 type=times>Result of your query</font></center><br>");
                  out.println(h.table("lightblue"));
                  out.println("<tr> Total Results found  " + retrows +" </tr>");
                  out.println("<tr>");
                
                // The header cells come from result metadata, followed by three fixed action
                // columns.
                for (int j = 1; j <= data.getColumnCount(); j++) {
                  out.print("<td><b>");
                  out.print(data.getColumnName(j));
                  out.println("</b></td>");
                }
                out.println("<td><b>chpasswd</b></td>");
                out.println("<td><b>edit</b></td>");
                out.println("<td><b>delete</b></td>");
                out.println("</tr>");
                while (rs.next()) {
                  out.println("<tr>");
                  for (int i = 1; i <= data.getColumnCount(); i++) {
                    out.println("<td>" +escapeHtml(rs.getString(i))+ " </td>");
                  }
              
                  // The links take sysaddid from column 1 and gid from column 2, so they depend on
                  // the table's column order.
                  out.println("<td><a href=edit_sysadd?query=chpasswd&sysaddid="+urlParam(rs.getString(1))+">chpasswd</a></td>");
                  out.println("<td><a href=edit_sysadd?query=edit&sysaddid="+urlParam(rs.getString(1))+"&gid="+urlParam(rs.getString(2))+">edit</a></td>");
                  // The delete link also carries the value edit_sysadd.token returns for this
                  // session.
                  out.println("<td><a href=edit_sysadd?query=delete&sysaddid="+urlParam(rs.getString(1))+"&gid="+urlParam(rs.getString(2))+"&token="+edit_sysadd.token(session)+">delete</a></td>");
                  out.print("</tr>");
                }
                out.println(h.endtabl());
         
              }
        
            } else {
              out.println("<center><font size=6 type=times >select the sysadds </font></center><br>");          
              out.println(h.form("searchsys","searchsys"));
              out.println(h.table("lightblue"));
              out.println(h.tblrow(h.tblcol("sysaddid") + h.tblcol("<input type=text  name=sysaddid  size=30>")));
              out.println(h.tblrow(h.tblcol("Gid") + h.tblcol("<input type=text  name=gid  size=30>")));	
              // The hidden field makes the submitted form take the select branch on the next
              // request.
              out.println(h.tblrow("<input type=hidden name=query value=select>"));
              out.println(h.endtabl());
              out.println(h.endform());
            }
          } else {
            out.println("Could not Authenticate. Please Login");
          }
        
          out.println("</table></td></tr></table>");
          out.println(h.fotter());
      } catch(SQLException e) {
        // The exception text is written into the page instead of being rethrown.
        out.println(e);
        out.println("error");
        out.flush();
      } catch (Exception ed) {
        out.println(ed);
        } finally {
          poolManager.freeConnection("CAS",myCon);
        }
    }


  /**
   * Escapes the five HTML-special characters, e.g. a<b becomes a&lt;b; String.valueOf turns a null
   * column into the text "null".
   */
  private static String escapeHtml(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (int k = 0; k < v.length(); k++) {
      char c = v.charAt(k);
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

  private static String urlParam(String s) throws UnsupportedEncodingException {
    // Null also becomes "null"; UTF-8 form encoding turns a space into +.
    return URLEncoder.encode(String.valueOf(s), "UTF-8");
  }

// Process the HTTP Post request
  public void doPost(HttpServletRequest request, HttpServletResponse response)
       throws IOException, ServletException {
    doGet(request, response);
    }

// Clean up resources
  public void destroy() {
    poolManager.release();
    super.destroy();
    }
}
