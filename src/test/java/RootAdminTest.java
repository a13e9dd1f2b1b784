/*
 * Drives the root administration servlets over HTTP with a browser logged in as root, and checks
 * each outcome both in the returned page and directly in the CAS tables through Web.one. Before
 * each test the tables are emptied, user u1 gets net access password net1 and security password
 * sec1, and root "root" is created with password rootpw and logged in. Tests that need sysadds,
 * groups, group tables or role rows insert them with Web.sql first. Two tests compare
 * Web.connections before and after a run of requests, to show that pages hand back their database
 * connections when they refuse or fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 10 to 20: the root menu, with a root session. */
public class RootAdminTest {
	/**
	 * Holds the cookies from the root login, so every request made through it carries the root
	 * session.
	 */
	private Web.Browser root;

	@Before
	public void setUp() throws Exception {
		// The embedded server starts only on the first call, but every call empties the listed
		// tables and drops g1 and g2, so each test starts from the same state.
		Web.start();
		Web.user("u1", "alice", "Alice", "net1", "sec1");
		// The root's password is rootpw, which is why the password-change steps below give rootpw
		// as the old password.
		root = Web.root();
	}

	@Test
	public void theMenuLinksToThisServer() throws Exception {
		String page = root.get("/servlets/rootsysadd?query=browse");
		assertTrue(page, page.contains("<a href=/servlets/delolduser>"));
		assertTrue(page, page.contains("<a href=/servlets/rootlogout>"));
	}

	@Test
	public void roots() throws Exception {
		// Uses u1, the uuid that exists from setUp; the identical second request must be refused,
		// so root ids are unique.
		String page = root.get("/servlets/rootsysadd?query=insert&rootsysadd=r2&password=p2&uuid=u1");
		assertTrue(page, page.contains("New root successfully created"));
		page = root.get("/servlets/rootsysadd?query=insert&rootsysadd=r2&password=p2&uuid=u1");
		assertTrue(page, page.contains("already exists"));
		// A new browser has no cookies, so this login proves the stored password for r2 rather
		// than the current session.
		assertTrue(new Web.Browser().get("/servlets/Authsys?username=r2&passwd=p2").contains("Successful Login"));

		assertTrue(root.get("/servlets/rootsysadd?query=browse").contains("rootsysadd?query=delete&rootsysadd=r2"));

		// The old password is given once and the new one twice. After the change, rootpw is no
		// longer the old password, so the same request with it is answered "Incorrect password".
		page = root.get("/servlets/rootsysadd?query=chpasswd&oldpassword=rootpw&password=new&password1=new");
		assertTrue(page, page.contains("sucessfully changed"));
		assertTrue(new Web.Browser().get("/servlets/Authsys?username=root&passwd=new").contains("Successful Login"));
		page = root.get("/servlets/rootsysadd?query=chpasswd&oldpassword=rootpw&password=x&password1=x");
		assertTrue(page, page.contains("Incorrect password"));

		root.get("/servlets/rootsysadd?query=delete&rootsysadd=r2");
		// Unlike edit_sysadd, this delete link carries no token.
		assertEquals("0", Web.one("select count(*) from super_root_tbl where rootid = 'r2'"));
	}

	@Test
	public void aSysaddMadeByNewsysaddLogsInToItsGroup() throws Exception {
		// Creates sysadd s1 for the existing user u1. A repeated id is refused, and so is an
		// unknown uuid, before the new sysadd logs in through Authsys_grp.
		String page = root.get("/servlets/newsysadd?query=new&sysaddid=s1&uuid=u1&password=s1pw");
		assertTrue(page, page.contains("New sysadd  created"));
		assertTrue(root.get("/servlets/newsysadd?query=new&sysaddid=s1&uuid=u1&password=s1pw").contains("sysaddid already exist"));
		assertTrue(root.get("/servlets/newsysadd?query=new&sysaddid=s2&uuid=nobody&password=x").contains("No such uuid"));
		assertTrue(new Web.Browser().get("/servlets/Authsys_grp?username=s1&passwd=s1pw").contains("Successful log in"));
	}

