import connectionpool.PoolManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class App_CasInterface extends HttpServlet 
{
	PoolManager pool = null;
	public void init(ServletConfig config) throws ServletException 
	{
		super.init( config );
		pool = PoolManager.getInstance();
	}
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
	
	 CryptServer xyz = new CryptServer("serverSecretKey");
	 Hashtable ht = new Hashtable();	
	 
         Connection myCom = pool.getConnection("CAS");
	
		try
		{
			ht = (Hashtable)xyz.getDecryptedObject(req);
			String appId = (String)ht.get("appId");
			String cookie = (String)ht.get("cookie");
//Retrieving the username from the current session using the cookie sent by the client
			PreparedStatement st1 = myCom.prepareStatement("Select * from cur_sess where cookie = ?");
			PreparedStatement st2 = myCom.prepareStatement("Select secmode from indexapp where app_id = ?");
			PreparedStatement st3 = myCom.prepareStatement("Select  uuid from netaccess where username = ?");
			PreparedStatement st4 = myCom.prepareStatement("Select * from user where uuid = ?");
			PreparedStatement st5 = myCom.prepareStatement("Select gid from usergid where uuid = ?");
			String cookie_in_sess = Encrypt.hash( cookie );
			st1.setString(1, cookie_in_sess);
			ResultSet res6 = st1.executeQuery();
			String secmode = "1";
			ht.put("response","false");
			String uuid = "";
			String gid = "";
			String username = "";
//Obtaining the security mode for the application with app_id = appId for comparing with the users session mode.
			st2.setString(1, appId);
			ResultSet res7 = st2.executeQuery();
			while ( res7.next() )
				secmode = res7.getString( "secmode") ;
			
			while ( res6.next() )
        {
			String userSessionMode = res6.getString("secmode");
//Login succeeds only if the session mode is "Y" or matches the application's security mode.
			if ( userSessionMode.equals("Y") || userSessionMode.equals(secmode ) )	
			{
				ht.put("response","true");
				username = res6.getString( "username");
//Obtaining the uuid of the user from netaccess table, using the username		
				st3.setString(1, username);
				ResultSet res5 = st3.executeQuery();
//If the user wants the information about the user like uid,name etc, the same is provided in the case below.
				if ( ht.containsKey("getUserInfo") )
				{
					if(res5.next())
					{
					uuid = res5.getString("uuid");
					st4.setString(1, uuid);
					ResultSet res9 = st4.executeQuery();
                        ResultSetMetaData rsmd = res9.getMetaData();
					while ( res9.next() )
						{
							int columns = rsmd.getColumnCount();
							for (int i = 1; i <= columns; i++)
									ht.put(rsmd.getColumnName(i), res9.getString(rsmd.getColumnName(i))); 
						}
					st5.setString(1, uuid);
					ResultSet res10 = st5.executeQuery();
					try
					{
						while ( res10.next() )
							{
								gid = res10.getString("gid");
								PreparedStatement st6 = myCom.prepareStatement("Select * from " + gid + " where uuid = ?");
								st6.setString(1, uuid);
								ResultSet res11 = st6.executeQuery();
								rsmd = res11.getMetaData();
								while ( res11.next() )
								{
									int columns = rsmd.getColumnCount();
									for (int i = 1; i <= columns; i++)
											ht.put(rsmd.getColumnName(i), res11.getString(rsmd.getColumnName(i))) ;
								}
							}
					}catch(Exception e){}
				}
				}
			}
		}
		}
	catch( Exception e ){
		ht.put("response","false");
	}
	try{
			pool.freeConnection("CAS", myCom);
		res.getOutputStream().write( xyz.getCryptedStream(ht) );
	}
	catch(Exception e){}
	}
	public void destroy() 
	{
		pool.release();
	}
}
