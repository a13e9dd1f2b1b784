import connectionpool.PoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the web application as web.xml joins it, on an embedded Jetty, the CAS database
 * that db/setup.sh made, and a browser that keeps every cookie it is given.
 */
class Web {
	static final String[] TABLES = { "netaccess", "user", "oldusers", "usergid", "cur_sess", "indexapp",
			"super_root_tbl", "sysadd", "rollperms", "grouptbl", "logs" };
	private static Server server;
	static int port;
	private static Connection db;

	/** Starts the server once, points HTTPClient's host y at it and empties the database. */
	static void start() throws Exception {
		if (server == null) {
			server = new Server(0);
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			app.setParentLoaderPriority(true);
			server.setHandler(app);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			db = PoolManager.getInstance().getConnection("CAS");
		}
		for (String table : TABLES)
			sql("delete from " + table);
		sql("drop table if exists g1, g2");
	}

	static int sql(String statement, String... values) throws SQLException {
		try (PreparedStatement ps = prepare(statement, values)) {
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row, or null. */
	static String one(String query, String... values) throws SQLException {
		try (PreparedStatement ps = prepare(query, values); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static PreparedStatement prepare(String statement, String... values) throws SQLException {
		PreparedStatement ps = db.prepareStatement(statement);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		return ps;
	}

	/** The connections open on the database server: a page that keeps its connection adds one. */
	static int connections() throws SQLException {
		return Integer.parseInt(one("select variable_value from information_schema.global_status where variable_name = 'THREADS_CONNECTED'"));
	}

	/** A user with a net access (passwd1) and a security (passwd2) password. */
	static void user(String uuid, String username, String fname, String passwd1, String passwd2) throws SQLException {
		sql("insert into user values(?, ?, ?)", uuid, fname, fname.toLowerCase() + "@mail.example");
		sql("insert into netaccess values(?, ?, password(?), password(?))", username, uuid, passwd1, passwd2);
	}

	/** A browser logged in as root "root". */
	static Browser root() throws Exception {
		sql("insert into super_root_tbl values('root', password('rootpw'), 'u0')");
		Browser b = new Browser();
		b.get("/servlets/Authsys?username=root&passwd=rootpw");
		return b;
	}

	/** A browser logged in as sysadd "s1" of group g1, with table g1(uuid, room). */
	static Browser sysadd() throws Exception {
		sql("create table g1 (uuid varchar(20), room varchar(20))");
		sql("insert into grouptbl values('g1', 'first group')");
		sql("insert into sysadd values('s1', 'u0', password('s1pw'))");
		sql("insert into rollperms values('s1', 'g1')");
		Browser b = new Browser();
		b.get("/servlets/Authsys_grp?username=s1&passwd=s1pw&gid=g1");
		return b;
	}

	/** A request that carries only the given cookies, as MainFunction reads it. */
	static HttpServletRequest request(Cookie... cookies) {
		return (HttpServletRequest) Proxy.newProxyInstance(Web.class.getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getCookies") ? cookies : null);
	}

	static String form(String... namesAndValues) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2)
			s.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		return s.toString();
	}

	static class Browser {
		final Map<String, String> cookies = new LinkedHashMap<String, String>();
		String location;

		String get(String path) throws IOException {
			return request("GET", path, null);
		}

		String post(String path, String form) throws IOException {
			return request("POST", path, form);
		}

		String request(String method, String path, String form) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path)
					.openConnection(java.net.Proxy.NO_PROXY);
			c.setRequestMethod(method);
			c.setInstanceFollowRedirects(false);
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet())
				cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
			c.setRequestProperty("Cookie", cookie.toString());
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			int code = c.getResponseCode();
			location = c.getHeaderField("Location");
			List<String> set = c.getHeaderFields().get("Set-Cookie");
			if (set != null)
				for (String s : set) {
					String pair = s.split(";", 2)[0];
					cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
