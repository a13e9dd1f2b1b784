/*
 * Web.sysadd gives a browser logged in as sysadd s1 of group g1, whose table the setup fills with
 * a room for u1. Each test drives the servlets with get and post as a browser would, checks the
 * pages by substring and checks the database with Web.one queries. Failure cases sit beside each
 * success path: groups s1 does not administer, unknown users and uuids, duplicates and requests
 * without a session. The last tests cover escaping of request and database values and that pages
 * return their pooled connections.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 21 to 31: the sysadd menu, with the session of sysadd s1 of group g1. */
public class GroupAdminTest {
	private Web.Browser sysadd;

	@Before
	public void setUp() throws Exception {
		Web.start();
		Web.user("u1", "alice", "Alice", "net1", "sec1");
		sysadd = Web.sysadd();
		Web.sql("insert into g1 values('u1', 'R1')");
		Web.sql("insert into usergid values('u1', 'g1')");
	}

	@Test
	public void loginListsTheGroupsAndLinksTheMenuToThisServer() throws Exception {
		Web.sql("insert into rollperms values('s1', 'g2')");
		// No group is chosen at login, so the menu links carry gid=null.
		String page = new Web.Browser().get("/servlets/Authsys_grp?username=s1&passwd=s1pw");
		assertTrue(page, page.contains("as a sysadd(s) of groups"));
		assertTrue(page, page.contains("value='g2'"));
		// the group is chosen in the logged-in session: the password is not in the page
		assertTrue(page, page.contains("<form action='/servlets/chgrp'>") && !page.contains("s1pw"));
		assertTrue(page, page.contains("<a href=/servlets/adduser?gid=null>"));
		assertTrue(page, page.contains("<a href=/servlets/syslogout>"));
		assertTrue(new Web.Browser().get("/servlets/Authsys_grp?username=s1&passwd=bad").contains("Error Logging in"));
	}

	@Test
	public void addAUser() throws Exception {
		String page = sysadd.get("/servlets/adduser?gid=g1");
		assertTrue(page, page.contains("action=\"/servlets/adddata\""));
		assertTrue(page, page.contains("name='g1.room'"));
		// Bare field names fill user and g1-prefixed ones fill the group table; one post writes
		// user, g1 and usergid.
		sysadd.post("/servlets/adddata", Web.form("gid", "g1", "uuid", "u3", "fname", "Carol", "email", "carol@mail.example", "g1.room", "R3"));
		assertEquals("Carol", Web.one("select fname from user where uuid = 'u3'"));
		assertEquals("R3", Web.one("select room from g1 where uuid = 'u3'"));
		assertEquals("g1", Web.one("select gid from usergid where uuid = 'u3'"));
	}

	@Test
	public void addAUserOnlyToOwnGroupsAndWhollyOrNotAtAll() throws Exception {
		Web.sql("create table g2 (uuid varchar(20), room varchar(20))");
		String page = sysadd.post("/servlets/adddata", Web.form("gid", "g2", "uuid", "u3", "fname", "Carol", "email", "c@mail.example", "g2.room", "R3"));
		assertTrue(page, page.contains("You are not a sysadd of group g2"));
		// The check is on gidtoadd, not gid: s1 administers g1 but not g2, so the add is refused.
		page = sysadd.post("/servlets/addutogdata", Web.form("gid", "g1", "uuid", "u1", "gidtoadd", "g2", "g1.room", "R3"));
		assertTrue(page, page.contains("You are not a sysadd of group g2"));
		// a room too long for its column: the group row fails, and the user row goes with it
		sysadd.post("/servlets/adddata", Web.form("gid", "g1", "uuid", "u3", "fname", "Carol", "email", "c@mail.example", "g1.room", "R".repeat(30)));
		assertEquals("0", Web.one("select count(*) from user where uuid = 'u3'"));
	}

	@Test
	public void addAnExistingUserToAnotherGroupByUuidOrByUsername() throws Exception {
		Web.sql("create table g2 (uuid varchar(20), lab varchar(20))");
		// This rollperms row makes s1 a sysadd of g2, which addutogdata requires before writing to
		// g2.
		Web.sql("insert into rollperms values('s1', 'g2')");
		assertTrue(sysadd.get("/servlets/addutog?gid=g1").contains("action=\"/servlets/addutogsr\""));

		// The same user is looked up once by uuid and once by username, and both must lead to u1.
		String page = sysadd.get("/servlets/addutogsr?gid=g1&uuid=u1&username=-&gidtoadd=g2");
		assertTrue(page, page.contains("<td>fname</td><td>Alice</td>"));
		// The fields for g2's columns carry the prefix of the page's gid, g1, which is why g1.lab
		// is posted below.
		assertTrue(page, page.contains("name='g1.lab'"));
		assertTrue(page, page.contains("action=\"/servlets/addutogdata\""));
		page = sysadd.get("/servlets/addutogsr?gid=g1&uuid=-&username=alice&gidtoadd=g2");
		assertTrue(page, page.contains("name=uuid value=\"u1\""));
		assertTrue(sysadd.get("/servlets/addutogsr?gid=g1&uuid=u9&username=-&gidtoadd=g2").contains("no such user exists"));
		// u1 is already in g1 through usergid, so adding it there again is refused.
		assertTrue(sysadd.get("/servlets/addutogsr?gid=g1&uuid=u1&username=-&gidtoadd=g1").contains("user already present"));

		sysadd.post("/servlets/addutogdata", Web.form("gid", "g1", "uuid", "u1", "gidtoadd", "g2", "g1.lab", "L1"));
		assertEquals("L1", Web.one("select lab from g2 where uuid = 'u1'"));
		assertEquals("1", Web.one("select count(*) from usergid where uuid = 'u1' and gid = 'g2'"));
	}

