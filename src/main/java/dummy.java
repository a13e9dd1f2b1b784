/*
 * Either logs the user out, when logout_flag is "true", or runs MainFunction's authentication
 * using the "dummy" name and the two key path constants. After a successful authentication it
 * prints the user attributes and then the rows returned for a fixed query, each as an HTML table
 * of key and value pairs. Any exception during authentication is wrapped in a ServletException.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class dummy extends HttpServlet{
	/**
	 * Relative file paths, which file.read opens with FileInputStream against the working
	 * directory.
	 */
	private static final String CLIENT_SECRET_KEY_PATH = "clientSecretKey";
	private static final String SERVER_PUBLIC_KEY_PATH = "serverPublicKey";

	public void authenticate(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException,java.io.IOException{
		try{
		Hashtable userattr = new Hashtable();
		Hashtable data = new Hashtable();				
/************************* Authentiaction starts*****************************/
		file.read(SERVER_PUBLIC_KEY_PATH);
		PrintWriter out = resp.getWriter();
		resp.setContentType("text/html");
		// userattr is passed in empty and its keys are listed below only when this call returns
		// true.
		if(MainFunction.doAuthentication(req,out,"dummy",CLIENT_SECRET_KEY_PATH,SERVER_PUBLIC_KEY_PATH,true,"secure",userattr))
		{
			/********************* following is the output to be customized ************************************/
			out.println("<html><body><center>");
			out.println("<B>UserInfo:</B>");
			out.println("<table align=center border=1 cols=2>");
			// Hashtable keys come out in no defined order, so row order can differ between runs.
			Enumeration names = userattr.keys(); 			
			while (names.hasMoreElements()) {
				String str = (String)names.nextElement();
				out.println("<tr><td>"+str+"</td><td>"+userattr.get(str)+"</td></tr>");
    			}
			out.println("</table></center></body></html>");
			/****************************** The selection query to be customized ***************************/
			data = MainFunction.getData("dummy",CLIENT_SECRET_KEY_PATH,SERVER_PUBLIC_KEY_PATH,"Select * from  user");
			// A second html document is appended after the first one in the same response.
			out.println("<html><body><center>");
			out.println("<B>The data : </B>");
			out.println("<table align=center border=1 cols=2>");
			names = data.keys(); 			
			while (names.hasMoreElements()) {
				String str = (String)names.nextElement();
				out.println("<tr><td>"+str+"</td><td>"+data.get(str)+"</td></tr>");
    			}
			out.println("</table></center></body></html>");
		}
		}catch(Exception e){ throw new ServletException(e); }
	}
	
	
	
    	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException,java.io.IOException {

		// Only the exact value "true" logs out; any other value or a missing parameter runs
		// authenticate.
		if("true".equals(req.getParameter("logout_flag")))
		{
			PrintWriter out = resp.getWriter();
			resp.setContentType("text/html");			
			MainFunction.logout(req,out,"dummy",CLIENT_SECRET_KEY_PATH,SERVER_PUBLIC_KEY_PATH);
		}
		else authenticate(req,resp);

	}
	
}
