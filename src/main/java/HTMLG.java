    /**
     * Builds HTML pieces as strings for the pages of a group administrator. The constructor
     * URL-encodes gid once and stores it, and sideFrame appends it after each gid= in its
     * user-management links, so each linked servlet knows which group is being managed. As in
     * HTML, head opens the page and fotter closes it. Tables, rows, cells and forms come from
     * paired opening and closing methods. The add method supplies headings, rules and plain text,
     * each with an optional line break. Each construction replaces the static casconfig field.
     */
    public class HTMLG
    {
	public final static int NORMAL = 0;
	public final static int HEADING = 1;
	public final static int LINE = 2;
        private static CASConfig casconfig;
        public String gid;
	public HTMLG(String gid)
	{
	    // This assigns the static field shared by all instances. For example, a gid of "a b&c" is
	    // stored as "a+b%26c", so the & cannot start a new query parameter. A null gid first
	    // becomes the text "null" through String.valueOf and is then encoded.
	    casconfig = new CASConfig();
            // the side frame's links carry it as a query value
            this.gid = java.net.URLEncoder.encode(String.valueOf(gid), java.nio.charset.StandardCharsets.UTF_8);
	}
	public String head(String text)
	{
	    StringBuffer temp = new StringBuffer(300);
	    temp.append("<HTML><HEAD><TITLE>\n");
	    temp.append(text);
	    temp.append("</TITLE></HEAD><BODY BGCOLOR=white>\n");
	    return temp.toString();
	}
	public String sideFrame()
        {
	    // Each user-management link ends with gid= and the stored value. The search servlet is
	    // linked twice, and query=del or query=modify comes first, joined to gid by &. The two
	    // Return links, Home and Log Out, carry no gid.
	    StringBuffer temp = new StringBuffer(500);
	    temp.append("<table cellpadding=3>");
            temp.append("<tr><td><font type=times size=6 color=red>User Management</font></tr>\n");
            temp.append("<tr><td><a href=/servlets/adduser?gid=");
            temp.append(gid);
            temp.append(">Add User </a></tr>\n");
            temp.append("<tr><td><a href=/servlets/addutog?gid=");
            temp.append(gid);
            temp.append(">Add User to grp </a></tr>\n");
            temp.append("<tr><td><a href=/servlets/search?query=del&gid=");
            temp.append(gid);
            temp.append(">Delete user</a></tr>\n");
            temp.append("<tr><td><a href=/servlets/search?query=modify&gid=");
            temp.append(gid);
            temp.append(">Modify user data </a></td></tr>\n");
            temp.append("<tr><td><a href=/servlets/addaccount?gid=");
            temp.append(gid);
            temp.append(">Create Account </a></td></tr>\n");
            temp.append("<tr><td><a href=/servlets/delaccount?gid=");
            temp.append(gid);
            temp.append(">Delete Account </a></td></tr>\n");
            temp.append("<tr><td><a href=/servlets/pswdch?gid=");
            temp.append(gid);
            temp.append(">Change Password</a></td></tr>\n");
            temp.append("<tr><td><a href=/servlets/olduser?gid=");
            temp.append(gid);
            temp.append(">Browse old users</a></td></tr>\n");
            temp.append("<tr><td><a href=/servlets/chgrp?gid=");
            temp.append(gid);
            temp.append(">Change Group</a></td></tr>\n");
            temp.append("<tr><td><font type=times size=6 color=red>Return</font></tr>\n");
            temp.append("<tr><td><a href=/mainpage.shtml>Home</a></tr>\n");
            temp.append("<tr><td><a href=/servlets/syslogout>Log Out</a></tr>\n");
	    temp.append("</table>");
	    return temp.toString();
        }
         public String sideFrame2()
        {
	    // This shorter menu chooses the account action only through query (add, del, lock or
	    // unlock), and its links carry no gid.
	    StringBuffer temp = new StringBuffer(500);
	    temp.append("<table>");
            temp.append("<tr><td>User Management </tr>\n");
            temp.append("<tr><td><a href=/servlets/account_management?query=add> Add new account </a></tr>\n");
          temp.append("<tr><td><a href=/servlets/account_management?query=del> Delete an account </a></tr>\n");
          temp.append("<tr><td><a href=/servlets/account_management?query=lock> Lock an account </a></tr>\n");
            temp.append("<tr><td><a href=/servlets/account_management?query=unlock> Unlock an account </a></td></tr>\n");
	    temp.append("</table>");
	    return temp.toString();
	}
	public String errorpage()
	{
	    // Returns a whole document, sent in place of head and fotter.
	    StringBuffer temp = new StringBuffer(500);
            temp.append("<html><title>Error while logging in</title>\n");
            temp.append("<body bgcolor=white text=black>\n");
            temp.append("<center><font size=9 type=garamound><u><b>Error Logging in !</b></u>\n");
            temp.append("</font></center><br><br>\n");
            temp.append("<center><font size=5 type=times color=0000ff><i>The password that you enterred was not correct.<p>\n");
            temp.append("Please use the back button on your browser to return to the previous page and log in once again.</i></font></center>");
            temp.append("</body></html>\n");
            return temp.toString();
	}
        public String form(String form_name, String action)
        {
	    StringBuffer temp = new StringBuffer();
            // The form stays open, and endform adds the submit button and closes it.
            temp.append("<form action=");
            temp.append(action);
            temp.append(" method=post>");
            return temp.toString();
	}
	public String table(String color)
	{
	    // Unlike HTML.table, this writes no border attribute, and endtabl must close the table.
	    StringBuffer temp = new StringBuffer();
            temp.append("<table bgcolor=");
            temp.append(color);
            temp.append(">");
            return temp.toString();
	}
        public String tblcol(String text)
	{
	    // Cells are wrapped by tblrow: tblrow(tblcol("x")) gives <tr><td>x</td></tr>.
	    StringBuffer temp = new StringBuffer();
	    temp.append("<td>");
	    temp.append(text);
	    temp.append("</td>");
	    return temp.toString();
        }
	public String tblrow(String text)
	{
	    StringBuffer temp = new StringBuffer();
	    temp.append("<tr>");
	    temp.append(text);
	    temp.append("</tr>");
	    return temp.toString();
	}

	public String endform()
        {
            return "<input type=submit>\n</form>";
        }
	public String endtabl()
	{
	    return "</table>";
	}
	public String add(int format, String text, boolean breakAfter)
	{
	    StringBuffer temp = new StringBuffer(200);
	    // NORMAL copies text, HEADING wraps it in H1, and LINE writes a horizontal rule and
	    // ignores text. Any other value appends nothing, leaving only the optional break. For
	    // example, add(HEADING, "Users", true) returns <H1>Users</H1><BR>, and add(LINE, "x",
	    // false) returns <HR>.
	    switch(format)
	    {
	    case NORMAL:
		temp.append(text);
		break;
	    case HEADING:
		temp.append("<H1>");
		temp.append(text);
		temp.append("</H1>");
		break;
	    case LINE:
		temp.append("<HR>");
		break;
	    }
	    if( breakAfter )
		temp.append("<BR>");
	    return temp.toString();
	}
	public String fotter()
	{
	    // Closes the BODY and HTML tags opened by head.
	    StringBuffer temp = new StringBuffer(200);
	    temp.append("</BODY></HTML>");
	    return temp.toString();
	}
    }
