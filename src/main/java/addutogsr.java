/*
 * Answers the form from addutog by finding the chosen user and checking whether they already
 * belong to the target group gidtoadd. If they do not, it shows their CAS.user record read-only
 * alongside empty inputs for every column of the target group's table. Which lookup runs depends
 * on which of uuid and username was left as a dash. The resulting form posts to
 * /servlets/addutogdata with func=alterdata and hidden gid, uuid and gidtoadd. casTable maps a
 * requested group name to the exact table name in the CAS schema before it is built into SQL text.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class addutogsr extends HttpServlet 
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
			
			DatabaseMetaData dbmeta =conn.getMetaData();
			ResultSet rs=null;ResultSetMetaData rsmeta;

			String 	query;
			query 	= req.getParameter("query");


			String uuid  = req.getParameter("uuid") ;

			String gid = req.getParameter("gid") ;
			String username = req.getParameter("username") ;

			String gidtoadd = req.getParameter("gidtoadd") ;

			HttpSession ses =  req.getSession(true) ;
			String user = (String)ses.getValue("username");

			res.setContentType("text/html") ;

			HTMLG h = new HTMLG(gid);
			out.println(h.head("Search Query result"));

			out.println("<table  nosave>");
			out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+
			h.sideFrame()+"</td></tr></table></td><td>") ;
			
			out.flush() ;


			// add by uuid 
			if (uuid != null && username.equals("-")) {
			ResultSet rs1 ;
			PreparedStatement ps ;
			   // count(*) yields exactly one row, so calling next() without checking its result is
			   // enough; the count is then compared as the string 0.
			   ps = conn.prepareStatement("select count(*) from CAS.user where uuid =?") ;
			   ps.setString(1, uuid) ;
			   rs = ps.executeQuery() ;
			   rs.next() ;
			   // A table name cannot be a bind parameter, so it is spliced in after casTable
			   // resolves it; a gidtoadd that names no CAS table raises SQLException and the page
			   // shows the error.
			   ps = conn.prepareStatement("select count(*) from CAS."+casTable(dbmeta, gidtoadd) +
			   " where uuid=?") ;
			   ps.setString(1, uuid) ;
			   rs1 = ps.executeQuery() ;
			   rs1.next() ;

			// A zero count in CAS.user means the uuid is unknown. Otherwise a zero count in the
			// group table means the user can be added, and any other count means they are already
			// a member.
			if (rs.getString(1).equals("0")) {
			out.println("no such user exists <p> ") ;
			} else
			
			if (rs1.getString(1).equals("0")) {

			// output the stuff

		
                        rs = dbmeta.getColumns(null,"CAS","user","%") ;
                        rsmeta = rs.getMetaData() ;

			ps = conn.prepareStatement
			("select * from CAS.user where CAS.user.uuid=?") ;
			ps.setString(1, uuid) ;
			rs1 = ps.executeQuery() ;
			rs1.next() ;
    			out.println(
			"<form    action=\""+
			 "/servlets/addutogdata"  +
			"\" >");
			out.println(h.table("lightblue"));


		
			// rs lists the columns of CAS.user and rs1 holds the user's single row, so each column
			// name pulls the matching value for display.
			while (rs.next()) {
			//get the col name first 
			String col = rs.getString(4) ;
			out.println(h.tblrow(h.tblcol(col) + h.tblcol(edit_sysadd.escapeHtml(rs1.getString(col)) ))) ;

			} // while




			rs = dbmeta.getColumns(null,"CAS",gidtoadd,"%") ;
			rsmeta = rs.getMetaData();

			while (rs.next()  ) {

				String s = rs.getString(4)  ;

				if(! s.equals("uuid")) {
					// Input names are prefixed with gid, the group the page was opened from, while
					// the columns come from gidtoadd's table; every value starts empty.
					out.println(
						h.tblrow(
						h.tblcol(s)+
						h.tblcol("<input type=text size=30 name='"+edit_sysadd.escapeHtml(gid) +"."+ s + "' " +
						"value='" +"'>")
						)
					);
				}// if

			}// while 
	
			out.println("</table>") ;
			out.println(h.endtabl()) ;
			// addutogdata receives the uuid explicitly, since the displayed CAS.user values are
			// plain text and are not submitted.
			out.println("<input type=hidden name=func value=alterdata>") ;
			out.println("<input type=hidden name=gid value=\""+edit_sysadd.escapeHtml(gid)+"\">") ;
			out.println("<input type=hidden name=uuid value=\""+edit_sysadd.escapeHtml(uuid)+"\">") ;
			out.println("<input type=hidden name=gidtoadd  value=\""+edit_sysadd.escapeHtml(gidtoadd)+"\">") ;
			out.println(h.endform());
			out.println("</table>");
			

			} else {
			out.println("user already present in the group") ;
			}
			
			}else // if by uuid 
			

			if (uuid.equals("-") && username != null  ) {

			// search by user
			ResultSet rs1 ;
			PreparedStatement ps ;


			// The user is searched among members of the current group gid. netaccess, which holds
			// the username, is joined with usergid on uuid, and membership in gidtoadd is not
			// checked on this path.
			ps = conn.prepareStatement(
			"select count(*) from CAS.netaccess , CAS.usergid " +
			"  where  netaccess.uuid = usergid.uuid and username=?" +
			" and usergid.gid=?") ;
			ps.setString(1, username) ;
			ps.setString(2, gid) ;
			rs = ps.executeQuery() ;
			rs.next() ;

			if (! rs.getString(1).equals("0")) {
			ps = conn.prepareStatement(
			"select usergid.uuid  from CAS.usergid ,  " +
			"CAS.netaccess  where " +
			"username=? and " +
			"usergid.uuid = netaccess.uuid " +
			" and gid=?"
			) ;
			ps.setString(1, username) ;
			ps.setString(2, gid) ;
			rs = ps.executeQuery() ;
			// Only the first row is used, so if the username maps to several uuids in this group,
			// the one picked depends on the order the database returns.
			rs.next() ;

			String uuid1 =rs.getString(1) ;

			ps = conn.prepareStatement("select * from   CAS.user  " +
			"where user.uuid=?");
			ps.setString(1, uuid1) ;
			rs1 = ps.executeQuery() ;
			rs1.next() ;


			rs = dbmeta.getColumns(null,"CAS","user","%") ;
                        rsmeta = rs.getMetaData() ;

    			out.println(
			"<form    action=\""+
			 "/servlets/addutogdata"  +
			"\" >");
			out.println(h.table("lightblue"));

			while (rs.next()) {
			String col = rs.getString(4) ;
			out.println(h.tblrow(h.tblcol(col) + h.tblcol(edit_sysadd.escapeHtml(rs1.getString(col)) ))) ;

			} // while



			rs = dbmeta.getColumns(null,"CAS",gidtoadd,"%") ;
			rsmeta = rs.getMetaData();

			while (rs.next()  ) {

				String s = rs.getString(4)  ;

				if(! s.equals("uuid")) {
					out.println(
						h.tblrow(
						h.tblcol(s)+
						h.tblcol("<input type=text size=30 name='"+edit_sysadd.escapeHtml(gid) +"."+ s + "' " +
						"value='" +"'>")
						)
					);
				}// if

			}// while


			out.println("</table>") ;
			out.println(h.endtabl()) ;
			out.println("<input type=hidden name=func value=alterdata>") ;
			out.println("<input type=hidden name=gid value=\""+edit_sysadd.escapeHtml(gid)+"\">") ;
			// Here the uuid comes from the lookup, since the submitted uuid is the dash
			// placeholder.
			out.println("<input type=hidden name=uuid value=\""+edit_sysadd.escapeHtml(uuid1)+"\">") ;
			out.println("<input type=hidden name=gidtoadd value=\""+edit_sysadd.escapeHtml(gidtoadd)+"\">") ;
			out.println(h.endform());
			out.println("</table>");



			} else {
			out.println("no such user in the user table ") ;
			out.println("</table>");

			}
			
			} // if username 

			out.println("</table></body> </html>") ;
	} catch(Exception e) {out.println(e);out.println("error");return; }
	finally { poolManager.freeConnection("CAS", conn); }
	} //method ending

	/**
	 * Scans the tables in the CAS schema and returns the first whose name matches ignoring case,
	 * e.g. a request for staff returns STAFF if that is how the database stores it. The result set
	 * is closed in finally whether a match returns early or the scan ends.
	 */
	private static String casTable(DatabaseMetaData dbmeta, String name) throws SQLException {
		ResultSet tables = dbmeta.getTables(null, "CAS", "%", null);
		try {
			while (tables.next()) {
				String table = tables.getString("TABLE_NAME");
				if (table != null && table.equalsIgnoreCase(name)) {
					return table;
				}
			}
		} finally {
			tables.close();
		}
		// Reached only when no table matched, so a null or unknown name never becomes part of a
		// query.
		throw new SQLException("unknown table " + name);
	}

	

	public void doPost( HttpServletRequest req, HttpServletResponse res)

	    throws IOException,ServletException {
	       doGet(req,res);
	}
   	public void destroy() {
	super.destroy() ;	
	}
}