	@Test
	public void deleteAUserFromTheGroup() throws Exception {
		assertTrue(sysadd.get("/servlets/search?query=del&gid=g1").contains("action=\"/servlets/searchresult\""));
		// %25 decodes to %, which these searches treat as matching any value, as the listing of
		// both old users further down shows.
		String page = sysadd.get("/servlets/searchresult?query=del&gid=g1&uuid=u1&username=%25");
		assertTrue(page, page.contains("<a href=deluser?query=del&uuid=u1>"));
		page = sysadd.get("/servlets/searchresult?query=del&gid=g1&uuid=%25&username=alice");
		assertTrue(page, page.contains("deluser?query=del&&uuid=u1"));
		assertTrue(sysadd.get("/servlets/searchresult?query=del&gid=g1&uuid=u9&username=%25").contains("No such user"));
		// A browser without a session gets the login message and none of the user data.
		page = new Web.Browser().get("/servlets/searchresult?query=del&gid=g1&uuid=%25&username=%25");
		assertTrue(page, page.contains("Could not Authenticate") && !page.contains("Alice"));
		sysadd.get("/servlets/deluser?query=del&uuid=u1");
		assertEquals("0", Web.one("select count(*) from g1"));
	}

	@Test
	public void modifyUserData() throws Exception {
		String page = sysadd.get("/servlets/searchresult?query=modify&gid=g1&uuid=%25&username=%25");
		assertTrue(page, page.contains("<a href=del?query=modify&gid=g1&uuid=u1>"));
		page = sysadd.get("/servlets/del?query=modify&gid=g1&uuid=u1");
		assertTrue(page, page.contains("name='fname' value='Alice'"));
		assertTrue(page, page.contains("name='g1.room' value='R1'"));
		// The post carries every non-uuid column of both tables, since del sets each of them from
		// its field.
		sysadd.post("/servlets/del", Web.form("query", "alter", "gid", "g1", "uuid", "u1", "fname", "Alicia", "email", "a@mail.example", "g1.room", "R9"));
		assertEquals("Alicia", Web.one("select fname from user where uuid = 'u1'"));
		assertEquals("R9", Web.one("select room from g1 where uuid = 'u1'"));
	}

	@Test
	public void createAndDeleteAnAccount() throws Exception {
		Web.sql("insert into user values('u3', 'Carol', 'carol@mail.example')");
		// The check hashes n3 and s3 with the database's password() function, so the stored values
		// must match it.
		assertTrue(sysadd.get("/servlets/addaccount?gid=g1&query=new&uid=carol&uuid=u3&password1=n3&password2=s3").contains("New login  created"));
		assertEquals("1", Web.one("select count(*) from netaccess where username = 'carol' and passwd1 = password('n3') and passwd2 = password('s3')"));
		assertTrue(sysadd.get("/servlets/addaccount?gid=g1&query=new&uid=carol&uuid=u3&password1=n3&password2=s3").contains("already exist"));
		assertTrue(sysadd.get("/servlets/addaccount?gid=g1&query=new&uid=dan&uuid=u9&password1=n&password2=s").contains("No such uuid"));

		assertTrue(sysadd.get("/servlets/delaccount?gid=g1").contains("<form action=delaccount"));
		assertTrue(sysadd.get("/servlets/delaccount?gid=g1&query=del&uid=carol").contains("Login deleted"));
		assertEquals("0", Web.one("select count(*) from netaccess where username = 'carol'"));
		// The row is gone after the first delete, so the second finds nothing and says so.
		assertTrue(sysadd.get("/servlets/delaccount?gid=g1&query=del&uid=carol").contains("does not exist"));
	}

