/*
 * Exercises the user-facing pages: login in secure and insecure mode, logout, and the two password
 * changes. Also tests the root login, the sysAuth cookie check, the Load loader and Encrypt.hash,
 * checking results in pages, cookies and CAS tables. Before each test the tables are emptied, and
 * alice (uuid u1) gets net access password net1 and security password sec1. The password-change
 * tests compare Web.connections before and after their requests, to show that the pages give back
 * their database connections.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import connectionpool.PoolManager;

import java.io.File;
import java.sql.Connection;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 4 (the user's log in, log out and password changes), 9 (root login) and 32 (Load). */
public class UserTest {

	@Before
	public void setUp() throws Exception {
		Web.start();
		Web.user("u1", "alice", "Alice", "net1", "sec1");
	}

	@Test
	public void logInSecureRecordsTheSessionUnderTheChallengeCookie() throws Exception {
		Web.Browser b = new Web.Browser();
		String page = b.post("/servlets/AuthenticationServlet", Web.form("uid", "alice", "passwd", "sec1", "mode", "secure"));
		assertTrue(page, page.contains("You have been authenticated"));
		String challenge = b.cookies.get("Challenge");
		// the six random bytes, each kept whole
		assertTrue(challenge, challenge.matches("[A-Za-z0-9_-]{8}"));
		// cur_sess holds password() of the cookie rather than the cookie itself, so the lookup
		// hashes the challenge the same way; secure mode is stored as Y.
		assertEquals("Y", Web.one("select secmode from cur_sess where username = 'alice' and cookie = password(?)", challenge));
	}

	@Test
	public void logInInsecureRedirectsToARegisteredApplication() throws Exception {
		// The application is registered with secmode N, and the referrer lies under its URL.
		Web.sql("insert into indexapp values('app', 'App', 'N', 'http://app.campus.example/')");
		Web.Browser b = new Web.Browser();
		b.post("/servlets/AuthenticationServlet",
				Web.form("uid", "alice", "passwd", "net1", "mode", "insecure", "referrer", "http://app.campus.example/home"));
		// Redirects are not followed, so location holds the Location header: the referrer itself.
		assertEquals("http://app.campus.example/home", b.location);
		assertEquals("N", Web.one("select secmode from cur_sess where username = 'alice'"));
	}

	@Test
	public void aWrongPasswordGivesTheRetryPageAndNoSession() throws Exception {
		Web.Browser b = new Web.Browser();
		// the security password is not the one the insecure mode asks for
		String page = b.post("/servlets/AuthenticationServlet", Web.form("uid", "alice", "passwd", "sec1", "mode", "insecure"));
		assertTrue(page, page.contains("U have not been authenticated"));
		// A failed login sets no Challenge cookie and records no cur_sess row.
		assertNull(b.cookies.get("Challenge"));
		assertEquals("0", Web.one("select count(*) from cur_sess"));
		// An unknown user gets the same retry page as a wrong password.
		page = b.post("/servlets/AuthenticationServlet", Web.form("uid", "nobody", "passwd", "sec1", "mode", "secure"));
		assertTrue(page, page.contains("U have not been authenticated"));
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		Web.Browser b = new Web.Browser();
		b.post("/servlets/AuthenticationServlet", Web.form("uid", "alice", "passwd", "sec1", "mode", "secure"));
		String page = b.post("/servlets/logoutServlet", "");
		assertTrue(page, page.contains("You have been logged out"));
		assertEquals("0", Web.one("select count(*) from cur_sess"));

		// the web session ends too: a root logged in with it is logged out
		Web.Browser root = Web.root();
		// The root was logged in through Authsys, yet logoutServlet ends that session as well.
		root.post("/servlets/logoutServlet", "");
		assertTrue(root.get("/servlets/newsysadd").contains("Could not Authenticate"));
	}

	@Test
	public void sysAuthTakesARecentSessionCookieAndRefusesAnExpiredOne() throws Exception {
		long now = System.currentTimeMillis();
		// Alice's timestamp is now and Bob's is 200000 ms (200 seconds) old. Accepting alice and
		// refusing bob puts the allowed age between 0 and 200 seconds.
		Web.sql("insert into cur_sess values('alice', 'c1', ?, 'Y'), ('bob', 'c2', ?, 'Y')", String.valueOf(now), String.valueOf(now - 200000));
		// Borrowed from the pool under the name CAS, passed to sysAuth, and returned with
		// freeConnection at the end.
		Connection con = PoolManager.getInstance().getConnection("CAS");
		assertTrue(new sysAuth(con).authCookie("alice", "c1"));
		assertFalse(new sysAuth(con).authCookie("bob", "c2"));
		// A cookie that is accepted also gets its timestamp renewed to the current time.
		assertTrue(Long.parseLong(Web.one("select timestamp from cur_sess where username = 'alice'")) >= now);
		PoolManager.getInstance().freeConnection("CAS", con);
	}

