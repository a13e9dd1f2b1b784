package connectionpool;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Hands out pooled JDBC connections by pool name. Each pool NAME takes NAME.url, NAME.user and
 * NAME.password from db.properties on the class path. Every getInstance() counts a client, and the
 * last client's release() closes the connections. The statements made on a connection are closed
 * when it is freed, so none are left open on a pooled connection.
 */
public class PoolManager {
	private static PoolManager instance;
	private static int clients;

	private final Properties props = new Properties();
	private final Map<String, List<Connection>> free = new HashMap<String, List<Connection>>();
	private final Map<Connection, List<Statement>> statements = new HashMap<Connection, List<Statement>>();

	private PoolManager() {
		try (InputStream in = PoolManager.class.getResourceAsStream("/db.properties")) {
			props.load(in);
		} catch (Exception e) {
			System.out.println("could not read db.properties " + e);
		}
	}

	public static synchronized PoolManager getInstance() {
		if (instance == null)
			instance = new PoolManager();
		clients++;
		return instance;
	}

	/** Returns a free connection of the pool, or a new one; null when none can be opened. */
	public synchronized Connection getConnection(String name) {
		List<Connection> pool = free.get(name);
		if (pool != null && !pool.isEmpty())
			return pool.remove(pool.size() - 1);
		try {
			return track(DriverManager.getConnection(props.getProperty(name + ".url"),
					props.getProperty(name + ".user"), props.getProperty(name + ".password")));
		} catch (SQLException e) {
			System.out.println("could not open a connection to " + name + ": " + e);
			return null;
		}
	}

	public synchronized void freeConnection(String name, Connection con) {
		if (con == null)
			return;
		List<Statement> open = statements.get(con);
		if (open != null) {
			for (Statement st : open)
				try {
					st.close();
				} catch (SQLException e) {
				}
			open.clear();
		}
		List<Connection> pool = free.get(name);
		if (pool == null)
			free.put(name, pool = new ArrayList<Connection>());
		pool.add(con);
	}

	/** The connection, recording each statement that it makes. */
	private Connection track(Connection real) {
		List<Statement> open = new ArrayList<Statement>();
		Connection con = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class[] { Connection.class }, (proxy, method, args) -> {
					try {
						Object result = method.invoke(real, args);
						if (result instanceof Statement)
							open.add((Statement) result);
						return result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		statements.put(con, open);
		return con;
	}

	public synchronized void release() {
		if (--clients > 0)
			return;
		for (List<Connection> pool : free.values())
			for (Connection con : pool)
				try {
					con.close();
				} catch (SQLException e) {
				}
		free.clear();
		statements.clear();
	}
}
