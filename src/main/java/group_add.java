/*
 * Serves a page through which a root user creates a new group as a database table and records it
 * in grouptbl, in three steps selected by the "query" parameter. With no query it shows a form
 * asking for GID, information and number of fields; "new" checks that the GID is not yet in
 * grouptbl and then renders one input row per field through newform; "enterred" validates the
 * submitted names, types and lengths, builds and runs a CREATE TABLE statement, then inserts the
 * GID and information into grouptbl. Each request borrows a "CAS" connection from the shared pool
 * and returns it in finally.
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
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class group_add extends HttpServlet {

    private String roleperms; //Role Permissions
    private HTML h; //HTML Class
    private CASConfig casconfig;
    PoolManager poolManager;
    
    /**
     * Runs once per servlet instance, so the pool manager, config and HTML helper set here are
     * shared by all requests.
     */
    public void init(ServletConfig config) throws ServletException {
		
		super.init(config);
		poolManager=PoolManager.getInstance();
		casconfig = new CASConfig();
		h=new HTML();
	}

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        java.io.PrintWriter out = response.getWriter();
    Connection con=null;
    try {

       con=poolManager.getConnection("CAS");
	    Statement m_Statement = null;
	    ResultSet rs;
	// Passing false means no session is created, so a visitor without one gets null here and fails
	// the check below.
	HttpSession session = request.getSession(false);

	  m_Statement = con.createStatement();
      response.setContentType("text/html");   
     out.println(h.head("System Administration : Add new group"));
	    out.println("<script language=\"JavaScript\">");
		out.println("<!-- Hide"); 
		out.println(""); 
		out.println("function verify(form) { return true; }"); 
		out.println("function check() {");
		out.println("		return true;");
		out.println("}");
		out.println("// -->"); 
		out.println("</script>");
		out.println("</head>");
			 out.println("<table nosave>");
	out.println("<tr><td><table bgcolor=ofdfdf boundry=10><tr><td width=40% height=400>"+
	  h.sideFrame()+"</td></tr></table></td><td>");
	// Flushing commits the header and side frame, so they are already sent if a later step throws
	// and the catch appends its message.
	out.flush();

    String username=session==null ? null : (String)session.getValue("username");
    String who=session==null ? null : (String)session.getValue("who");
    String query=request.getParameter("query");
    
    // Only a logged-in session whose "who" value is exactly "root" may use any step.
    if((username!=null)&&("root".equals(who))){

	    out.println("<table bgcolor=\"8abfff\" border=10 cellpadding=20><tr><td width=60% height=400 cellpadding=20>");
	if(query!=null&&query.equals("new")){
		String gid = request.getParameter("gid");
		String group_info=request.getParameter("group_info");

	    PreparedStatement check = con.prepareStatement("select gid from grouptbl where gid=?");
	    check.setString(1, gid);
        
	    rs = check.executeQuery();
	    
	    // Any returned row means the GID is already listed in grouptbl.
	    int t = 0;
	    while(rs.next())
			t++;
	    if(t!=0){
	    	out.println("<font size=6 color=black><i><center> A table with name as the enterred GID already exists in the Database ! Try deleting it first. </center></i></font><br>");
		} //if
		else{
				// The count is passed on unparsed; a non-numeric value throws inside newform's
				// loop and is reported by the catch below.
				String q1= request.getParameter("fields");
				if (q1 == null) 
				{
				    // Missing the fields parameter
				    out.println("Number of fields was not specified. Please go back and fill the form once again.");
				} 
				else 
				{        
				newform(out,q1,gid,group_info);    
				}
		} //end else
	}//if query=new
	else if(query!=null&&query.equals("enterred")){

		String tablename=request.getParameter("table_name");
		String group_info=request.getParameter("group_info");
		// Characters the database reports as legal in names are accepted in addition to letters,
		// digits and underscore.
		String extraNameChars = con.getMetaData().getExtraNameCharacters();
		if (!isIdentifier(tablename, extraNameChars))
			throw new IllegalArgumentException("Invalid table name: " + tablename);
		// The table name is concatenated into SQL, so the isIdentifier check above is what limits
		// it to name characters.
		String cre_query = "create table " + tablename + "(";

		// A missing "fields" parameter throws here and the catch reports it.
		String q1=request.getParameter("fields").trim(); 
		int fields=Integer.parseInt(q1);          //Fields number
   
		// Example with fields=2: name/varchar/blank/not_null and age/int/3/null give "create table
		// t(name varchar(20) not null ,age int(3))".
		for(int i=1;i<=fields;i++){ //For each column a line entry in Table

	
		String field=request.getParameter("field" + i);
   		String type=request.getParameter("type" + i);
		String length=request.getParameter("field" + i + "_length");
		String null_=request.getParameter("null" + i);

		if (!isIdentifier(field, extraNameChars))
			throw new IllegalArgumentException("Invalid field name: " + field);
		if (!isColumnType(type))
			throw new IllegalArgumentException("Invalid field type: " + type);
	
		// Only these four types take a length in parentheses; date, time and timestamp are written
		// bare.
		if(type.equals("int") || type.equals("float") || type.equals("char") || type.equals("varchar"))
		{
			if(length==null || length.equals(""))length="20";
			// Digits only, so nothing but a number reaches the SQL through the length.
			if (!length.matches("\\d+"))
				throw new IllegalArgumentException("Invalid field length: " + length);
			// The first column gets no leading comma; every later one is prefixed with one.
			if(i==1)
				cre_query=cre_query + field + " " + type + "(" + length + ")";//No need for a comma in 1st column
            else
				cre_query=cre_query + "," + field + " " + type + "(" + length + ")";
		}//if int, float, char, varchar
	
		else
		{
			if(i==1)
					cre_query=cre_query + field + " " + type;
			else
					cre_query=cre_query + "," + field + " " + type;
        
		}//else
	
		// Any value other than "not_null" adds no constraint; a missing value throws and is caught
		// below.
		if(null_.equals("not_null"))
			cre_query=cre_query + " not null ";

	} //for

	cre_query=cre_query + ")";

	m_Statement.executeUpdate(cre_query);	
 				
	// Values go in column order: the table name as GID, then the group information.
	PreparedStatement insert = con.prepareStatement("insert into grouptbl values(? , ?)");
	insert.setString(1, tablename);
	insert.setString(2, group_info);
  	insert.executeUpdate();
		
	out.println("<font size=6 color=black><b><center> Successful Creation !</center></b></font><br>");
	out.println("<font size=5 color=blue><i><center>Changes to the database have been successfully made and the new group has been created. Click on the sidebar to continue.</center></i></font>");

	}//query=enterred
	else{
	out.println("<body>");
	
	out.println("<form onSubmit=\"");

	// Posts back to this servlet; the hidden query=new below moves the next request to the GID
	// check.
	out.println("return verify(this);\" action=\"" + "group_add" + "\" method=\"post\">");

	out.println(h.table("lightblue"));
	out.println(h.tblrow(h.tblcol("GID") + h.tblcol("<input type=text size=20 name=gid>")));
	out.println(h.tblrow(h.tblcol("Group Information") + h.tblcol("<input  type=text size=50 name=group_info >")));
	out.println(h.tblrow(h.tblcol("No. of Fields") + h.tblcol("<input type=text size=20 name=fields>")));
	out.println("<td><input type=hidden name=query value=new>");
	out.println(h.endtabl());
	out.println(h.endform());

	
		}//else


	}
	else{
	out.println("Could not Authenticate. Please Login");}
    out.println("</table></td></tr></table>");

	out.println(h.fotter());
    }catch(Exception ex) {

        // The exception text is escaped before being written into the HTML page.
        out.println( edit_sysadd.escapeHtml(ex + ex.getMessage())  );
        out.println("Error");
    } finally {
        // Runs on every path, so the borrowed connection goes back to the pool even after an
        // error.
        poolManager.freeConnection("CAS",con);
    }
        

    }

