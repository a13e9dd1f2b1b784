/*
 * Looks up rows of CAS.oldusers from the uuid and username values posted by the olduser form and
 * prints every column as an HTML table. A "%" in a field means that field is not filtered, and
 * this picks one of three branches: uuid given, only a name given, or both left at "%". Each
 * branch first runs count(*) and fetches rows only when the count is not "0". In the first two
 * branches a zero count prints "No such user". Cell values pass through edit_sysadd.escapeHtml,
 * while header names come straight from result set metadata.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class olduserresult extends HttpServlet 
{                                                        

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
		int countit=0,giveview=0,flag=0;
		Connection con=null;
		Statement stmt;
		ResultSetMetaData meta;
		ResultSet rs;
		try {
				int enoexist=1,i;
				con=poolManager.getConnection("CAS");
				stmt=con.createStatement();
				String uuid=null,gid=null;
				uuid = req.getParameter("uuid");
				gid = req.getParameter("gid");
				String username=req.getParameter("username");
				HttpSession session = req.getSession(true);
				// Login is judged by the session attribute "username"; the request parameter of
				// the same name is only the search value.
				String sessionuser= (String)session.getValue("username");
				res.setContentType("text/html");
				HTMLG html = new HTMLG(gid);
				out.println(html.head("Search Query result"));
				out.println("<table  nosave>");
				out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+html.sideFrame()+"</td></tr></table></td><td>");
				out.flush();
				if(sessionuser==null) {
					out.println("Could not Authenticate. Please Login");
				// "%" marks a field left at its wildcard default
				// a name given beside the uuid must match too
				}else if(!uuid.equals("%")){
					// The username is bound to both the second and third placeholders, so "?='%'"
					// switches the name test off. For example, uuid 42 with name "%" matches every
					// uuid-42 row, while uuid 42 with name "Ann" needs fname to equal "Ann" as
					// well.
					PreparedStatement pstmt = con.prepareStatement("select count(*) from CAS.oldusers where uuid =? and (?='%' or fname=?)");
					pstmt.setString(1, uuid);
					pstmt.setString(2, username);
					pstmt.setString(3, username);
					rs = pstmt.executeQuery();
					rs.next();
					// The count arrives as a string and is compared with "0". On zero, enoexist
					// becomes 0, so the count result set is never read as rows.
					if(!rs.getString(1).equals("0"))
					{
						// rs is replaced by the row query here, and the metadata and row loop
						// below read from this result.
						pstmt = con.prepareStatement("select * from CAS.oldusers where uuid =? and (?='%' or fname=?)");
						pstmt.setString(1, uuid);
						pstmt.setString(2, username);
						pstmt.setString(3, username);
						rs = pstmt.executeQuery();
						enoexist=1;
					}
					else enoexist=0;
					if(enoexist!=0){
						meta=rs.getMetaData();
						out.println("<table nosave bgcolor=\"D3DCE3\">");
						countit=1;
						out.println("<tr>");
						// Headers are taken from the metadata in column order, so the table
						// follows whatever columns select * returns.
						for(i=1;i <= meta.getColumnCount();i++)
						{
							out.print("<td><b>");
							out.print(meta.getColumnName(i));
							out.println("</b></td>");
						}

						out.println("</tr>");
						while(rs.next())
						{
							out.println("<tr>");
							for(i=1;i <= meta.getColumnCount();i++)
							{        
								out.print("<td>");
								// Each value is escaped before output and followed by a space and
								// tab inside its cell.
								out.print(edit_sysadd.escapeHtml(rs.getString(i))+" \t");
								out.print("</td>");
							}
							out.print("</tr>");
						}
						out.println("</table>");                  
					}else{
						out.println("No such user");
					}
				}else if(uuid.equals("%") && !username.equals("%")){
					PreparedStatement pstmt = con.prepareStatement("select count(*) from CAS.oldusers   where  fname=?");
					pstmt.setString(1, username);
					rs = pstmt.executeQuery();
					rs.next();
					if(!rs.getString(1).equals("0"))
					{
						pstmt = con.prepareStatement("select * from CAS.oldusers  where fname=?");
						pstmt.setString(1, username);
						rs = pstmt.executeQuery();
						enoexist=1;
					}
					else enoexist=0;
					if(enoexist!=0){
						meta=rs.getMetaData();
						out.println("<table nosave bgcolor=\"D3DCE3\">");
						countit=1;
						out.println("<tr>");
						for(i=1;i <= meta.getColumnCount();i++)
						{
							out.print("<td><b>");
							out.print(meta.getColumnName(i));
							out.println("</b></td>");
						}

						out.println("</tr>");
						while(rs.next())
						{
							out.println("<tr>");
							for(i=1;i <= meta.getColumnCount();i++)
							{        
								out.print("<td>");
								out.print(edit_sysadd.escapeHtml(rs.getString(i))+" \t");
								out.print("</td>");
							}
							out.print("</tr>");
						}
						out.println("</table>");                  
					}else{
						out.println("<BR> No such user");
					}
				}else if(uuid.equals("%") && username.equals("%")){ 
					ResultSet rset=stmt.executeQuery("select count(*)  from CAS.oldusers");
					rset.next();
					if(!rset.getString(1).equals("0")){		
						// The header comes from one run of select *, and the rows are printed from
						// a second run on the same statement further down.
						meta=stmt.executeQuery("select * from CAS.oldusers").getMetaData();
						out.println("<table nosave bgcolor=\"D3DCE3\">");
						countit=1;       
						out.println("<tr>");
						for(i=1;i <= meta.getColumnCount();i++)
						{       
							out.print("<td><b>");
							out.print(meta.getColumnName(i));
							out.println("</b></td>");
						}

						out.println("</tr>");
						rs=stmt.executeQuery("select * from CAS.oldusers ");	
						while(rs.next())
						{
							out.println("<tr>");
							for(i=1;i <= meta.getColumnCount();i++)
							{       
								out.print("<td>");
								out.print(edit_sysadd.escapeHtml(rs.getString(i))+" \t");
								out.print("</td>");
							}
							out.print("</tr>");
						}
					}
					out.println("</table>");
				}
				// Closes the layout table opened before the branches and ends the page; this
				// servlet prints no HTMLG footer.
				out.println("</table></body> </html>");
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