	@Test
	public void changeAUsersPasswords() throws Exception {
		// Both passwords of the login alice are replaced; the count looks for the new hashes.
		sysadd.get("/servlets/pswdch?gid=g1&query=new&uid=alice&password1=n2&password2=s2");
		assertEquals("1", Web.one("select count(*) from netaccess where passwd1 = password('n2') and passwd2 = password('s2')"));
		assertTrue(sysadd.get("/servlets/pswdch?gid=g1&query=new&uid=nobody&password1=a&password2=b").contains("does not exist"));
	}

	@Test
	public void browseOldUsers() throws Exception {
		Web.sql("insert into oldusers values('u5', 'Eve', 'eve@mail.example'), ('u6', 'Fay', 'fay@mail.example')");
		assertTrue(sysadd.get("/servlets/olduser?gid=g1").contains("action=\"/servlets/olduserresult\""));
		// Searches go by uuid alone, by name alone, by neither and by both; with both, a row must
		// match each, so u5 with Fay finds nothing.
		String page = sysadd.get("/servlets/olduserresult?gid=g1&uuid=u5&username=%25");
		assertTrue(page, page.contains("Eve") && !page.contains("Fay"));
		page = sysadd.get("/servlets/olduserresult?gid=g1&uuid=%25&username=Fay");
		assertTrue(page, page.contains("fay@mail.example") && !page.contains("Eve"));
		page = sysadd.get("/servlets/olduserresult?gid=g1&uuid=%25&username=%25");
		assertTrue(page, page.contains("Eve") && page.contains("Fay"));
		// both fields, as the form asks
		assertTrue(sysadd.get("/servlets/olduserresult?gid=g1&uuid=u5&username=Eve").contains("eve@mail.example"));
		assertTrue(sysadd.get("/servlets/olduserresult?gid=g1&uuid=u5&username=Fay").contains("No such user"));
	}

	@Test
	public void changeGroup() throws Exception {
		Web.sql("insert into rollperms values('s1', 'g2')");
		assertTrue(sysadd.get("/servlets/chgrp?gid=g1").contains("value='g2'"));
		// After query=change the menu links carry the new gid g2.
		String page = sysadd.get("/servlets/chgrp?gid=g2&query=change");
		assertTrue(page, page.contains("<a href=/servlets/adduser?gid=g2>"));
		assertTrue(page, page.contains("You now work on group g2"));
	}

	@Test
	public void valuesAreEscapedInThePages() throws Exception {
		// %3Cq%3E%27 decodes to <q>'; every page echoes the gid into its menu link, which must
		// keep the encoded form, and the raw <q> must appear nowhere.
		String gid = "%3Cq%3E%27";
		for (String page : new String[] { "search?query=del", "adduser?x", "addutog?x", "addaccount?x", "olduser?x", "pswdch?x", "chgrp?query=change" }) {
			String text = sysadd.get("/servlets/" + page + "&gid=" + gid);
			assertTrue(page + ": " + text, text.contains("<a href=/servlets/adduser?gid=%3Cq%3E%27>") && !text.contains("<q>"));
		}
		Web.sql("update user set fname = '<q>' where uuid = 'u1'");
		Web.sql("insert into oldusers values('u5', '<q>', 'eve@mail.example')");
		Web.sql("create table g2 (uuid varchar(20))");
		// Values from the database are checked too: a first name and an old user's name set to <q>
		// must come out as &lt;q&gt;.
		for (String page : new String[] { "searchresult?query=del&gid=g1&uuid=u1&username=%25", "olduserresult?gid=g1&uuid=u5&username=%25",
				"addutogsr?gid=" + gid + "&uuid=u1&username=-&gidtoadd=g2" }) {
			String text = sysadd.get("/servlets/" + page);
			assertTrue(page + ": " + text, text.contains("&lt;q&gt;") && !text.contains("<q>"));
		}
	}

	@Test
	public void pagesKeepNoConnection() throws Exception {
		sysadd.get("/servlets/search?query=del&gid=g1");
		// The count is taken after a first request, so a connection opened by that first use is
		// already included.
		int connections = Web.connections();
		// Normal pages are mixed with failing ones, a missing group table and a room too long for
		// its column, whose pages must still end and give their connection back.
		for (String page : new String[] { "search?query=del&gid=g1", "adduser?gid=g1", "addutog?gid=g1", "olduser?gid=g1",
				"addutogsr?gid=g1&uuid=u1&username=-&gidtoadd=none", "searchresult?query=del&gid=none&uuid=%25&username=%25",
				"olduserresult?gid=g1", "adddata?gid=g1&uuid=u1&g1.room=" + "R".repeat(30) })
			assertTrue(page, sysadd.get("/servlets/" + page).contains("</"));
		assertEquals(connections, Web.connections());
	}

	@Test
	public void logOut() throws Exception {
		// After syslogout the same browser is refused by search.
		assertTrue(sysadd.get("/servlets/syslogout").contains("You are Logged out"));
		assertTrue(sysadd.get("/servlets/search?query=del&gid=g1").contains("Could not Authenticate"));
	}
}
