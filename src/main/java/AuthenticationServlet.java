/*
 * Checks a user's password against one of two stored hashes, chosen by the request mode, and on a
 * match opens a session by issuing a random challenge cookie and recording its hash in cur_sess.
 * init takes the shared connection pool, doGet and doPost both call Execute, and destroy releases
 * the pool. Execute borrows a CAS connection and walks the password rows for the user. On a match
 * it redirects to a registered application or prints a success page. On a mismatch it counts tries
 * in the HTTP session, and once the retry pages run out it reports failure and mails the account's
 * owner.
 */
import connectionpool.PoolManager;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthenticationServlet extends HttpServlet {
  /**
   * Set in init and released in destroy; each request borrows a CAS connection from it and returns
   * it at the end of Execute.
   */
  PoolManager pool = null;

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    pool = PoolManager.getInstance();
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, java.io.IOException, IllegalStateException {
    Execute(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, java.io.IOException, IllegalStateException {
    Execute(req, res);
  }

  private void Execute(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, java.io.IOException, IllegalStateException {
    // The input is hashed before the lookup, so the loop compares two hashes rather than the plain
    // password.
    String hashedPasswd = Encrypt.hash(req.getParameter("passwd"));
    String uname = req.getParameter("uid");
    String type = req.getParameter("mode");

    HttpSession lsession = req.getSession(true);
    java.io.PrintWriter out = null;
    Connection myCom = null;

    res.setContentType("text/html");
    out = res.getWriter();

    try {
      myCom = pool.getConnection("CAS");
      Statement s = myCom.createStatement();

      ResultSet passwords, rs = null;
      PreparedStatement ps;
      // Mode "secure" reads the passwd2 column and any other mode reads passwd1; the same test
      // later sets the session's secure flag and picks the retry link.
      if (type.equals("secure"))
        ps = myCom.prepareStatement("Select passwd2 from netaccess where "
            + "username = ?");
      else
        ps = myCom.prepareStatement("Select passwd1 from netaccess where "
            + "username = ?");
      ps.setString(1, uname);
      passwords = ps.executeQuery();

      // a username with no row fails like a wrong password
      boolean row = passwords.next();
      // A do-while runs its body once even when there is no row, so an unknown user reaches the
      // failure branch; each further row with that username is checked in turn.
      do {
        if (row && passwords.getString(1).equals(hashedPasswd)) {
          Random random = new SecureRandom();
          // Six random bytes give an eight-character URL-safe Base64 token with no padding, since
          // 6 bytes form exactly two 3-byte groups.
          byte bytes[] = new byte[6];
          random.nextBytes(bytes);
          String challenge = URLEncoder.encode(Base64.getUrlEncoder().encodeToString(bytes));
          // Only the hash goes into cur_sess while the cookie carries the plain value, so the
          // stored value equals Encrypt.hash of the cookie's value.
          String hashedChallenge = Encrypt.hash(challenge);

          Cookie ck = new Cookie("Challenge", challenge);
          ck.setDomain(".campus.example");
          ck.setPath("/");
          res.addCookie(ck);

          // Any earlier cur_sess row for the user is deleted first, so this login replaces the
          // previous one.
          PreparedStatement del = myCom
              .prepareStatement("delete from cur_sess where username = ?");
          del.setString(1, uname);
          del.executeUpdate();
          String secure;
          if (type.equals("secure"))
            secure = "Y";
          else
            secure = "N";
          // Milliseconds divided by 1000 give whole seconds, e.g. 12345 ms becomes 12; the value
          // is stored as text.
          int timestamp = (int) (new java.util.Date().getTime() / 1000);
          try {
            PreparedStatement ins = myCom
                .prepareStatement("insert into cur_sess values(?, ?, ?, ?)");
            ins.setString(1, uname);
            ins.setString(2, hashedChallenge);
            ins.setString(3, String.valueOf(timestamp));
            ins.setString(4, secure);
            ins.executeUpdate();
          } catch (Exception e) {
            e.printStackTrace();
          }
          String app_url;
          boolean redirect = false;
          // A redirect happens only when the referrer starts with one of the app_url prefixes in
          // indexapp. A missing referrer makes startsWith throw, and the empty catch leaves
          // redirect false, so the success page is printed.
          app_url = req.getParameter("referrer");
          try {
            ResultSet rs1 = s.executeQuery("select app_url from indexapp");
            while (rs1.next()) {
              if (app_url.startsWith(rs1.getString("app_url"))) {
                System.out.println(rs1.getString("app_url"));
                res.sendRedirect(app_url);
                redirect = true;
              }
            }
          } catch (Exception e) {
          }

          if (redirect == false) {
            out.println("<html><head><title>Yipee!! U are through"
                + "</title></head>");
            out.println("<body>");
            out.println("<center>");
            out.println("<B>You have been authenticated</B>");
            out.println("</center>");
            out.println("</body>");
            out.println("</html>");
          }
          // In a do-while, continue jumps to the loop condition, which skips the failure branch
          // and moves to the next row.
          continue;
        }
        res.setContentType("text/html");
        java.io.PrintWriter pw = res.getWriter();
        int refresh_tries;
        try {
          // The count is kept as a string attribute; a missing or unparsable value counts as zero.
          String refresh = (String) lsession.getValue("refresh");
          refresh_tries = Integer.parseInt(refresh);
        } catch (Exception e) {
          refresh_tries = 0;
        }
        // Counts 0 to 3 get a retry page and are incremented. In a fresh session the first four
        // failures see a retry link, and the fifth, at count 4, reaches the failure page; the
        // count stays at 4, so every later failure lands there too.
        if (refresh_tries <= 3) {
          refresh_tries++;
          lsession.putValue("refresh", "" + refresh_tries);
          pw.println("<html><head><title>Bad luck try again"
              + "</title></head>");
          pw.println("<body bgcolor=white text=black>");
          pw.println("<center><font size=9 type=garamound>"
              + "<u><b>U have not been authenticated !</b></u>");
          pw.println("</font></center>");
          pw.println("<center><font size=5 type=garamound><i>"
              + "The password that you entered was not correct.<p>");
          if (type.equals("secure"))
            pw
                .println("<LI><A href=\"https://cas.campus.example:8443/"
                    + "authentication_secure.shtml\"> Click here to "
                    + "authenticate yourself again </A></LI>");
          else
            pw
                .println("<LI><A href=\"https://cas.campus.example:8443/"
                    + "authentication_insecure.shtml\"> Click here to "
                    + "authenticate yourself again </A></LI>");
          pw.println("</i></font></center></body></html>");
        } else {
          pw.println("<html><head><title>Misattempt!!" + "</title></head>");
          pw.println("<body>");
          pw.println("<center>");
          pw.println("<B>AUTHENTICATION FAILED</B>");
          pw.println("</center>");
          pw.println("</body>");
          pw.println("</html>");
          try {
            // The email is found through the account's uuid; if several user rows match, the last
            // one read wins.
            String mailid = "";
            rs = null;
            PreparedStatement uuidQuery = myCom
                .prepareStatement("select uuid from netaccess where username= ?");
            uuidQuery.setString(1, uname);
            ResultSet rs1 = uuidQuery.executeQuery();
            if (rs1.next()) {
              PreparedStatement mailQuery = myCom
                  .prepareStatement("select email from user where uuid= ?");
              mailQuery.setString(1, rs1.getString("uuid"));
              rs = mailQuery.executeQuery();
            }
            while (rs.next())
              mailid = rs.getString("email");
            // The text begins with a Subject header line, and the blank line separates it from the
            // body.
            Mailer handler_mail = new Mailer(
                mailid,
                "Subject: Authentication Failure\n\nFor user " + uname
                    + " there was a login misattempt");
            handler_mail.start();
          } catch (Exception e) {
          }
        }
      } while (row = passwords.next());

    } catch (Exception e) {
    }
    try {
      // The release has its own try, so a failure here does not escape the request.
      pool.freeConnection("CAS", myCom);
    } catch (Exception e) {
    }
  }

  public void destroy() {
    // Releases the shared pool when the container takes the servlet out of service.
    pool.release();
  } // end destroy()
}