	@Test
	public void sysaddRoles() throws Exception {
		// Columns are the sysadd id, its uuid and the password() hash, the same order Web.sysadd
		// uses.
		Web.sql("insert into sysadd values('s1', 'u1', password('s1pw'))");
		Web.sql("insert into grouptbl values('g1', 'one'), ('g2', 'two')");
		String add = root.get("/servlets/edit_sysadd?query=add");
		assertTrue(add, add.contains("name=sysaddid"));
		// each change carries the session's token, which the forms and the delete links hold
		String token = add.replaceAll("(?s).*name=token value=(\\w+)>.*", "$1");
		assertTrue(root.get("/servlets/edit_sysadd?query=insert&sysaddid=s1&gid=g1&token=" + token).contains("created sucessfully"));
		// The same (s1, g1) role a second time is refused, and g9 is refused because grouptbl has
		// no such gid.
		assertTrue(root.get("/servlets/edit_sysadd?query=insert&sysaddid=s1&gid=g1&token=" + token).contains("Not Allowed"));
		assertTrue(root.get("/servlets/edit_sysadd?query=insert&sysaddid=s1&gid=g9&token=" + token).contains("no such gid"));

		assertTrue(root.get("/servlets/edit_sysadd?query=search").contains("edit_sysadd?query=edit&sysaddid=s1&gid=g1"));
		// %25 reaches the servlet as a literal %, and the single result for s1 shows that it
		// matches as a wildcard; g2 has no role yet, so the next search finds nothing.
		assertTrue(root.get("/servlets/searchsys?query=select&sysaddid=s%25&gid=").contains("Total Results found  1"));
		assertTrue(root.get("/servlets/searchsys?query=select&sysaddid=&gid=g2").contains("No Result found"));

		// The edit form carries the current gid as oldgid, which the modify request needs to find
		// the row it replaces.
		assertTrue(root.get("/servlets/edit_sysadd?query=edit&sysaddid=s1&gid=g1").contains("name=oldgid value=g1"));
		root.get("/servlets/edit_sysadd?query=modify&sysaddid=s1&oldgid=g1&gid=g2&token=" + token);
		assertEquals("g2", Web.one("select gid from rollperms where sysaddid = 's1'"));

		root.get("/servlets/edit_sysadd?query=chpasswd&sysaddid=s1&password=other&token=" + token);
		assertTrue(new Web.Browser().get("/servlets/Authsys_grp?username=s1&passwd=other").contains("Successful log in"));

		// The delete links on the search page carry the session token. A delete with no token and
		// one with a wrong token both leave the row, and only the matching token removes it.
		assertTrue(root.get("/servlets/edit_sysadd?query=search").contains("gid=g2&token=" + token + ">delete"));
		root.get("/servlets/edit_sysadd?query=delete&sysaddid=s1&gid=g2");
		root.get("/servlets/edit_sysadd?query=delete&sysaddid=s1&gid=g2&token=other");
		assertEquals("1", Web.one("select count(*) from rollperms"));
		root.get("/servlets/edit_sysadd?query=delete&sysaddid=s1&gid=g2&token=" + token);
		assertEquals("0", Web.one("select count(*) from rollperms"));
		// Four rows match the four changes that succeeded: insert, modify, chpasswd and delete.
		assertEquals("4", Web.one("select count(*) from logs"));
	}

	@Test
	public void deleteASysaddWithItsRoles() throws Exception {
		Web.sql("insert into sysadd values('s1', 'u1', password('s1pw'))");
		Web.sql("insert into rollperms values('s1', 'g1')");
		// Deletion takes two requests: con picks the uuid and del carries none, so the choice must
		// be remembered between them for this browser. Both the sysadd row and its role go.
		root.get("/servlets/delsysadd?query=con&uuid=u1");
		root.get("/servlets/delsysadd?query=del");
		assertEquals("0", Web.one("select count(*) from sysadd"));
		assertEquals("0", Web.one("select count(*) from rollperms"));
	}

