/**
 * The CAS configuration that the servlets, HTML, HTMLG and Load construct. The database
 * settings live in db.properties, which connectionpool.PoolManager reads.
 */
public class CASConfig {
}