/**
 * Renders one row per requested field and carries the GID, information and count forward in hidden
 * inputs for the "enterred" step.
 */
public void newform(PrintWriter out,String q1,String table_name,String group_info){


		out.println("<body bgcolor=\"0022ff\">");
		out.println("<form onSubmit=\"");
 	 	out.println("return check();\" name=addgroup action=\"" + "group_add" + "\" method=\"post\">");

		out.println("<center><table cellpadding=3 border=5 bgcolor=\"D3DCE3\">");

		out.println("<font size=5 color=black><b><tr><td> Field Number </td><td> Field Name </td><td> Field Type </td><td>Field Length (Default = 20)</td><td> Not Null </td></b></font>");
		
		 			
		// The count is re-parsed on each pass; a non-numeric or blank count throws
		// NumberFormatException to the caller.
		for(int i=1; i<=Integer.parseInt(q1.trim()); i++)
		{
			
			out.println("<tr><td><font color=black size=4><b>Field number " + i + "</b></font></td>");

				// The names field{i}, type{i}, field{i}_length and null{i} are the exact
				// parameters doGet reads when building the table.
				out.println("\t  <td bgcolor=white><input type=text name=\"field" + i + "\" value=\"\" size=20></td>");

				out.println("    <td><select name=\"type" + i + "\"><optgroup>");
				printOptions(out);
				out.println("</optgroup></select></td>");

				out.println("\t  <td bgcolor=white><input type=text name=\"field" + i + "_length\" value=\"\" size=10></td>");
				out.println("\t  <td><select name=\"null" + i + "\"><optgroup>");
				out.println("\t\t\t<option selected value='not_null'> Not Null </option>");
				out.println("\t\t\t<option value='null'> Null </option></optgroup></select></td></tr>");
	
		}

		
	out.println("</table></center><br><br><center><input type=submit value=\" Enter \" value=fielddata>");
	out.println("<input type=reset value=\"  Clear  \" size=10></center>");
	out.println("<input type=hidden name=query value=enterred>");
	// Escaping keeps quotes in the user's values from breaking out of the value attribute.
	out.println("<input type=hidden name=fields value=\"" + edit_sysadd.escapeHtml(q1) + "\">");
	out.println("<input type=hidden name=table_name value=\"" + edit_sysadd.escapeHtml(table_name) + "\">");
	out.println("<input type=hidden name=group_info value=\"" + edit_sysadd.escapeHtml(group_info) + "\"></form>");
	out.println("</body></html>");
}//newform