	@Test
	public void deleteAUserEverywhereKeepingACopyInOldusersThenDeleteTheCopy() throws Exception {
		// Places u1 in every table the deletion must clear: group table g1, usergid, netaccess,
		// sysadd and rollperms, besides user. The user row is copied into oldusers, where fname
		// Alice comes from Web.user.
		Web.sql("create table g1 (uuid varchar(20))");
		Web.sql("insert into g1 values('u1')");
		Web.sql("insert into usergid values('u1', 'g1')");
		Web.sql("insert into sysadd values('s1', 'u1', password('s1pw'))");
		Web.sql("insert into rollperms values('s1', 'g1')");
		// With no query, and again after con picks u1, the page shows its own form; del then acts
		// on the uuid picked by con.
		assertTrue(root.get("/servlets/rootdeluser").contains("<form action=rootdeluser"));
		assertTrue(root.get("/servlets/rootdeluser?query=con&uuid=u1").contains("<form action=rootdeluser"));
		root.get("/servlets/rootdeluser?query=del");
		for (String table : new String[] { "user", "g1", "usergid", "netaccess", "sysadd", "rollperms" })
			assertEquals(table, "0", Web.one("select count(*) from " + table));
		assertEquals("Alice", Web.one("select fname from oldusers where uuid = 'u1'"));

		assertTrue(root.get("/servlets/delolduser").contains("<form action=delolduser"));
		root.get("/servlets/delolduser?query=del&uuid=u1");
		assertEquals("0", Web.one("select count(*) from oldusers"));
	}

	@Test
	public void addAGroupWithItsTable() throws Exception {
		// fields=2 makes the form offer inputs up to field2.
		assertTrue(root.get("/servlets/group_add?query=new&gid=g1&group_info=one&fields=2").contains("name=\"field2\""));
		// Two column definitions: uuid as varchar with an empty length and not null, and room as
		// int of length 5, which the database reports as int(5) in schema CAS.
		String page = root.post("/servlets/group_add", Web.form("query", "enterred", "table_name", "g1", "group_info", "one", "fields", "2",
				"field1", "uuid", "type1", "varchar", "field1_length", "", "null1", "not_null",
				"field2", "room", "type2", "int", "field2_length", "5", "null2", "null"));
		assertTrue(page, page.contains("Successful Creation"));
		assertEquals("one", Web.one("select group_info from grouptbl where gid = 'g1'"));
		assertEquals("int(5)", Web.one("select column_type from information_schema.columns where table_schema = 'CAS' and table_name = 'g1' and column_name = 'room'"));
		assertTrue(root.get("/servlets/group_add?query=new&gid=g1&fields=1").contains("already exists"));
		// A table name with a semicolon and spaces is refused before any table is made.
		assertTrue(root.post("/servlets/group_add", Web.form("query", "enterred", "table_name", "g2; drop table user", "fields", "0")).contains("Invalid table name"));
	}

	@Test
	public void editAndDeleteAGroup() throws Exception {
		Web.sql("create table g1 (uuid varchar(20))");
		Web.sql("insert into grouptbl values('g1', 'one')");
		Web.sql("insert into usergid values('u1', 'g1')");
		Web.sql("insert into rollperms values('s1', 'g1')");
		// Table g1 and rows in grouptbl, usergid and rollperms are what the cascading delete must
		// remove.
		assertTrue(root.get("/servlets/group_edit?query=browse").contains("group_edit?query=edit&gid=g1"));
		assertTrue(root.get("/servlets/group_edit?query=edit&gid=g1").contains("name=\"group_info\" value=\"one\""));
		// The modify request names the group by oldgid and changes only its group_info.
		root.get("/servlets/group_edit?query=modify&oldgid=g1&group_info=uno");
		assertEquals("uno", Web.one("select group_info from grouptbl"));
		// Delete only asks for confirmation; cascade_delete drops table g1 and clears the group
		// from the three tables.
		assertTrue(root.get("/servlets/group_edit?query=delete&gid=g1").contains("ARE YOU SURE"));
		root.get("/servlets/group_edit?query=cascade_delete&gid=g1");
		assertNull(Web.one("select table_name from information_schema.tables where table_schema = 'CAS' and table_name = 'g1'"));
		for (String table : new String[] { "grouptbl", "usergid", "rollperms" })
			assertEquals(table, "0", Web.one("select count(*) from " + table));
	}

