/*
 * Serves a page for changing the second password column of the netaccess table and applies the
 * change. A GET writes an HTML form with a browser-side check that both new-password entries match
 * and that an account is given, posting back to the relative path changepasswd1. A POST hashes the
 * old and new values with Encrypt.hash and runs one conditional UPDATE, so the change only lands
 * when both the account name and the old hash match a stored row. init sets up the pool manager
 * and page helper both handlers share, and errors are written into the page by error_output.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class changepasswd1 extends HttpServlet {
	PoolManager poolManager;
	private CASConfig casconfig;
	private HTML html;

	/**
	 * Any failure here is only printed to standard output, and the servlet still starts with
	 * whichever fields were assigned before the exception.
	 */
	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);
			poolManager = PoolManager.getInstance();
			casconfig = new CASConfig();
			html = new HTML();
		} catch (Exception e) {
			System.out.println(e + "could not open jdbc connection");
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		Connection con = null;
		try {
			String old_passwd1 = req.getParameter("old_passwd1");
			// The form names this field new_passwd11; new_passwd12 is the retyped copy, which is
			// compared only by the browser script from doGet.
			String new_passwd1 = req.getParameter("new_passwd11");
			String new_passwd12 = req.getParameter("new_passwd12");
			String logid = req.getParameter("account");

			// Putting the old hash in the WHERE clause makes the update double as the credential
			// check: a wrong account or old password matches no row.
			String strSQL = "update netaccess  set passwd1 = ?"
					+ "  where passwd1 = ?"
					+ " and username = ?";

			con = poolManager.getConnection("CAS");
			PreparedStatement stmt = con.prepareStatement(strSQL);
			stmt.setString(1, Encrypt.hash(new_passwd1));
			stmt.setString(2, Encrypt.hash(old_passwd1));
			stmt.setString(3, logid);
			// Example: account "alice" with the correct old password changes 1 row and gets the
			// success message, while a wrong old password leaves nrows at 0 and gets the failure
			// text.
			int nrows = stmt.executeUpdate();
			out.println("<center>");
			if (nrows > 0) {
				out
						.println("<br><br><br>Your password has been updated successfully<br> ");

			}

			else {
				out
						.println("<br><br><br>Your password could not be updated as the information provided was not correct<br> ");

			}

		}

		catch (Exception e) {
			error_output(out, e);

		} finally {
			// This runs on success and on failure, so the pooled "CAS" connection is returned in
			// either case; con is still null if getConnection threw.
			poolManager.freeConnection("CAS", con);
		}

	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		try {

			out.println("<head>");
			out.println("<script language=\"JavaScript\">");
			out.println("<!-- Hide");
			out.println("");

			// The match test runs before the account test, so mismatched passwords are reported
			// first; these field names must stay in step with the parameters doPost reads.
			out.println("function verify(form) {");
			out
					.println("     if (form.new_passwd11.value != form.new_passwd12.value){");
			out
					.println("        alert(\"Your passwords do not match!  enter the data again\");");
			out.println("\t    return false;");
			out.println("\t   }");
			out.println("\t else");
			out
					.println("        if ((form.account.value == null) || (form.account.value == \"\") || isblank(form.account.value)) ");
			out.println("          {");
			out
					.println("            alert(\"login id is essential\");");
			out.println("            return false;");
			out.println("          }");
			out.println("\t\t  else ");
			out.println("\t\t    return true");
			out.println("}");
			out.println("// -->");
			out.println("</script>");
			out.println("</head>");
			out
					.println("<body bgcolor=white text=blue alink=red>");
			out.println("<table><tr><td>");
			// The left table cell holds the navigation markup from the HTML helper, and the form
			// sits in the right cell.
			out
					.println(html.sideFrameMain());

			out
					.println("</td><td><table bgcolor=8abfff border=10 cellpadding=20>");
			out.println("<tr><td width=100% height=400>");
			out.println("<center>");
			out.println("<font size=7 type=times color=1128ff><u><b>");
			out.println("PLEASE FILL IN THE FOLLOWING DETAILS</b></u></font>");
			out.println("<FORM onSubmit=\"");
			out
					.println("        return verify(this);\" action=\"changepasswd1\" method=\"post\">");
			out.println("<font size=5 type=times color=0028f0>");
			out.println("<br>&nbsp &nbsp &nbsp &nbsp LOGIN ACCOUNT  &nbsp &nbsp &nbsp &nbsp ");
			out.println("<INPUT TYPE=\"text\"  name=\"account\" value=\"\">");
			out.println("<br>&nbsp &nbsp &nbsp &nbsp &nbsp OLD PASSWORD &nbsp &nbsp &nbsp &nbsp");
			out
					.println("<INPUT TYPE=\"PASSWORD\"  name=\"old_passwd1\">");
			out.println("<br>&nbsp &nbsp &nbsp &nbsp &nbsp NEW PASSWORD &nbsp &nbsp &nbsp &nbsp");
			out
					.println("<INPUT TYPE=\"PASSWORD\"  name=\"new_passwd11\">");
			out.println("<br>RETYPE NEW PASSWORD  <INPUT TYPE=\"password\"  name=\"new_passwd12\">");
			out.println("");

			out.println("<br><input type=\"submit\" value=\"Send\"><input type=\"reset\">");
			out.println("</form></font></tr></center>");
                        out.println("</td></tr></table></td></tr></table>");
			out.println("</body></html>");
		}

		catch (Exception e) {
			error_output(out, e);
		}

	}

	/**
	 * Writes the exception text into the page and closes the writer, so nothing more can be sent
	 * in this response after it runs.
	 */
	public void error_output(PrintWriter out, Exception e) {
		out.println("<center>");
		out.println("<BR><BR>GOT THIS ERROR WILL TRY TO TO PROCESS YOUR QUERY:<BR><BR>");

		out.print("<BR>" + e + "<BR>");
		out.close();

	}

}
