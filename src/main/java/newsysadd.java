/*
 * Creates a new account row in the table whose name is held in the sysadd field. It first checks
 * that the submitted uuid matches exactly one netaccess row and that the sysaddid is not already
 * in use, and it stores only Encrypt.hash of the password. The page header and side frame are
 * printed before the authorization check. A root session with no "new" query gets the entry form,
 * which posts back here with query=new. A pooled "CAS" connection is borrowed per request and
 * freed in finally.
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

public class newsysadd extends HttpServlet{
  private Random rand ;
  private String sysadd , roleperms ;
  private HTML h ;
  private CASConfig casconfig;
  PoolManager poolManager;  
  public void init(ServletConfig conf) throws ServletException {
    super.init(conf);
    poolManager = PoolManager.getInstance();
    casconfig = new CASConfig() ;
    rand =new Random() ;
    rand.setSeed(System.currentTimeMillis()) ;
    // sysadd serves twice: it is the table name spliced into the SQL strings below and the word
    // shown in page headings.
    sysadd = "sysadd" ;
    roleperms = "rollperms" ;
    h = new HTML() ; 
  }    

 public void doGet(HttpServletRequest req , HttpServletResponse res)
    throws IOException, ServletException
  {
   PrintWriter out=res.getWriter();
   Connection con = null;
   try
   { 
	con = poolManager.getConnection("CAS");
	HttpSession session  = req.getSession(false) ;
    new sysAuth(con);


    res.setContentType("text/html");
    
		// The header and side frame are written for every request, authorized or not, before the
		// session is checked.
		out.println(h.head("System Administration Add new " + sysadd));
		out.println("<table  nosave>");
    	out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>" + h.sideFrame() + "</td></tr></table></td><td>");
		out.flush();		

        String username = session == null ? null : ( String)session.getValue("username") ;
        String who = session == null ? null : ( String)session.getValue("who") ;
        String query = req.getParameter("query") ;
        // This flag is computed once. It decides whether the inner content table opens and gates
        // both the creation branch and the form.
        boolean authorized = (username != null) && ("root".equals(who));
        if (authorized)
         {
         	out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
         }
         else
         {
    		out.println("Could not Authenticate. Please Login");
		 }

       // Creation runs only for an authorized session that sent query=new. An unauthorized request
       // skips both branches and gets only the closing markup.
       if(authorized && ( query != null ) && (query.equals("new"))) 
           {
             String sysaddid = req.getParameter("sysaddid") ;
             String uuid = req.getParameter("uuid") ; 
             String password = req.getParameter("password") ;
             // This checks only that the parameters are present. A submitted but blank field
             // passes, and only a missing parameter prints "empty field".
             if(sysaddid != null && uuid != null && password != null)
                 {
                    // The password is hashed up front, and the plain text is never written to the
                    // database.
                    String md5Password = Encrypt.hash(password) ;
                    PreparedStatement ps = con.prepareStatement("select *" +
                                                     " from netaccess " +
                                                     "where uuid" + " = ?") ;
                    ps.setString(1, uuid);
                    ResultSet rs = ps.executeQuery() ;
                    // Rows are counted by walking the result set. The uuid must match exactly one
                    // netaccess row, so zero matches and duplicates both report "No such uuid".
                    int nooftuple = 0 ;
                    while(rs.next())
                     nooftuple++ ;
                    ps.close();
                    if(nooftuple != 1)
                      {
                        out.println("No such uuid ") ;
                      }
                    else
                     {
                       PreparedStatement ps1 = con.prepareStatement("select *" +
                                                         " from " + sysadd +
                                                         " where sysaddid" + " = ?") ;
                       ps1.setString(1, sysaddid);
                       ResultSet rs1 = ps1.executeQuery() ;
                       int count_sysaddid = 0 ;
                       while(rs1.next())
                        count_sysaddid++ ;
                       ps1.close();
                         
                       // A count of 0 means the sysaddid is free. Any existing row blocks the
                       // insert and prints "sysaddid already exist".
                       if(count_sysaddid == 0)
                       { 
                         // This positional insert with no column list depends on the table's
                         // column order being sysaddid, uuid, then password hash.
                         PreparedStatement ps2 = con.prepareStatement("insert into " + sysadd + " values (? , ?  , ?)");
                         ps2.setString(1, sysaddid);
                         ps2.setString(2, uuid);
                         ps2.setString(3, md5Password);
                         ps2.executeUpdate();
                         ps2.close();
                   
                         out.println("<center> <font size=6 type=times > " +" New " +sysadd +" "+ " created <br>" );
                         out.println("Now you can add the group to which he/she belongs </font></center>");
                        } 
                        else
                        {
                         out.println("sysaddid already exist");           
                        }
                     }
                 }
                else
                 {
                   out.println("empty field");
                 } 
            }  
       else if (authorized)
           {
         
           out.println("<center> <font size=6 type=times > " +"Create new " +sysadd +"</font></center>");
           out.println(h.form("sysadd","newsysadd"));
           out.println(h.table("lightblue"));
           out.println(h.tblrow(h.tblcol("Sysaddid") +
                        h.tblcol("<input type=text size=20 name=sysaddid >")));
           out.println(h.tblrow(h.tblcol("uuid") +
                        h.tblcol("<input  type=text size=5 name=uuid >")));
           out.println(h.tblrow(h.tblcol( " password") +
                         h.tblcol("<input type=password size=20 name=password value=\"\">")));
           // The hidden query=new field sends the submitted form into the creation branch above.
           out.println( "<td><input type=hidden name=query value=new" + ">");
           out.println(h.endtabl());
           out.println(h.endform());    
           }  
		   // These closing tags and the footer are printed for every outcome, including the
		   // unauthorized one.
		   out.println("</table></td></tr></table>");
		   out.println(h.fotter()); 

 } catch(SQLException e)
  {
    // The SQL exception text is appended after whatever page output was already written.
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
}
