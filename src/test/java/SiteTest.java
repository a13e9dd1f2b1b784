import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** The site's pages, the mail on the fifth failed login (job 33's Mailer) and job 34's file.read. */
public class SiteTest {

	@Before
	public void setUp() throws Exception {
		Web.start();
		Web.user("u1", "alice", "Alice", "net1", "sec1");
	}

	@Test
	public void theHomePageLeadsToTheLoginsThePasswordChangesAndTheLogout() throws Exception {
		Web.Browser b = new Web.Browser();
		// Each row holds a page name and two texts that page must contain.
		String[][] pages = {
				{ "authentication_secure.shtml", "action=\"/servlets/AuthenticationServlet\"", "value=\"secure\"" },
				{ "authentication_insecure.shtml", "action=\"/servlets/AuthenticationServlet\"", "value=\"insecure\"" },
				{ "root.shtml", "action=\"/servlets/Authsys\"", "name=\"passwd\"" },
				{ "sysad.shtml", "action=\"/servlets/Authsys_grp\"", "name=\"gid\"" },
				{ "changepasswd.html", "href=\"changepasswd1\"", "href=\"changepasswd2\"" },
				{ "logout.html", "action=\"/servlets/logoutServlet\"", "method=\"post\"" } };
		String home = b.get("/mainpage.shtml");
		for (String[] page : pages) {
			assertTrue(page[0], home.contains("href=\"" + page[0] + "\""));
			String text = b.get("/" + page[0]);
			assertTrue(text, text.contains(page[1]) && text.contains(page[2]));
		}
		// Insecure mode checks the net access password, net1, and the referrer is empty.
		String page = b.post("/servlets/AuthenticationServlet", Web.form("uid", "alice", "passwd", "net1", "mode", "insecure", "referrer", ""));
		assertTrue(page, page.contains("You have been authenticated"));
	}

	@Test
	public void theFifthWrongPasswordInASessionMailsTheUser() throws Exception {
		BlockingQueue<String> mails = new ArrayBlockingQueue<String>(1);
		// Backlog 1, because the peer accepts only one connection.
		try (ServerSocket smtp = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread peer = new Thread(() -> {
				try (Socket s = smtp.accept()) {
					// The greeting is sent before anything is read, since the client waits for it.
					s.getOutputStream().write("220 test\r\n".getBytes(StandardCharsets.US_ASCII));
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					// a peer that replies to each command, and takes the mail at QUIT
					StringBuilder mail = new StringBuilder();
					boolean data = false;
					for (String line; (line = in.readLine()) != null;) {
						mail.append(line).append('\n');
						// Between DATA and the lone dot, lines are the message body and get no
						// reply; the dot ends the body and gets 250.
						if (data && !line.equals("."))
							continue;
						String reply = line.equals("DATA") ? "354 go on" : line.equals("QUIT") ? "221 bye" : "250 ok";
						s.getOutputStream().write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
						data = line.equals("DATA");
						if (line.equals("QUIT"))
							mails.add(mail.toString());
					}
				} catch (Exception e) {
				}
			});
			peer.start();
			Web.Browser b = new Web.Browser();
			// Four wrong secure passwords in one browser session each give the retry page; the
			// fifth gives the failure page that triggers the mail.
			for (int i = 1; i <= 4; i++) {
				String page = b.post("/servlets/AuthenticationServlet", Web.form("uid", "alice", "passwd", "bad", "mode", "secure"));
				assertTrue(page, page.contains("U have not been authenticated"));
			}
			String page = b.post("/servlets/AuthenticationServlet", Web.form("uid", "alice", "passwd", "bad", "mode", "secure"));
			assertTrue(page, page.contains("AUTHENTICATION FAILED"));
			// Waits up to ten seconds; with no mail, poll returns null and the assertion fails.
			String mail = mails.poll(10, TimeUnit.SECONDS);
			assertTrue(mail, mail.contains("RCPT To: alice@mail.example"));
			assertTrue(mail, mail.contains("For user alice there was a login misattempt"));
		}
	}

	@Test
	public void fileReadGivesTheStoredPublicKey() {
		String key = file.read("serverPublicKey");
		assertTrue(key, key.contains("RSA public key") && key.contains("modulus"));
		assertEquals(key, file2.read("serverPublicKey"));
	}
}
