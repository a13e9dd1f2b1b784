/*
 * One servlet serves both steps of the edit: query=modify renders the form, query=alter applies
 * it, and any other query yields just the frame. Both steps cover two tables, user with bare field
 * names and the group table from adddata.findTable with fields prefixed by the gid and a dot, so
 * one form can carry columns of the same name from both. fields takes its column list from a
 * select's result metadata and update from database metadata, and the two are tied only by column
 * names. An unknown group table throws before either step, and the exception text is printed
 * instead.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * searchresult's edit link (query=modify, gid, uuid): a form with the user's row of user and of
 * the group's table; query=alter writes the changes.
 */
public class 	del extends		HttpServlet
{
	PoolManager poolManager ;
	public void init(ServletConfig config) throws ServletException
	{
			super.init(config);
			poolManager = PoolManager.getInstance();
	}

	public  void doGet(HttpServletRequest request,
					   HttpServletResponse response) throws IOException,
					   ServletException
	{
		PrintWriter out =  response.getWriter();
		try
			{
				Connection con = poolManager.getConnection("CAS");
				String query = request.getParameter("query");
				String uuid = request.getParameter("uuid");
				String gid = request.getParameter("gid");
				// getSession(true) gives a request without a session a new empty one, so
				// login_uname is null and the error page is shown.
				HttpSession session = request.getSession(true);
			 response.setContentType("text/html");
			String login_uname = 	(String)session.getValue("username");
			String who		   = 	(String)session.getValue("who");

			HTMLG h = new HTMLG(gid);
			if (login_uname != null &&  "root".equals(who))
			{
				out.println("<html> <head> <title> modify user data </title> </head> ");
				out.println("<body> ");
				out.println("<table  nosave>");
				out.println("<tr><td><table bgcolor=lightblue><tr><td width=40% height=400>" + h.sideFrame() + "</td></tr></table></td><td>");
				// The lookup runs before the query is dispatched, so a group without a table fails
				// even when no query is given.
				String table = adddata.findTable(con.getMetaData(), gid);
				if (table == null)
					throw new SQLException("no such group table " + gid);

				if (query != null &&  query.equals("modify"))
				{
					out.println(h.form("modify","del"));
					out.println(h.table("lightblue"));
					fields(out, h, con, "user", "", uuid);
					fields(out, h, con, table, gid + ".", uuid);
					out.println(h.endtabl());
					out.println("<input type=hidden name=query value=alter>");
					out.println("<input type=hidden name=gid value=" + gid + ">");
					out.println("<input type=hidden name=uuid value=" + uuid + ">");
					out.println(h.endform());
				}
				else if (query != null &&  query.equals("alter"))
				{
					update(con, request, "user", "", uuid);
					update(con, request, table, gid + ".", uuid);
					out.println("Sucessfully modified");
				}

				out.println("</table></body> </html>");
			 }
		   else	out.println(h.errorpage());
			poolManager.freeConnection("CAS", con);
		}
		catch (Exception e)
		{
			out.println(e);
			out.println("error");
		}
	}

	// a row for each column of table but uuid: a field named prefix+column with the uuid's value
	private void fields(PrintWriter out, HTMLG h, Connection con, String table, String prefix, String uuid) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("select * from CAS." + table + " where uuid = ?");
		ps.setString(1, uuid);
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData meta = rs.getMetaData();
		// When the uuid has no row the loop still emits one empty field per column, so the form
		// shows the table's layout with blank values.
		boolean found = rs.next();
		for (int i = 1; i <= meta.getColumnCount(); i++)
		{
			String value = found && rs.getString(i) != null ? rs.getString(i) : "";
			if (!meta.getColumnName(i).equals("uuid"))
				out.println(h.tblrow(h.tblcol(meta.getColumnName(i)) +
					h.tblcol("<input type=text size=30 name='" + prefix + meta.getColumnName(i) + "' value='" + value + "'>")));
		}
		ps.close();
	}

	// sets each column of table but uuid, in the uuid's row, to the field named prefix+column
	private void update(Connection con, HttpServletRequest request, String table, String prefix, String uuid) throws SQLException
	{
		// In the getColumns result, column 4 is the column name and column 5 its java.sql.Types
		// code; the code travels with each value to adddata.bindValues.
		ResultSet rs = con.getMetaData().getColumns(null, "CAS", table, "%");
		String QUERY = "update CAS." + table + " set ";
		List values = new ArrayList();
		List types = new ArrayList();
		while (rs.next())
		{
			if (!rs.getString(4).equals("uuid"))
			{
				QUERY += rs.getString(4) + " = ?,";
				// A field missing from the request gives that column a null parameter, so the form
				// must carry every non-uuid column.
				values.add(request.getParameter(prefix + rs.getString(4)));
				types.add(Integer.valueOf(rs.getString(5)));
			}
		}
		// uuid goes last, typed VARCHAR, because the where placeholder follows every set
		// placeholder.
		values.add(uuid);
		types.add(Integer.valueOf(Types.VARCHAR));
		// Cutting the last character drops the trailing comma: columns uuid, fname, email give
		// "update CAS.user set fname = ?,email = ? where uuid = ?".
		PreparedStatement ps = con.prepareStatement(QUERY.substring(0, QUERY.length() - 1) + " where uuid = ?");
		adddata.bindValues(ps, values, types);
		ps.executeUpdate();
		ps.close();
	}

	public  void doPost(HttpServletRequest request,HttpServletResponse response)
												throws IOException, ServletException
	{
		doGet(request,response);
	}
}
