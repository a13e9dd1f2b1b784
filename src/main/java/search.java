/*
 * Shows a query-by-example form for looking up users by uuid and username, for the del and modify
 * actions of the group named by gid. It reads the session's username, writes the page head, a
 * small script and the frame, then stops with a login message if no user is set. Otherwise it
 * prints a form that posts to /servlets/searchresult, with query and gid carried as hidden fields.
 * Both inputs are prefilled with %.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class search extends HttpServlet {

 private CASConfig casconfig;
 PoolManager poolManager; 

 public void init(ServletConfig config) 
	throws ServletException {
    super.init(config);
	poolManager = PoolManager.getInstance();
    casconfig = new CASConfig();  	
    
}
  public void doGet(HttpServletRequest req, HttpServletResponse res) 
    throws IOException, ServletException {
     
     PrintWriter out = res.getWriter();
     String gid;
     String query;
     Connection con = null;

     try {
        // Borrowed under the pool name "CAS" and returned in finally on every exit.
        con  = poolManager.getConnection("CAS");
        con.createStatement();
    	
        query = req.getParameter("query");
	    
	    gid = req.getParameter("gid");

	    // HTMLG is built per request from gid, so each page is rendered for the requested group.
	    HTMLG h = new HTMLG(gid);
    
 	    // getSession(true) creates a session when none exists, so a first-time visitor has a null
 	    // username and gets the login message.
 	    HttpSession mysession = req.getSession(true);
	    String  username =  (String)mysession.getValue("username");
	    res.setContentType("text/html");

	    // Only del and modify render anything; any other query value returns an empty page.
	    if (query.equals("del") ||  query.equals("modify")) {
		  
	          out.println(h.head(" Query by example for user "));
          out.println("<script language=\"JavaScript\">");
              out.println("<!-- Hide");
              
              out.println("");
            // check cancels submission with an alert when either field is empty; it is hooked to
            // the form through onSubmit.
            out.println("function check(form) {");
           out.println("  if (form.uuid.value == \"\")");
             out.println("   { alert(\"Please enter uuid\");return false} ");
             out.println("  else if (form.username.value == \"\")"); 
           out.println("   { alert(\"Please enter username!\"); return false}");
           out.println("}");
           out.println("// -->");
           out.println("</script>");
		   out.println("</head>");
		   out.println("<table  nosave>");
		   out.println(
		  "<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+h.sideFrame()+"</td></tr></table></td><td>"
		   );
		   out.flush();
		// Checked after the head and frame are flushed, so the login message appears inside the
		// frame.
		if (username == null) {
	    	out.println("Could not Authenticate. Please Login");
			return;
		}
       
	       out.println("enter the value in the field do not leave any field blank"); 
	       out.println("<br> negation is not allowed ");

		   out.println(
	   "<form 	onSubmit=\"return check(this);\" action=\"/servlets/searchresult\"  >");
        
	     
          out.println(h.table("lightblue"));
          out.println(
	   h.tblrow( h.tblcol ( "uuid")+ h.tblcol("<input type=text size=30	 name=uuid value=%>"))
          );
          
          out.println(
	   h.tblrow( h.tblcol ( " username") + h.tblcol("<input type=text size=40 name=username value=\"%\" >"))
         ); 

	   out.println(
	   "<input type='hidden' name=query value="+query+" >"
		    );
	   // gid is passed through edit_sysadd.escapeHtml before it is placed in the quoted value
	   // attribute.
	   out.println(
	   "<input type='hidden' name=gid value='"+edit_sysadd.escapeHtml(gid)+"' >"
		    );
          out.println(h.endtabl());
	       
          out.println(h.endform());
        

	    out.println ("</td></tr></table>");

    	out.println(h.fotter());
      }


	 } catch (Exception se) {
		 // Any exception is printed into the page, and the finally block still returns the
		 // connection.
		 out.println(se);
         out.println("error");
	 } finally {
		 poolManager.freeConnection("CAS", con);
	 }
  }
  public void doPost( HttpServletRequest req, HttpServletResponse res ) 
        throws IOException, ServletException 
  {
     // POST is handled exactly like GET.
     doGet( req, res );
  }       

public void destroy() {
    
    super.destroy();
}
}
