/*
 * Draws the query-by-example page where a signed-in administrator picks an existing user, by uuid
 * or by username, and a group to add them to. The page carries a small JavaScript check, the side
 * menu, and two text fields prefilled with a dash. It also offers a drop-down of groups that
 * rollperms lists for the session's administrator. It submits to /servlets/addutogsr, which reads
 * the dash placeholders to decide how to look the user up.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class addutog extends HttpServlet
{
	private CASConfig casconfig;
	PoolManager poolManager;
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config) ;
		poolManager = PoolManager.getInstance();
		casconfig = new CASConfig();

	}
	
	public void doGet( HttpServletRequest req, HttpServletResponse res)
		throws IOException,ServletException	{
		   PrintWriter out = res.getWriter();
		   Connection conn = null;

		   try {
			conn = poolManager.getConnection("CAS");

			Statement stmt =conn.createStatement() ;
			ResultSet rs=null;


			String gid = req.getParameter("gid") ;


			HTMLG h = new HTMLG(gid);

			// true creates a session if none exists, so a visitor who has not logged in gets an
			// empty session and is stopped by the username check below.
			HttpSession ses =  req.getSession(true) ;
			String user = (String)ses.getValue("username");

			res.setContentType("text/html") ;

			// draw the display form here

			out.println(h.head(" Query by example for user "));
			out.println("<script language=\"JavaScript\">") ;
			out.println("<!-- Hide") ;
			out.println("") ;
			// The script blocks submission only when both fields still hold the dash placeholder;
			// if either has been changed the browser sends the form.
			out.println("function check(form) {") ;
			out.println("  if (form.uuid.value == \"-\" && form.username.value == \"-\")") ;
			out.println("   { alert(\"Invalid value\");return false} ") ;
			out.println("}") ;
			out.println("// -->") ;
			out.println("</script>") ;
			out.println("</head>" );
			out.println("<table  nosave>") ;
			out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+
			h.sideFrame()+"</td></tr></table></td><td>")   ;
			out.flush();

			user = (String)ses.getValue("username");

			// The header, script and side menu are already flushed here, so a missing login still
			// shows the page frame with the message in place of the form.
			if (user  == null) {
				out.println("Could not Authenticate. Please Login");
				return;
				}
		out.println("enter the value in the field do not leave any field blank") ;
		out.println("<br> negation is not allowed ") ;
		
		
		out.println("<form 	onSubmit=\"return check(this);\" action=\"/servlets/addutogsr\"  >");
		out.println(h.table("lightblue"));
		// The dash defaults matter: addutogsr treats a field equal to a dash as unused, and if
		// both fields are changed neither of its lookups runs.
		out.println(
			h.tblrow(
			h.tblcol("uuid")+
			h.tblcol("<input type=text size=30	 name=uuid value=\"-\">")
			)
		) ;

		out.println(
			h.tblrow(
			h.tblcol(" username")+
			h.tblcol("<input type=text size=40 name=username value=\"-\" >")
			)
		) ;
		 
        	
		// Only groups that rollperms records against this administrator's sysaddid are offered as
		// gidtoadd; an empty result leaves an empty drop-down.
		PreparedStatement ps = conn.prepareStatement(
		"select gid from  rollperms  where " +
		"sysaddid = ?" ) ;
		ps.setString(1, user) ;
		rs = ps.executeQuery() ;
		String str = "<select name='gidtoadd'> <optgroup>" ;
	
		while (rs.next()) {
		str += " <option " ;
		String val = rs.getString(1) ;
		str += " value='" +val+ "'> " ;
		str += val + " </option> " ;
		} //while
		str +="</optgroup> </select>" ;
		out.println(
			h.tblrow(
			h.tblcol(" group to add")+
			h.tblcol(str)
		)
		);
		// The current gid travels as a hidden field so the next page keeps the same side menu and
		// group context.
		out.println( "<input type='hidden' name=gid value='"+edit_sysadd.escapeHtml(gid) + "' >") ;
		out.println(h.endtabl());
		out.println(h.endform());
		out.println("</td></tr></table>") ;
		out.println(h.fotter()) ;
	  }catch(Exception e) 
	  {out.println(e);out.println("error");return; }
	  finally { poolManager.freeConnection("CAS", conn); }
	} //method ending


	public void doPost( HttpServletRequest req, HttpServletResponse res)

	    throws IOException,ServletException {
	       doGet(req,res);
	}
   	public void destroy() {
	super.destroy() ;
	}
}
