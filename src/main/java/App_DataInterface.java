/*
 * Servlet that decrypts a SQL string from the request and runs it only when its uppercase form
 * contains none of INSERT, DELETE, UPDATE, DROP, CREATE or ALTER. It returns all result rows
 * flattened into one encrypted Hashtable. A pooled "CAS" connection is taken per request and freed
 * before the reply is written.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class App_DataInterface extends HttpServlet 
{
	PoolManager pool; 
	
	public void init(ServletConfig config) throws ServletException 
{
	super.init( config );
	try
	{
	pool = PoolManager.getInstance();
	}catch(Exception e){}
}
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		
			ResultSet rs = null;
			Connection myCom = null;
		 CryptServer crypt = new CryptServer( "serverSecretKey");
		 Hashtable ht = new Hashtable();	
		 try
		{
			myCom = pool.getConnection("CAS");
			Statement st = myCom.createStatement();
			
			String query = (String)crypt.getDecryptedObject(req);
			String temp = query.toUpperCase();
		
		// Matching is by substring anywhere in the text, so a name like CREATED also stops the
		// query. In that case rs stays null, getMetaData throws, and an empty table is sent.
		if( ( temp.indexOf("INSERT") ) == -1 && ( temp.indexOf("DELETE") ) == -1 && ( temp.indexOf("UPDATE") ) == -1 && ( temp.indexOf("DROP") ) == -1 && ( temp.indexOf("CREATE") ) == -1 && ( temp.indexOf("ALTER") ) == -1)
			rs = st.executeQuery( query );
			ResultSetMetaData rsmd = rs.getMetaData();
	
			// Keys are the column name plus a 1-based row number, so two rows of column id give
			// id1 and id2.
			int len = 0;
			while ( rs.next() ){
				int columns = rsmd.getColumnCount();
				len++;
				for (int i = 1; i <= columns; i++)
						ht.put(rsmd.getColumnName(i)+ "" + len, rs.getString(rsmd.getColumnName(i))) ; 
			}
		}
		catch(Exception e){}
		try{
		pool.freeConnection("CAS", myCom);
		res.getOutputStream().write( crypt.getCryptedStream(ht) );
		}
		catch( Exception e ){}
	}
	public void destroy() 
{
	pool.release();
}
}
