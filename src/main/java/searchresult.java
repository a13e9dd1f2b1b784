/*
 * Renders an HTML page listing user records joined with a per-group table named by the "gid"
 * parameter. Each request borrows a "CAS" connection from the pool and quotes gid as an SQL
 * identifier. It writes the page head and side frame, then picks one of three lookups by whether
 * the "uuid" and "username" parameters equal "%". Each lookup runs a count query before the row
 * query. When "query" is "del" or "modify", each row gets a delete or edit link. The connection
 * goes back to the pool in the finally block.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class searchresult extends HttpServlet {
  private CASConfig casconfig;
  /**
   * Obtained once in init and shared by every request this servlet handles, so it must not hold
   * per-request state.
   */
  PoolManager poolManager;
  public void init(ServletConfig  config)throws ServletException
    {
	super.init(config);
	poolManager = PoolManager.getInstance(); 
	casconfig=new CASConfig();
     }
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
      PrintWriter out=response.getWriter();
      int tmp=0;
      int i=0,flag=0;
      Connection connect=null;
      try{
	  // flag is reused inside the first two branches to record whether the count query found any
	  // row.
	  flag=1;
        connect=poolManager.getConnection("CAS");
	  Statement st = connect.createStatement();
	  String query=request.getParameter("query");
	  String uuid=request.getParameter("uuid");
          String gid=request.getParameter("gid");
          // A table name cannot be bound as a statement parameter, so gid is wrapped in the
          // driver's identifier quote string with any embedded quote doubled; with quote ` the gid
          // a`b becomes `a``b`, and a null gid stays null.
          String table=quoteIdentifier(connect,gid);
          // URL-encoded once for the edit links; a null gid stays null, so those links carry
          // gid=null.
          String gidParam=gid==null?null:URLEncoder.encode(gid,"UTF-8");
	  String user=request.getParameter("username");
	  // The logged-in user comes from the session, not from the request parameters;
	  // getSession(true) creates a session if none exists, in which case the value is null.
	  String login=(String)request.getSession(true).getValue("username");
	  
	  response.setContentType("text/html");
	  HTMLG h=new HTMLG(gid);
          out.println(h.head("Search Query result"));
	  out.println("<table  nosave>");
	  out.println("<tr><td><table bgcolor=ofdfdf border=10><tr><td width=40% height=400>"+h.sideFrame()+"</td></tr></table></td><td>");
	  // Flushed before any query runs, so the page frame reaches the client even if a later step
	  // throws and the catch prints the exception.
	  out.flush();
	  // Without a session user, none of the lookups run, but the closing tags at the end are still
	  // written.
	  if(login==null) out.println("Could not Authenticate. Please Login");
	  else if(!(uuid.equals("%"))&&user.equals("%")){
	      PreparedStatement countst=connect.prepareStatement("select count(*) from CAS."+table+" where uuid =?");
	      countst.setString(1,uuid);
	      ResultSet result= countst.executeQuery();
	      result.next();
	      // The count is compared as text, so only the exact string "0" selects the "No such user"
	      // message.
	      if(!(result.getString(1).equals("0"))){
		  // The same uuid is bound to both sides, which joins the user row with its row in the
		  // group table.
		  PreparedStatement userst=connect.prepareStatement("select * from CAS.user , CAS."+table+" where user.uuid =? and "+table+".uuid = ?");
		  userst.setString(1,uuid);
		  userst.setString(2,uuid);
		  result=userst.executeQuery();
		  flag=1;
	      }
	      else flag=0;
	      if(flag ==1){
	      ResultSetMetaData secondmeta=result.getMetaData();
	      out.println("<table nosave bgcolor=\"D3DCE3\">");
	      int numberofRow=1;
	      out.println("<tr>");
	      for(i=1;i<=secondmeta.getColumnCount();i++)
		{
		    out.print("<td><b>");
		    out.print(secondmeta.getColumnName(i));
		    out.println("</b></td>");
		}
	      // The extra header cell appears only for "del" or "modify", so the header matches the
	      // action cell each row gets.
	      if(query.equals("del")) out.println("<td><b>delete</b></td>");
	      else if(query.equals("modify")) out.println("<td><b>edit</b></td>");
	      out.println("</tr>");
	  
	      while(result.next()){
		  out.println("<tr>");
		  for(i=1;i<=secondmeta.getColumnCount();i++){
		      out.print("<td>");
		      out.print(edit_sysadd.escapeHtml(result.getString(i))+" \t");
		      out.print("</td>");
		  }
		  if(query.equals("del")){
		      // Delete links read the column labelled uuid, while edit links use column 1 of the
		      // joined row.
		      out.println("<td><a href=deluser?query=del&uuid="+URLEncoder.encode(result.getString("uuid"),"UTF-8")+">delete</a></td>");
		      out.print("</tr>");
		  }
		  else if(query.equals("modify")){
		      out.println("<td><a href=del?query=modify&gid="+gidParam+"&uuid="+URLEncoder.encode(result.getString(1),"UTF-8")+">edit</a></td>");
		      out.print("</tr>");
		  }
	      }
	      out.println("</table>");
	      }
	      else{
		 out.println("No such user");
 	      }
	  }
	  else if(uuid.equals("%")&&!(user.equals("%"))){
            // Lookup by login name: counts netaccess rows with that username whose uuid is also a
            // member of the gid group in usergid.
            PreparedStatement countst=connect.prepareStatement("select count(*) from CAS.netaccess , CAS.usergid   where  netaccess.uuid = usergid.uuid and username=? and usergid.gid=?");
	      countst.setString(1,user);
	      countst.setString(2,gid);
	      ResultSet result= countst.executeQuery();
	      result.next();
	      if(!(result.getString(1).equals("0"))){
                  PreparedStatement uuidst=connect.prepareStatement("select usergid.uuid  from CAS.usergid ,  CAS.netaccess  where username=? and usergid.uuid = netaccess.uuid "+" and gid=?");
		  uuidst.setString(1,user);
		  uuidst.setString(2,gid);
                  ResultSet uuidresult=uuidst.executeQuery();
                  // Only the first matching uuid is used; further matches for the same username
                  // are ignored.
                  uuidresult.next();
                  String tempuuid=uuidresult.getString(1);
		  PreparedStatement userst=connect.prepareStatement("select * from   CAS.user , CAS."+table+" where user.uuid=? and "+table+".uuid = ?");
		  userst.setString(1,tempuuid);
		  userst.setString(2,tempuuid);
		  result=userst.executeQuery();
		  flag=1;
	      }
	      else flag=0;
	      if(flag ==1){
	           ResultSetMetaData secondmeta=result.getMetaData();
		   out.println("<table nosave bgcolor=\"D3DCE3\">");
	           int numberofRow=1;
	           out.println("<tr>");
	           for(i=1;i<=secondmeta.getColumnCount();i++)
		   {
		       out.print("<td><b>");
		       out.print(secondmeta.getColumnName(i));
		       out.println("</b></td>");
		   }
	           if(query.equals("del")) out.println("<td><b>delete from group</b></td>");
	           else if(query.equals("modify")) out.println("<td><b>edit</b></td>");
	           out.println("</tr>");
	           while(result.next()){
		       out.println("<tr>");
		       for(i=1;i<=secondmeta.getColumnCount();i++){
		           out.print("<td>");
		           out.print(edit_sysadd.escapeHtml(result.getString(i))+" \t");
		           out.print("</td>");
	               }
		       if(query.equals("del")){
		           out.println("<td><a href=deluser?query=del&&uuid="+URLEncoder.encode(result.getString("uuid"),"UTF-8")+">delete </a></td>");
		           out.print("</tr>");
	               }
		       else if(query.equals("modify")){
		           out.println("<td><a href=del?query=modify&gid="+gidParam+"&uuid="+URLEncoder.encode(result.getString(1),"UTF-8")+">edit</a></td>");
		           out.print("</tr>");
		       }
		    }
		    out.println("</table>");
	      }
	      else{
	          out.println("<BR> No such user");
	      }

	  }
	  else if(uuid.equals("%")&&user.equals("%")){
	      // Both wildcards list the whole group table.
	      ResultSet countresult=st.executeQuery("select count(*)  from CAS."+table+"");
	      countresult.next();
	      String ss=countresult.getString(1);
	      if(!((ss).equals("0"))){
		  // This condition is meant to match no rows; the query runs only to get column metadata
		  // for the header before the real join is executed below.
		  ResultSet result= st.executeQuery("select * from CAS.user , CAS."+table+" where user.uuid = ''");
		  ResultSetMetaData secondmeta=result.getMetaData();
		  out.println("<table nosave bgcolor=\"D3DCE3\">");
		  int numberofRow=1;
		  out.println("<tr>");
		  for(i=1;i<=secondmeta.getColumnCount();i++)
		      {
			  out.print("<td><b>");
			  out.print(secondmeta.getColumnName(i));
			  out.println("</b></td>");
		      }
		  if(query.equals("del")) out.println("<td><b>delete from group</b></td>");
		  else if(query.equals("modify")) out.println("<td><b>edit</b></td>");
		  
		  out.println("</tr>");
		  // Re-executing on the same Statement replaces the earlier result; the loop below still
		  // takes its column count from the header query's metadata.
		  result= st.executeQuery("select * from CAS.user , CAS."+table+" where user.uuid = "+table+".uuid ");
		  while(result.next()){
		      out.println("<tr>");
		      for(i=1;i<=secondmeta.getColumnCount();i++){
			  out.print("<td>");
			  out.print(edit_sysadd.escapeHtml(result.getString(i))+" \t");
			  out.print("</td>");
		      }
		      if(query.equals("del")){
			  out.println("<td><a href=deluser?query=del&uuid="+URLEncoder.encode(result.getString(1),"UTF-8")+">delete</a></td>");
			  out.print("</tr>");
		      }
		      else if(query.equals("modify")){
			  out.println("<td><a href=del?query=modify&gid="+gidParam+"&uuid="+URLEncoder.encode(result.getString(1),"UTF-8")+">edit</a></td>");
			  out.print("</tr>");
		      }
		  }

	      }

	      out.println("</table>");
	        	  
	  }
	  // Written on every path that gets here, including the unauthenticated one.
	  out.println("</table></body> </html>");
      }
      catch(Exception e) {out.println(e); out.println("error");}
      finally {poolManager.freeConnection("CAS",connect);}
  }
  private static String quoteIdentifier(Connection connect, String name) throws SQLException {
      if(name==null) return null;
      String q=connect.getMetaData().getIdentifierQuoteString();
      // A blank quote string means the driver does not support identifier quoting, so the method
      // refuses rather than building an unquoted table name.
      if(q==null||q.trim().length()==0) throw new SQLException("Identifier quoting not supported");
      return q+name.replace(q,q+q)+q;
  }
  /**
   * POST requests take the same path as GET, reading the same parameters.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      doGet(request, response);
  }
  public void destroy(){
      super.destroy();
  }

}