/**
 * The option values are the same seven types isColumnType accepts.
 */
public void printOptions(PrintWriter out)
{
	
	out.println("<option selected value='varchar'> Varchar </option>");
	out.println("<option value='int'> Int(eger) </option>");
	out.println("<option value='float'> Float </option>");
	out.println("<option value='date'> Date </option>");
        out.println("<option value='time'> Time </option>");
        out.println("<option value='timestamp'> Timestamp </option>");
	out.println("<option value='char'> Char </option>");
}//printOptions

/**
 * Accepts a non-empty name made only of letters, digits, underscore or characters in
 * extraNameChars; for example "my-tab" fails unless '-' is among the extra characters.
 */
private static boolean isIdentifier(String name, String extraNameChars) {
	if (name == null || name.length() == 0)
		return false;
	for (int i = 0; i < name.length(); i++) {
		char c = name.charAt(i);
		if (!Character.isLetterOrDigit(c) && c != '_'
				&& (extraNameChars == null || extraNameChars.indexOf(c) < 0))
			return false;
	}
	return true;
}

/**
 * A null type throws NullPointerException here rather than returning false.
 */
private static boolean isColumnType(String type) {
	return type.equals("varchar") || type.equals("int") || type.equals("float")
			|| type.equals("date") || type.equals("time") || type.equals("timestamp")
			|| type.equals("char");
}

public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        
       // Form submissions use POST, so both methods share one handler.
       doGet(request, response);
      
    }

public void destroy() {
		 // Releases the pooled connections when the container removes the servlet.
		 poolManager.release();
		super.destroy();
    }

}
