/*
 * Each test starts from Web.start with two users, a table g1 holding a room for u1 and u1's
 * membership in g1, then logs alice in through AuthenticationServlet in secure mode and keeps the
 * Challenge cookie it sets. The tests hand that cookie to MainFunction, with the key names
 * clientSecretKey and serverPublicKey, and check what comes back in a Hashtable or is printed to a
 * page. dummy is driven through a Web.Browser, so it sees the cookie as a browser would send it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;

/** Jobs 5 to 8: applications ask CAS through MainFunction, and the example application dummy. */
public class ApplicationTest {
	private String challenge;

	@Before
	public void setUp() throws Exception {
		Web.start();
		Web.user("u1", "alice", "Alice", "net1", "sec1");
		Web.user("u2", "bob", "Bob", "net2", "sec2");
		Web.sql("create table g1 (uuid varchar(20), room varchar(20))");
		Web.sql("insert into g1 values('u1', 'R1')");
		Web.sql("insert into usergid values('u1', 'g1')");
		challenge = logIn("secure", "sec1");
	}

	/**
	 * Secure mode is logged in with the second password, sec1, and insecure mode with the first,
	 * net1; the result is the Challenge cookie value of the new session.
	 */
	private String logIn(String mode, String passwd) throws Exception {
		Web.Browser b = new Web.Browser();
		b.post("/servlets/AuthenticationServlet", Web.form("uid", "alice", "passwd", passwd, "mode", mode));
		return b.cookies.get("Challenge");
	}

	/**
	 * The cookies become those of the request, so passing none stands for a browser with no
	 * session.
	 */
	private boolean doAuthentication(String appId, StringWriter page, Hashtable hash, Cookie... cookies) {
		return MainFunction.doAuthentication(Web.request(cookies), new PrintWriter(page, true), appId,
				"clientSecretKey", "serverPublicKey", true, "secure", hash);
	}

	@Test
	public void doAuthenticationGivesTheUserAndGroupData() throws Exception {
		Hashtable hash = new Hashtable();
		assertTrue(doAuthentication("app", new StringWriter(), hash, new Cookie("Challenge", challenge)));
		assertEquals("Alice", hash.get("fname"));
		assertEquals("alice@mail.example", hash.get("email"));
		assertEquals("R1", hash.get("room"));
	}

	@Test
	public void doAuthenticationRefusesWithoutASessionOrWithTooLowAMode() throws Exception {
		StringWriter page = new StringWriter();
		// Three refusals follow: no cookie, a cookie naming no session, and an insecure login
		// against strict, whose indexapp row has Y where lax has N.
		assertFalse(doAuthentication("app", page, new Hashtable()));
		assertTrue(page.toString(), page.toString().contains("You have not yet been authenticated"));

		page = new StringWriter();
		assertFalse(doAuthentication("app", page, new Hashtable(), new Cookie("Challenge", "not-a-session")));
		assertTrue(page.toString(), page.toString().contains("You have not been authenticated"));

		String insecure = logIn("insecure", "net1");
		Web.sql("insert into indexapp values('strict', 'Strict', 'Y', 'http://strict.campus.example/')");
		Web.sql("insert into indexapp values('lax', 'Lax', 'N', 'http://lax.campus.example/')");
		assertFalse(doAuthentication("strict", new StringWriter(), new Hashtable(), new Cookie("Challenge", insecure)));
		assertTrue(doAuthentication("lax", new StringWriter(), new Hashtable(), new Cookie("Challenge", insecure)));
	}

	@Test
	public void getDataReturnsTheRowsOfASelectAndRefusesWrites() throws Exception {
		// Rows come back flattened into keys of column name plus a 1-based row number, so two rows
		// of two columns give four entries: uuid1, fname1, uuid2, fname2.
		Hashtable rows = MainFunction.getData("app", "clientSecretKey", "serverPublicKey", "select uuid, fname from user order by uuid");
		assertEquals("u1", rows.get("uuid1"));
		assertEquals("Bob", rows.get("fname2"));
		assertEquals(4, rows.size());

		// A write statement gives an empty result and leaves no row behind.
		rows = MainFunction.getData("app", "clientSecretKey", "serverPublicKey", "insert into user values('u9', 'Eve', 'eve@mail.example')");
		assertTrue(rows.isEmpty());
		assertEquals("0", Web.one("select count(*) from user where uuid = 'u9'"));
	}

	@Test
	public void logoutEndsTheUsersSession() throws Exception {
		StringWriter page = new StringWriter();
		MainFunction.logout(Web.request(new Cookie("Challenge", challenge)), new PrintWriter(page, true), "app", "clientSecretKey", "serverPublicKey");
		assertTrue(page.toString().contains("LOGGED OUT"));
		// Logging out removes the only cur_sess row, so the same cookie no longer authenticates.
		assertEquals("0", Web.one("select count(*) from cur_sess"));
		assertFalse(doAuthentication("app", new StringWriter(), new Hashtable(), new Cookie("Challenge", challenge)));
	}

	@Test
	public void dummyShowsTheUsersDataAndLogsOut() throws Exception {
		Web.Browser b = new Web.Browser();
		b.cookies.put("Challenge", challenge);
		String page = b.get("/servlets/dummy");
		assertTrue(page, page.contains("<tr><td>email</td><td>alice@mail.example</td></tr>"));
		// Bob is not logged in: his row comes from the query
		assertTrue(page, page.contains("<td>Bob</td>"));
		assertTrue(b.get("/servlets/dummy?logout_flag=true").contains("LOGGED OUT"));
		assertTrue(b.get("/servlets/dummy").contains("You have not been authenticated"));
	}
}
