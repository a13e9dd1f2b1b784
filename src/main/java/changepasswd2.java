/*
 * Serves a page for changing the third password column of the netaccess table, gated by both
 * earlier passwords. A GET writes a form asking for the account, the network-access password, and
 * the old and new security passwords, with a browser check that both new entries match and that an
 * account is given. A POST hashes every password with Encrypt.hash and runs one conditional
 * UPDATE, whose WHERE clause needs the account, the first password and the old security password
 * to all match. init sets up the shared pool manager, and errors are written into the page by
 * error_output.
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

public class changepasswd2 extends HttpServlet {
	PoolManager poolManager;
	private CASConfig casconfig;

	/**
	 * A failure here is only printed to standard output; the servlet still starts with the fields
	 * assigned up to that point.
	 */
	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);
			poolManager = PoolManager.getInstance();
			casconfig = new CASConfig();
	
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
			String old_passwd2 = req.getParameter("old_passwd2");
			String new_passwd2 = req.getParameter("new_passwd21");
			// Only the browser script compares this retyped value with new_passwd21.
			String new_passwd22 = req.getParameter("new_passwd22");
			String logid = req.getParameter("account");

			// Requiring passwd1 as well as the old passwd2 means a user must know both current
			// passwords. Example: a correct passwd2 with a wrong passwd1 matches no row, so nrows
			// is 0 and the failure text is shown.
			String strSQL = "update netaccess  set passwd2 = ?"
					+ " where passwd2 = ?"
					+ " and passwd1 = ?"
					+ " and username = ?";

			con = poolManager.getConnection("CAS");
			PreparedStatement stmt = con.prepareStatement(strSQL);
			// Parameter order follows the placeholders: new hash, old second-password hash,
			// first-password hash, then the plain account name.
			stmt.setString(1, Encrypt.hash(new_passwd2));
			stmt.setString(2, Encrypt.hash(old_passwd2));
			stmt.setString(3, Encrypt.hash(old_passwd1));
			stmt.setString(4, logid);
			int nrows = stmt.executeUpdate();
			out.println("<center>");
			if (nrows > 0) {
				out
						.println("<br><br><br>Your password has been updated successfully<br> ");

			}

			else {
				out
						.println("<br><br><br>Your password  could not be updated successfully as the information provided was not correct<br> ");

			}

		}

		catch (Exception e) {
			error_output(out, e);

		} finally {
			// This runs whether or not the update succeeded, returning the "CAS" connection; con
			// is null if getConnection itself threw.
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

			// The mismatch test runs first, then the account test; the field names here must match
			// the parameters doPost reads.
			out.println("function verify(form) {");
			out
					.println("     if (form.new_passwd21.value != form.new_passwd22.value){");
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
			out.println("<body>");
			out.println("<center>");
			out.println("");
			out
					.println("<br><br><br><h3>PLEASE FILL IN THE FOLLOWING DETAILS</h3><BR><br>");
			out.println("");
			// The form posts to the relative path changepasswd2, which reaches this servlet's
			// doPost.
			out.println("<FORM onSubmit=\"");
			out
					.println("        return verify(this);\" action=\"changepasswd2\" method=\"post\">");
			out.println("");
			out.println("<br>&nbsp &nbsp &nbsp &nbsp LOGIN ACCOUNT  &nbsp &nbsp &nbsp &nbsp>> ");
			out.println("<INPUT TYPE=\"text\"  name=\"account\" value=\"\">");
			out.println("<br>&nbsp NET ACCESS PASSWORD &nbsp &nbsp &nbsp>>");
			out
					.println("<INPUT TYPE=\"PASSWORD\"  name=\"old_passwd1\">");
			out.println("");
			out.println("<br><br><br>SECURITY PASSWORD<br>");
			out.println("");
			out.println("<br>&nbsp &nbsp &nbsp &nbsp &nbsp OLD PASSWORD &nbsp &nbsp &nbsp &nbsp>>");
			out
					.println("<INPUT TYPE=\"PASSWORD\"  name=\"old_passwd2\">");
			out.println("<br>&nbsp &nbsp &nbsp &nbsp &nbsp NEW PASSWORD &nbsp &nbsp &nbsp &nbsp>> ");
			out
					.println("<INPUT TYPE=\"PASSWORD\"  name=\"new_passwd21\">");
			out.println("<br>RETYPE NEW PASSWORD >>  ");
			out.println("<INPUT TYPE=\"password\"  name=\"new_passwd22\">");
			out.println("");
			out.println("");
			out.println("<br><input type=\"submit\" value=\"Send\"><input type=\"reset\">");
			out.println("</form></center>");
			out.println("</body>");
		}

		catch (Exception e) {
			error_output(out, e);
		}

	}

	/**
	 * Writes the exception text into the page and closes the writer, so nothing more can be sent
	 * in this response.
	 */
	public void error_output(PrintWriter out, Exception e) {
		out.println("<center>");
		out.println("<BR><BR>GOT THIS ERROR WILL TRY TO TO PROCESS YOUR QUERY:<BR><BR>");

		out.print("<BR>" + e + "<BR>");
		out.close();

	}

}