	@Test
	public void applications() throws Exception {
		// The new application's secmode is stored as given, Y.
		root.get("/servlets/modapp?query=new&app_id=app&app_name=App&secmode=Y&app_url=http://app.campus.example/");
		assertEquals("Y", Web.one("select secmode from indexapp where app_id = 'app'"));
		// The delete link on the listing page escapes its & as &amp;.
		assertTrue(root.get("/servlets/modapp?query=see").contains("modapp?query=delete&amp;app_id=app"));
		root.get("/servlets/modapp?query=delete&app_id=app");
		assertEquals("0", Web.one("select count(*) from indexapp"));
	}

	@Test
	public void withoutASessionEachAdminPageRefusesAndKeepsNoConnection() throws Exception {
		// The count below is therefore taken after these connections are already open, so only a
		// page that keeps one changes it.
		root.get("/servlets/group_edit?query=browse"); // it takes two connections
		int connections = Web.connections();
		for (String page : new String[] { "newsysadd", "rootsysadd?query=browse", "searchsys", "edit_sysadd?query=search", "delsysadd",
				"rootdeluser", "group_add?query=add", "group_edit?query=browse", "modapp", "rootlogout", "addaccount?gid=g1" }) {
			// A new browser has no session, so each page must answer with one of the two refusal
			// texts, and none may show an exception.
			String text = new Web.Browser().get("/servlets/" + page);
			assertTrue(page + ": " + text, (text.contains("Could not Authenticate") || text.contains("Error Logging in")) && !text.contains("Exception"));
		}
		assertEquals(connections, Web.connections());
	}

	@Test
	public void failingRequestsKeepNoConnection() throws Exception {
		// Group gone has no table and no grouptbl row, so its cascade_delete, and also the
		// deletion of u1, who belongs to it, answer with an error.
		Web.sql("insert into usergid values('u1', 'gone')");
		root.get("/servlets/group_edit?query=browse");
		int connections = Web.connections();
		assertTrue(root.get("/servlets/group_edit?query=cascade_delete&gid=gone").contains("error"));
		// a-b is refused as a table name because of the hyphen.
		assertTrue(root.get("/servlets/group_add?query=enterred&table_name=a-b&fields=0").contains("Invalid table name"));
		root.get("/servlets/rootdeluser?query=con&uuid=u1");
		assertTrue(root.get("/servlets/rootdeluser?query=del").contains("error"));
		// no query is no error either
		assertTrue(root.get("/servlets/group_edit").contains("</table></td></tr></table>"));
		assertEquals(connections, Web.connections());
	}

	@Test
	public void requestValuesAreEscapedInThePages() throws Exception {
		// %3Cb%3E arrives as <b> and must come back as &lt;b&gt;; the %22 and %3Ci%3E in
		// group_info come back as &quot; and &lt;i&gt;.
		assertTrue(root.get("/servlets/group_edit?query=edit&gid=%3Cb%3E").contains("<td>&lt;b&gt;</td>"));
		assertTrue(root.get("/servlets/group_edit?query=delete&gid=%3Cb%3E").contains("name=\"gid\" value=\"&lt;b&gt;\""));
		String page = root.get("/servlets/group_add?query=new&gid=%3Cb%3E&group_info=%22%3Ci%3E&fields=1");
		assertTrue(page, page.contains("name=table_name value=\"&lt;b&gt;\"") && page.contains("name=group_info value=\"&quot;&lt;i&gt;\""));
		page = root.get("/servlets/group_add?query=enterred&table_name=%3Cb%3E&fields=0");
		assertTrue(page, page.contains("Invalid table name: &lt;b&gt;"));
	}

	@Test
	public void rootLogoutEndsTheSession() throws Exception {
		// After logout the same browser's cookies no longer pass the check on newsysadd.
		assertTrue(root.get("/servlets/rootlogout").contains("<a href=/mainpage.shtml>home</a>"));
		assertTrue(root.get("/servlets/newsysadd").contains("Could not Authenticate"));
	}
}