	@Test
	public void changeTheNetAccessPassword() throws Exception {
		Web.Browser b = new Web.Browser();
		// A first request before counting, so any connection the page opens on first use is
		// already in the baseline.
		b.post("/changepasswd1", Web.form("account", "alice", "old_passwd1", "wrong", "new_passwd11", "x", "new_passwd12", "x"));
		int connections = Web.connections();
		assertTrue(b.get("/changepasswd1").contains("name=\"new_passwd11\""));
		// A wrong old password leaves passwd1 unchanged; the right one, net1, replaces it with the
		// hash of net2.
		String page = b.post("/changepasswd1", Web.form("account", "alice", "old_passwd1", "wrong", "new_passwd11", "net2", "new_passwd12", "net2"));
		assertTrue(page, page.contains("could not be updated"));
		page = b.post("/changepasswd1", Web.form("account", "alice", "old_passwd1", "net1", "new_passwd11", "net2", "new_passwd12", "net2"));
		assertTrue(page, page.contains("updated successfully"));
		assertEquals("1", Web.one("select count(*) from netaccess where username = 'alice' and passwd1 = password('net2')"));
		assertEquals(connections, Web.connections());
	}

	@Test
	public void changeTheSecurityPasswordNeedsTheNetAccessPasswordToo() throws Exception {
		Web.Browser b = new Web.Browser();
		b.post("/changepasswd2", Web.form("account", "alice"));
		int connections = Web.connections();
		assertTrue(b.get("/changepasswd2").contains("name=\"new_passwd21\""));
		// The right security password alone is not enough: with a wrong net access password the
		// change is refused.
		String page = b.post("/changepasswd2", Web.form("account", "alice", "old_passwd1", "wrong", "old_passwd2", "sec1", "new_passwd21", "sec2", "new_passwd22", "sec2"));
		assertTrue(page, page.contains("could not be updated"));
		page = b.post("/changepasswd2", Web.form("account", "alice", "old_passwd1", "net1", "old_passwd2", "sec1", "new_passwd21", "sec2", "new_passwd22", "sec2"));
		assertTrue(page, page.contains("updated successfully"));
		assertEquals("1", Web.one("select count(*) from netaccess where username = 'alice' and passwd2 = password('sec2')"));
		assertEquals(connections, Web.connections());
	}

	@Test
	public void rootLogin() throws Exception {
		// setUp creates no root, so the row is inserted here.
		Web.sql("insert into super_root_tbl values('root', password('rootpw'), 'u0')");
		assertTrue(new Web.Browser().get("/servlets/Authsys?username=root&passwd=rootpw").contains("Successful Login"));
		assertTrue(new Web.Browser().get("/servlets/Authsys?username=root&passwd=bad").contains("Error Logging in"));
	}

	@Test
	public void loadFillsTheTemplateWithEachLineOfTheDataFile() throws Exception {
		File template = File.createTempFile("load", ".sql");
		File data = File.createTempFile("load", ".dat");
		Files.writeString(template.toPath(), "insert into user values('$$__$$', '$$__$$', '$$__$$')\n");
		Files.writeString(data.toPath(), "u7 Gus gus@mail.example\nu8 Hal hal@mail.example\n");
		Load.main(new String[] { template.getPath(), data.getPath() });
		assertEquals("Gus", Web.one("select fname from user where uuid = 'u7'"));
		assertEquals("hal@mail.example", Web.one("select email from user where uuid = 'u8'"));
	}

	@Test
	public void hashIsWhatMariaDbPasswordGives() throws Exception {
		// lengths around SHA-1's block and padding boundaries, and bytes beyond ASCII
		for (String s : new String[] { "a", "x".repeat(55), "x".repeat(56), "x".repeat(64), "x".repeat(119), "pässwörd" })
			assertEquals(s, Web.one("select password(?)", s), Encrypt.hash(s));
	}
}
