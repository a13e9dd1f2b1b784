/*
 * Renders the query-by-example search form for old user records, which submits to the
 * olduserresult servlet. init takes the shared PoolManager instance. Each request borrows a "CAS"
 * connection, and the finally block hands it back. The page header and side frame come from an
 * HTMLG built from the gid request parameter. The form is shown only when the session carries a
 * username; otherwise a login message is printed, and POST is served by the same code as GET.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class olduser extends HttpServlet {

	
	private CASConfig casconfig;
	PoolManager poolManager;

	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
		poolManager = PoolManager.getInstance ();	
		casconfig = new CASConfig();
	}                         
	public void doGet(HttpServletRequest req,        
			HttpServletResponse res)
			throws ServletException,IOException{

		PrintWriter out = res.getWriter();       
		Connection con=null;
		Statement sysstmt=null;
		try {
				// The connection borrowed here is returned in finally even when an exception is
				// caught; a statement is created but this servlet runs no query on it.
				con=poolManager.getConnection("CAS");
				sysstmt=con.createStatement();

				String gid = null;
				gid = req.getParameter("gid");
				HTMLG html = new HTMLG(gid);
				// getSession(true) creates a session when none exists, so a first-time visitor
				// gets an empty one and lands in the not-authenticated branch below.
				HttpSession session = req.getSession(true);
				String username= (String)session.getValue("username");
				res.setContentType("text/html");
				out.println(html.head(" Query by example for user "));
				out.println("<script language=\"JavaScript\">");
				out.println("<!-- Hide");
				out.println("");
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
				out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+html.sideFrame()+"</td></tr></table></td><td>");
				// Flushing sends the header and side frame to the client before the rest of the
				// body is built.
				out.flush();
				username=(String)session.getValue("username");
				if(username==null) {
					out.println("Could not Authenticate. Please Login");
				} else {
					out.println("enter the value in the field do not leave any field blank");
					out.println("<br> negation is not allowed ");
					out.println("<form 	onSubmit=\"return check(this);\" action=\"/servlets/olduserresult\"  >");
					out.println(html.table("lightblue"));
					// Both fields start as "%", which olduserresult reads as "do not filter on
					// this field"; the script check rejects a field only when the user has emptied
					// it.
					out.println(html.tblrow(html.tblcol("uuid")+html.tblcol("<input type=text size=30	 name=uuid value=%>")));
					out.println(html.tblrow(html.tblcol(" fname")+html.tblcol("<input type=text size=40 name=username value=\"%\" >")));
					// gid is HTML-escaped and carried in a hidden field so the result page can
					// build the same HTMLG layout.
					out.println("<input type='hidden' name=gid value='"+edit_sysadd.escapeHtml(gid)+"' >");
					out.println(html.endtabl());
					out.println(html.endform());
					out.println("</td></tr></table>");
					out.println(html.fotter());
				}
		} catch (Exception ex) {out.println(ex);out.println("error");}
		finally {poolManager.freeConnection("CAS",con);}
	}
	public void doPost(HttpServletRequest req,        
			HttpServletResponse res)
			throws ServletException,IOException{ 
		doGet(req,res);                                            
	}
	public void destroy()
	{                         
		super.destroy();
	}
}
