/*
 * Servlet that inserts a new user into CAS.user and enrolls that user in one group, on behalf of a
 * session user who manages the group. The column lists come from database metadata at request
 * time. The request must therefore carry one parameter per user column, named after the column,
 * plus gid.column parameters for the group's table and a plain uuid parameter. doGet checks the
 * session username, the gid parameter and a rollperms row. It then runs the user insert and
 * addToGroup in one transaction that is committed only after both succeed. bindValues converts the
 * string parameters to each column's JDBC type, and findTable maps a group id to its table name.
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class adddata extends HttpServlet
{	
	private CASConfig casconfig;
	PoolManager poolManager;

	public void init( ServletConfig config ) throws ServletException
	{
        	super.init( config );
		poolManager=poolManager.getInstance();
		casconfig=new CASConfig();
	}

   public void doGet( HttpServletRequest req, HttpServletResponse resp )throws java.io.IOException, ServletException
   {
	PrintWriter out	= resp.getWriter();
	Connection con = null;
	try
	{
		con = poolManager.getConnection("CAS");
		DatabaseMetaData metadata;
		metadata = con.getMetaData();
		Statement stmt=con.createStatement();
		// true creates a session when none exists. The username read from it is stored back
		// unchanged, and gid is recorded alongside it.
		HttpSession session = req.getSession( true );
		Statement stmdata = con.createStatement();
		String uuid,gid;
		// uuid holds the session username, and isSysaddOf matches that value against sysaddid.
		uuid=(String)session.getValue("username");
		gid=req.getParameter("gid");
		HTMLG lhtmlg=new HTMLG(gid);
        	session.putValue("username",uuid);
		session.putValue("gid",gid);
		resp.setContentType( "text/html" );

               if ( uuid == null) 
			out.println("Could not Authenticate. Please Login");
		
		else  if (gid == null) 
		{
			out.println("<table  nosave>");
			out.println("<tr><td><table bgcolor=lightblue><tr><td width=40% height=400>"+lhtmlg.sideFrame()+"</td></tr></table></td><td>");
			out.println("</table>");
			out.flush();
			out.println("no gid selected please select a group to work on ");
		}
		else if (!isSysaddOf(con, uuid, gid))
			out.println("You are not a sysadd of group " + edit_sysadd.escapeHtml(gid));
		else
		{
			ResultSet rs;
			ResultSetMetaData rsmetadata;
			out.println(lhtmlg.head(" System Administration Add new User in Group "));
			out.println("<table  nosave>");
			out.println("<tr><td><table bgcolor=0fdfdf border=10><tr><td width=40% height=400>"+lhtmlg.sideFrame()+"</td></tr></table></td><td>");
			out.flush();
			// In the getColumns result, column 4 is the column name and column 5 its
			// java.sql.Types code. Rows come in ordinal position order.
			rs = metadata.getColumns( null, "CAS", "user", "%" );
			rsmetadata = rs.getMetaData();
			// the user's row and its group rows are written together or not at all
			con.setAutoCommit(false);
			String QUERY = "insert into CAS.user values(";
			List values = new ArrayList();
			List types = new ArrayList();
			// character and date/time columns are bound as text, everything else with its column type
			while( rs.next() )
			{
				String g= rs.getString(4);
				// One placeholder is added per column, in ordinal order, which must match the
				// table because the insert names no columns. Example: columns uuid and name give
				// insert into CAS.user values(?,? ), bound from the parameters uuid and name.
				QUERY+="?,";
				values.add(req.getParameter(g));
				types.add(Integer.valueOf(rs.getString(5)));
			}
			// Drops the trailing comma. If no columns were found, it drops the opening parenthesis
			// instead.
			QUERY=QUERY.substring(0,QUERY.length()-1);
			QUERY+=" )";
			PreparedStatement psuser = con.prepareStatement(QUERY);
			bindValues(psuser, values, types);
			int modrec= psuser.executeUpdate();
			psuser.close();
			out.println(modrec+" user inserted into user database ");
			// gid is passed twice: once as the prefix of the form field names and once as the
			// group whose table receives the row.
			addToGroup(con, metadata, req, gid, gid, out);
			con.commit();
			out.println(lhtmlg.endtabl());
		}
		out.println(lhtmlg.endform());
	}
	catch( Exception e )
	{
		// Any failure, a missing group table included, prints its stack trace into the page.
		e.printStackTrace(out);
		out.println("error");
	}
	finally
	{
		try
		{
			// The finally block also runs after a successful commit. There autocommit is still off
			// and the rollback has nothing left to undo. After an exception, the rollback discards
			// the user row and any group rows. Autocommit is restored before the connection
			// returns to the pool.
			if (con != null && !con.getAutoCommit())
			{
				con.rollback();
				con.setAutoCommit(true);
			}
		}
		catch( SQLException e ) {}
		poolManager.freeConnection("CAS", con);
	}
  }
  public void doPost( HttpServletRequest req, HttpServletResponse resp ) throws java.io.IOException, ServletException
  {
    doGet( req, resp );
  }

  // inserts the row of uuid into the table of group gidtoadd, each column from the field named
  // gid.column, and (uuid, gidtoadd) into usergid
  static void addToGroup( Connection con, DatabaseMetaData metadata, HttpServletRequest req, String gid, String gidtoadd, PrintWriter out ) throws SQLException
  {
	// An unknown group throws, and doGet then rolls back the user row it has already inserted.
	String table = findTable(metadata, gidtoadd);
	if (table == null)
		throw new SQLException("no such group table " + gidtoadd);
	ResultSet rs = metadata.getColumns( null, "CAS", table, "%" );
	String QUERY="insert into CAS."+table+" values(";
	List values = new ArrayList();
	List types = new ArrayList();
	while( rs.next() )
	{
		// Example: for gid g1 with columns uuid and score, values come from the parameters uuid
		// and g1.score. The comparison is case-sensitive, so a column reported as UUID would read
		// g1.UUID instead.
		String h= gid+"."+ rs.getString(4);
		QUERY+="?,";
		if(h.equals(gid+".uuid"))
		{
			values.add(req.getParameter("uuid"));
			// The uuid column is always bound as text, whatever its declared type.
			types.add(Integer.valueOf(Types.VARCHAR));
		}
		else
		{
			values.add(req.getParameter(h));
			types.add(Integer.valueOf(rs.getString(5)));
		}
	}

	QUERY=QUERY.substring(0,QUERY.length()-1);
	QUERY+=" )";
	PreparedStatement psgroup = con.prepareStatement(QUERY);
	bindValues(psgroup, values, types);
	int modrec= psgroup.executeUpdate();
	psgroup.close();
	out.println(modrec+" user added into group "+gidtoadd);
	PreparedStatement psusergid = con.prepareStatement("insert into CAS.usergid values(?, ?)");
	// String.valueOf turns a missing uuid parameter into the text null rather than SQL NULL.
	psusergid.setString(1, String.valueOf(req.getParameter("uuid")));
	psusergid.setString(2, gidtoadd);
	modrec= psusergid.executeUpdate();
	psusergid.close();
  }

  // whether sysadd sysaddid may manage group gid: a row of rollperms
  static boolean isSysaddOf( Connection con, String sysaddid, String gid ) throws SQLException
  {
	PreparedStatement ps = con.prepareStatement("select count(*) from rollperms where sysaddid = ? and gid = ?");
	ps.setString(1, sysaddid);
	ps.setString(2, gid);
	ResultSet rs = ps.executeQuery();
	// count(*) always yields one row, so next() needs no check. Any matching row grants
	// permission.
	rs.next();
	return rs.getInt(1) > 0;
  }

  /**
   * Returns the table name as the catalog reports it, or null when none matches. The name is used
   * as a search pattern, so the loop keeps only a case-insensitive exact match and skips tables
   * matched through pattern characters.
   */
  static String findTable( DatabaseMetaData metadata, String name ) throws SQLException
  {
	ResultSet tables = metadata.getTables( null, "CAS", name, null );
	try
	{
		while( tables.next() )
		{
			String t = tables.getString(3);
			if( t != null && t.equalsIgnoreCase(name) )
				return t;
		}
	}
	finally
	{
		// Closed on every path, including the early return of a match.
		tables.close();
	}
	return null;
  }

  /**
   * values and types are parallel lists of equal length. JDBC parameters are 1-based, hence i + 1.
   */
  static void bindValues( PreparedStatement ps, List values, List types ) throws SQLException
  {
	for( int i = 0; i < values.size(); i++ )
	{
		String v = (String) values.get(i);
		int type = ((Integer) types.get(i)).intValue();
		switch (type)
		{
			case Types.CHAR :
			case Types.DATE :
			case Types.TIME :
			case Types.LONGVARCHAR :
			case Types.VARCHAR :
						// Text, date and time columns receive the raw string, so dates are parsed
						// by the driver or the database. A missing value becomes the text null.
						ps.setString(i + 1, String.valueOf(v));
						break;
			default:
						// Every other type receives SQL NULL for a missing parameter. Otherwise
						// the driver converts the string to the column's type code.
						if (v == null)
							ps.setNull(i + 1, type);
						else
							ps.setObject(i + 1, v, type);
		}
	}
  }

  public void destroy()
  {
        super.destroy();
  }
}
