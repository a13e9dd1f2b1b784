/*
 * Serves the admin pages for listing, editing, updating and deleting rows of the grouptbl table,
 * choosing the action from the "query" request parameter. Each request borrows a "CAS" connection
 * from the shared PoolManager, checks that the session holds a username and a "who" value of
 * "root", writes the page frame around the chosen action, and returns the connection in finally.
 * The actions chain through links and forms: browse links to edit and delete, the edit form
 * submits modify, and the delete confirmation submits cascade_delete or goes back to browse.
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
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class group_edit extends HttpServlet
{
	private String sysadd;	
	/**
	 * Page-markup helper used for the head, side frame, forms and footer around every response.
	 */
	private HTML html;	
	private CASConfig casconfig;	
	/**
	 * Shared pool instance obtained in init and released in destroy; each request borrows and
	 * frees its own connection from it.
	 */
	PoolManager poolManager;
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		poolManager = PoolManager.getInstance();
		casconfig = new CASConfig();
		sysadd = "sysadd";
		html = new HTML();
	}
	/**
	*  Handles the HTTP GET method
	*/
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		// Taken before the try so the catch block can still print the error into the same page.
		PrintWriter out1 = res.getWriter();
		Connection myCom = null;
		try
		{
			myCom = poolManager.getConnection("CAS");
			String user = null;
			String who = null;
			String query = null;
			// Passing false means no session is created, so a visitor without one fails the login
			// check below.
			HttpSession sess = req.getSession(false);
			Statement st= myCom.createStatement();
			res.setContentType("text/html");
			out1.println(html.head("System Administration Modify Groups"));
			out1.println("<table  nosave>");
			out1.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+html.sideFrame()+"</td></tr></table></td><td>");
			// Sends the head and side frame to the client before any database work starts.
			out1.flush();
			out1.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");

			//Check for login	
			if( sess != null && ((user=(String)sess.getValue("username")) != null) && "root".equals(who =(String)sess.getValue("who")))
			{
				// String.valueOf turns a missing parameter into the text "null", so no branch
				// matches and only the empty frame and footer are written.
				query = String.valueOf(req.getParameter("query"));
					if ( query.equals("browse"))
					{
					 	// The header row comes from the result metadata, so the table follows
					 	// whatever columns grouptbl has.
					 	ResultSet r = st.executeQuery ("select * from grouptbl ");
                                		ResultSetMetaData rsmd = r.getMetaData();

                                 		out1.println("<table nosave bgcolor=\"D3DCE3\">");
                                 		out1.println("<tr>");
                                 		for(int i=1;i<=rsmd.getColumnCount();i++)
                                 		{
                                  			out1.print("<td><b>");
                                  			out1.print(rsmd.getColumnName(i));
                                  			out1.println("</b></td>");
                                 		}
                                 		out1.println("<td><b>edit</b></td>");
                                 		out1.println("<td><b>delete</b></td>");
                                 		out1.println("</tr>");
                                 		while(r.next())
                                 		{
                                 		        out1.println("<tr>");
                                 		        for(int i=1;i<=rsmd.getColumnCount();i++)
                                 		        {
                                 		         out1.print("<td>");
                                 		         out1.print(edit_sysadd.escapeHtml(r.getString(i))+" \t");
                                 		         out1.print("</td>");
                                 		        }
                                                                // The first column is used as the gid in the edit
                                                                // and delete links.
                                                                out1.println("<td><a href=group_edit?query=edit&gid="
                                                                +r.getString(1)+">edit</a></td>");
                                                                out1.println("<td><a href=group_edit?query=delete&gid="
                                                                +r.getString(1)+">delete</a></td>");
                                 		        out1.print("</tr>");
                                 		}
                                 		out1.println("</table>");
					}
					else if ( query.equals("edit") )
					{
                                                String gid = req.getParameter("gid");

                                                PreparedStatement ps = myCom.prepareStatement("select * from grouptbl where gid = ?");
                                                ps.setString(1, gid);
                                                ResultSet r = ps.executeQuery();
                                                r.next();
                                                ResultSetMetaData rsmd = r.getMetaData();

                                                out1.println(html.form("modify","group_edit"));
                                                out1.println(html.table("cyan"));

                                                // Column 1 is shown read-only, and its value travels
                                                // in the hidden oldgid field so modify updates that
                                                // same row.
                                                out1.println("<tr><td>"+rsmd.getColumnName(1)+"</td>");
                                                out1.println("<td>"+edit_sysadd.escapeHtml(gid)+"</td></tr>");
                                                out1.println("<td><input type=hidden name=\"query\" value=\"modify\" >");
                                                out1.println("<td><input type=hidden name=\"oldgid\" value=\""+edit_sysadd.escapeHtml(gid)+"\"");
                                                // Starts at column 2 because column 1 is the key;
                                                // each remaining column becomes a text field named
                                                // after the column.
                                                for(int i=2;i<=rsmd.getColumnCount();i++)
                                                {
                                                        out1.println("<tr><td>"+rsmd.getColumnName(i)+"</td>");
                                                        out1.println("<td><input type=text size=35 name=\""+rsmd.getColumnName(i)+"\" value=\""+edit_sysadd.escapeHtml(r.getString(i))+"\"></td></tr>");

                                                }
                                                out1.println("</table>");
                                                out1.println(html.endform());
					}
					else if ( query.equals("modify") )
					{
						out1.println(query);
						String oldgid = req.getParameter("oldgid");
						// Only the group_info field from the edit form is read, so edits to any
						// other column in that form are not stored.
						String group_info = req.getParameter("group_info");
						PreparedStatement ps = myCom.prepareStatement("update grouptbl set group_info = ? where gid = ?");
						ps.setString(1, group_info);
						ps.setString(2, oldgid);
						ps.executeUpdate();
						out1.println("Group  "+edit_sysadd.escapeHtml(oldgid)+" has been sucessfully updated");
					}
					else if ( query.equals("delete") )
					{
						String gid = req.getParameter("gid");
						
                                                // Builds two forms: YES submits cascade_delete with
                                                // the gid, and NO submits query=browse to return to
                                                // the list.
                                                out1.println(html.form("cascade_delete","group_edit"));
                                                out1.println("<center>");
						out1.println("<h5>ARE YOU SURE YOU WANT TO DELETE THE GROUP :  "+edit_sysadd.escapeHtml(gid));
						out1.println("<BR><BR>DELETION OF THIS GROUP WILL LEAD TO CASCADE DELETION");
						out1.println("<BR>OF OTHER TABLES</h5>");
						out1.println("<input type=hidden name=\"query\" value=\"cascade_delete\">");
						out1.println("<input type=hidden name=\"gid\" value=\""+edit_sysadd.escapeHtml(gid)+"\">");
						out1.println("<br><br><br><INPUT type=\"submit\" value=\"YES\" name=\"option\">");
						out1.println("</form>");

						out1.println(html.form("cascade_delete","group_edit"));
						out1.println("<INPUT type=\"submit\" value=\"NO\" name=\"option\">");
						out1.println("<input type=hidden name=\"query\" value=\"browse\"");
						out1.println("</form>");
					}
					else if ( query.equals("cascade_delete") )
					{
						out1.println("<h4>The group has been successfully deleted</h4>");
						String gid = req.getParameter("gid");
						// The gid is spliced into the DROP TABLE text, so only letters, digits and
						// underscores are accepted; anything else raises an SQLException that the
						// catch block reports.
						if (!isIdentifier(gid))
						{
							throw new SQLException("Invalid group id");
						}
						// Drops the table named after the group, then removes the group's rows
						// from usergid, grouptbl and rollperms in that order.
						st.executeUpdate("drop table "+gid);
						PreparedStatement ps = myCom.prepareStatement("delete from usergid where gid = ?");
						ps.setString(1, gid);
						ps.executeUpdate();
						ps = myCom.prepareStatement("delete from grouptbl where gid = ?");
						ps.setString(1, gid);
						ps.executeUpdate();
						ps = myCom.prepareStatement("delete from rollperms where gid = ?");
						ps.setString(1, gid);
						ps.executeUpdate();
					}
			}
			else
			{
					out1.println("Could not Authenticate. Please Login");
			}
			out1.println("</table></td></tr></table>");
			out1.println(html.fotter());
		} 
		catch(SQLException sex)
		{
			// Prints the exception text and "error"; the closing table markup and footer are
			// skipped on this path.
			out1.println(sex);
			out1.println("error");
		}
		finally
		{
			// Runs on success and on SQLException, so the borrowed connection goes back to the
			// pool either way.
			poolManager.freeConnection("CAS", myCom);
		}
	}
	/**
	*  Handles the HTTP POST method
	*/
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		// Lets the POST forms and the GET links share one handler.
		doGet(req,res);
	}

	public void destroy()
	{
		// Releases the pool when the container unloads the servlet.
		poolManager.release();
		super.destroy();
	}

	/**
	 * Returns true only for a non-empty string made entirely of letters, digits or underscores,
	 * for example "grp_1" is accepted while "a;b" and "" are rejected; Character.isLetterOrDigit
	 * also accepts non-ASCII letters and digits.
	 */
	private static boolean isIdentifier(String s)
	{
		if (s == null || s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_'))
				return false;
		}
		return true;
	}
}
