/*
 * Renders the form an administrator fills in to create a user in a group, taking the field list
 * from database metadata rather than fixed fields. init fetches the shared pool once. Each request
 * borrows a CAS connection and checks the session user. It then emits one text input per column of
 * CAS.user and one per column of the table named by the gid parameter. The form posts to
 * /servlets/adddata with hidden func and gid values, and POST is routed through doGet.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class adduser extends HttpServlet 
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
			// The finally clause hands this connection back to the pool on every exit, including
			// the early returns below.
			conn = poolManager.getConnection("CAS");
			Statement stmt, stmt2 ;
			DatabaseMetaData dbmeta;
			ResultSet rs; ResultSetMetaData rsmeta;
			HTMLG h;
			String 	gid;
			dbmeta = conn.getMetaData();

			stmt = conn.createStatement();
			// Passing false returns null instead of creating a session when none exists.
			HttpSession ses =  req.getSession(false) ;
			stmt2= conn.createStatement();
			String user = (String)ses.getValue("username");
			gid =  req.getParameter("gid") ;

			h = new HTMLG(gid);

			// The username and chosen gid are stored back before the authentication check, so this
			// request's gid becomes the session's group even when the page then refuses the user.
			ses.putValue("username",user) ;
			ses.putValue("gid",gid) ;


			res.setContentType("text/html") ;


			String ff= req.getParameter("func") ;






			if (user == null) {
				out.println("Could not Authenticate. Please Login");
				return;
				}

			// With no group chosen, only the side menu and a prompt are drawn, and no form is
			// produced.
			if (gid ==null) {
			out.println("<table  nosave>") ;
			out.println("<tr><td><table bgcolor=lightblue><tr><td width=40% height=400>"+
			h.sideFrame()+"</td></tr></table></td><td>")   ;
		
			out.println("</table>");
				out.flush();
				out.println("no gid selected please select a group to work on ") ;
			
			
				return;
			}

			
			if (gid != null) {
			out.println(h.head(" System Administration Add new User in Group"));
			out.println("<table  nosave>") ;
			out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+
			h.sideFrame()+"</td></tr></table></td><td>") ;
			out.flush();

				out.println(
					"<form    action=\""+
					 "/servlets/adddata"  +
					"\" >");
				out.println(h.table("lightblue"));
				// getColumns returns one row per column of CAS.user. Column 4 of each row is
				// COLUMN_NAME, used both as the label and as the input name, so adddata receives
				// one parameter per generic column.
				rs = dbmeta.getColumns(null,"CAS","user","%") ;
				rsmeta = rs.getMetaData() ;
				out.println(  
				h.tblrow(
				h.tblcol("<p>Generic Data")  
				)   
				);

				while (rs.next()  ) {
				String s = rs.getString(4)  ;

				out.println( 
				h.tblrow(
				h.tblcol(s)+
				h.tblcol("<input type=text size=30 name='"+s + "'>") 
				)   
				);

				} //endwhile

				// The second table is the one whose name equals gid, so each group has its own
				// table of extra fields. Inputs are named gid.column, e.g. a column phone in table
				// staff becomes staff.phone, which keeps them apart from the generic fields.
				rs = dbmeta.getColumns(null,"CAS",gid,"%") ;
				rsmeta = rs.getMetaData() ;
				out.println(  
				h.tblrow(
				h.tblcol("<p>"+edit_sysadd.escapeHtml(gid)+"Specific  Data")  
				)   
				);

				while (rs.next()  ) {
				String s = rs.getString(4)  ;
				
				// dont show them uuid 
				if(! s.equals("uuid")) {
				out.println( 
				h.tblrow(
				h.tblcol(s)+
				h.tblcol("<input type=text size=30 name='"+edit_sysadd.escapeHtml(gid) +"."+ s + "'>") 
				)   
				);
				} //if

				} //endwhile
				out.println("</table>") ;
				out.println(h.endtabl()) ;
				// These hidden fields tell adddata which action to run and which group table the
				// prefixed fields belong to.
				out.println("<input type=hidden name=func value=submit>") ; 
				out.println("<input type=hidden name=gid value=\""+edit_sysadd.escapeHtml(gid)+"\">") ;
				out.println(h.endform());

			} //if gid
	} catch(Exception e) {e.printStackTrace(out);out.println("error");return; }
	finally { poolManager.freeConnection("CAS", conn); }
	} //method ending
   

	/**
	 * POST is handled exactly as GET, so the form parameters may arrive either way.
	 */
	public void doPost( HttpServletRequest req, HttpServletResponse res) 
	    throws IOException,ServletException {
	       doGet(req,res);
	}
   	public void destroy() {
	super.destroy() ;	
	}
}
