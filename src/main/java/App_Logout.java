/*
 * Servlet that ends a session by decrypting the cookie string from the request and deleting the
 * matching cur_sess rows. Errors are swallowed, no response body is written, and the connection is
 * handed back to the pool after the try.
 */
import connectionpool.PoolManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class App_Logout extends HttpServlet{

	/**
	 * Static field, so it is shared by every instance and concurrent request.
	 */
	public static Connection myCom = null;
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
		CryptServer crypt = new CryptServer( "serverSecretKey");
         myCom = pool.getConnection("CAS");
         
		 try
		{
			PreparedStatement st = myCom.prepareStatement("delete from cur_sess where cookie = ?");
			String cookie = (String)crypt.getDecryptedObject(req);
	        // cur_sess stores hashed cookies, so the raw value must be hashed before comparing.
	        cookie = Encrypt.hash( cookie );
			st.setString(1, cookie);
			st.executeUpdate();
			
		}
		catch(Exception e)
		{
		}
		pool.freeConnection("CAS", myCom);
	}
	public void destroy() 
{
	pool.release();
}
}
