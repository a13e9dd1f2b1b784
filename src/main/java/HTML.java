/**
 * Builds pieces of HTML as strings for servlet pages, and each method returns its markup for the
 * caller to join. A page is assembled in order: head opens the document and body, then come the
 * menus from sideFrame or sideFrameMain, tables built from table, tblrow and tblcol, and forms
 * opened by form and closed by endform, and fotter closes the body and document. The caller must
 * pair each opening piece with its closing one. The only state is the static casconfig field,
 * which each constructor call replaces, so all instances share the one created last.
 */
public class HTML
{
        private static CASConfig casconfig;
    public String head(String text)
    {
        // head leaves BODY open, so the page must end with fotter. The capacity of 300 only sizes
        // the buffer at first, and longer titles still fit.
        StringBuffer temp = new StringBuffer(300);
        temp.append("<HTML><HEAD><TITLE>\n");
        temp.append(text);
        temp.append("</TITLE></HEAD><BODY BGCOLOR=white>\n");
        return temp.toString();
    }

    public String sideFrame()
    {
        // Builds the root administrator menu. Several links choose their action through the query
        // parameter, for example query=new or query=browse on rootsysadd. The table is closed
        // before returning, so it can go straight into a page cell.
        StringBuffer query=new StringBuffer(500);
        query.append("<table cellpadding=3>");
        query.append("<tr><td><center><font size=7 type=helvetica color=\"ff7f00\"><b>Options</b></font></center></td></tr>");
        query.append("<tr><td><font size=5 type=times color=f87700><b>Root Functions</b></font></td></tr>");
        query.append("<tr><td><a href=/servlets/rootsysadd?query=new>Add new root</a></tr>\n");
        query.append("<tr><td><a href=/servlets/rootsysadd?query=browse>Browse all roots</a></tr>\n");
        query.append("<tr><td><a href=/servlets/rootsysadd?query=chpasswd>Change your password</a></td></tr>\n");
        query.append("<tr><td></td></tr>");
        query.append("<tr><td><font size=5 type=times color=f87700><b>Sysadd Functions</b></font></td></tr>");
        query.append("<tr><td><a href=/servlets/newsysadd>Add new Sysadd</a>");
         query.append("<tr><td><a href=/servlets/searchsys>Select sysadds</a></tr>\n");
        query.append("<tr><td><a href=/servlets/edit_sysadd?query=search>Browse all sysadds perms </a></tr>\n");
        query.append("<tr><td><a href=/servlets/edit_sysadd?query=add>Assign Role</a></td></tr>\n");
        query.append("<tr><td><a href=/servlets/delsysadd>Delete Sysadd</a>");
        query.append("<tr><td></td></tr>");
        query.append("<tr><td><font size=5 type=times color=f87700><b>User Functions</b></td></tr>");
        query.append("<tr><td><a href=/servlets/rootdeluser>Delete  user</a></td></tr>\n");
        query.append("<tr><td><a href=/servlets/delolduser>Delete from olduser</a></tr></tr>");
       query.append("<tr><td></td></tr>");
       query.append("<tr><td><font size=5 type=times color=f87700><b>Other Functions</b></font></td></tr>");
     query.append("<tr><td><a href=/servlets/group_add?query=add>Add new Group</a></td></tr>\n");
      query.append("<tr><td><a href=/servlets/group_edit?query=browse>Edit groups</a></td></tr>\n");
        query.append("<tr><td><a href=/servlets/modapp>Applications</a></td></tr>\n");
              query.append("<tr><td><a href=/servlets/modapp?query=see>View Applications</a></td></tr>\n");
          query.append("<tr><td><a href=/servlets/rootlogout>Log Out </a></td></tr>\n");
        query.append("</table>");
        return query.toString();
    }
     public String sideFrameMain()
    {
        // Builds the public menu: an outer bordered table holds the inner link table, and both are
        // closed before returning. These links are relative page names, unlike the /servlets paths
        // in sideFrame.
        StringBuffer query=new StringBuffer();
       query.append("<table bgcolor=\"0fdfdf\" border=10><tr><td width=40% height=400>\n");
      query.append("<table cellpadding=3>\n");
      query.append("<tr><td><center><font size=7 type=helvetica color=\"ff7f00\"><b>Options</b></font></center>");
       query.append("</td></tr>\n");
       query.append("<tr><td><a href=mainpage.shtml>Home</a></td></tr>\n");
       query.append("<tr><td><a href=authentication_insecure.shtml>Log in as User (low security)</a></td></tr>\n");
       query.append("<tr><td><a href=authentication_secure.shtml>Log in as User (high security)</a></td></tr>\n");
       query.append("<tr><td><a href=changepasswd.html>Change Your Password</a></td></tr>\n");
      query.append("<tr><td><a href=sysad.shtml>Log in as Administrator</a></td></tr>\n");
      query.append("<tr><td><a href=root.shtml>Log in as Super-User</a></td></tr>\n");
          query.append("<tr><td><a href=logout.html>Log Out</a></td></tr>\n");
      query.append("</table>\n");
       query.append("</td></tr></table>\n");
        return query.toString();
    }
    public String errorpage(){
      // Returns a whole document with its own html and body tags, so it is sent in place of head
      // and fotter, not between them.
      StringBuffer bf=new StringBuffer(500);
        bf.append("<html><title>Error while logging in</title>\n");
        bf.append("<body bgcolor=white text=black>\n");
        bf.append("<center><font size=9 type=garamound><u><b>Error Logging in !</b></u>\n");
        bf.append("</font></center><br><br>\n");
        bf.append("<center><font size=5 type=times color=0000ff><i>The password that you enterred was not correct.<p>\n");
        bf.append("Please use the back button on your browser to return to the previous page and log in once again.</i></font></center>");
        bf.append("</body></html>\n");
        return bf.toString();
    }
    public String form(String form_name,String action)
    {
      // The form tag stays open and posts to action, so endform must follow the fields to add the
      // submit button and close it.
      StringBuffer bf=new StringBuffer();
      bf.append("<form action=");
      bf.append(action);
      bf.append(" method=post>");
      return bf.toString();
    }
     public String table(String color)
    {
      StringBuffer bf=new StringBuffer();
      bf.append("<table bgcolor=");
      bf.append(color);
      bf.append(" border=4>");
      return bf.toString();
    }
    public String tblcol(String name)
    {
     StringBuffer bf= new StringBuffer();
     // tblrow wraps joined cells: tblrow(tblcol("a")+tblcol("b")) gives
     // <tr><td>a</td><td>b</td></tr>.
     bf.append("<td>");
     bf.append(name);
     bf.append("</td>");
     return bf.toString();
    }
 public String tblrow(String name)
    {
        StringBuffer bf= new StringBuffer();
        bf.append("<tr>");
        bf.append(name);
        bf.append("</tr>");
        return bf.toString();
    }
    public String endform()
    {
        // The submit button goes inside the form, just before the closing tag.
        return "<input type=submit>\n</form>";

    }
      public String endtabl()
    {
        return "</table>";

    }

    public String fotter()
    {
        StringBuffer temp = new StringBuffer(200);
        temp.append("</BODY></HTML>");
        return temp.toString();
    }
  public HTML(){
    // This assigns the static field, so each new HTML replaces the configuration seen by every
    // instance.
    casconfig = new CASConfig();
  }
}
