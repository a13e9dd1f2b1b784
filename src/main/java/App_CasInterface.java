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
	
	 CryptServer crypt = new CryptServer("serverSecretKey");
	 Hashtable ht = new Hashtable();	
	 
         Connection myCom = pool.getConnection("CAS");
	
		try
		{
			ht = (Hashtable)crypt.getDecryptedObject(req);
			String appId = (String)ht.get("appId");
			String cookie = (String)ht.get("cookie");
//Retrieving the username from the current session using the cookie sent by the client
			PreparedStatement sessionQuery = myCom.prepareStatement("Select * from cur_sess where cookie = ?");
			PreparedStatement modeQuery = myCom.prepareStatement("Select secmode from indexapp where app_id = ?");
			PreparedStatement uuidQuery = myCom.prepareStatement("Select  uuid from netaccess where username = ?");
			PreparedStatement userQuery = myCom.prepareStatement("Select * from user where uuid = ?");
			PreparedStatement groupQuery = myCom.prepareStatement("Select gid from usergid where uuid = ?");
			String cookie_in_sess = Encrypt.hash( cookie );
			sessionQuery.setString(1, cookie_in_sess);
			ResultSet sessions = sessionQuery.executeQuery();
			String secmode = "1";
			ht.put("response","false");
			String uuid = "";
			String gid = "";
			String username = "";
//Obtaining the security mode for the application with app_id = appId for comparing with the users session mode.
			modeQuery.setString(1, appId);
			ResultSet modes = modeQuery.executeQuery();
			while ( modes.next() )
				secmode = modes.getString( "secmode") ;
			
			while ( sessions.next() )
        {
			String userSessionMode = sessions.getString("secmode");
//Login succeeds only if the session mode is "Y" or matches the application's security mode.
			if ( userSessionMode.equals("Y") || userSessionMode.equals(secmode ) )	
			{
				ht.put("response","true");
				username = sessions.getString( "username");
//Obtaining the uuid of the user from netaccess table, using the username		
				uuidQuery.setString(1, username);
				ResultSet uuids = uuidQuery.executeQuery();
//If the user wants the information about the user like uid,name etc, the same is provided in the case below.
				if ( ht.containsKey("getUserInfo") )
				{
					if(uuids.next())
					{
					uuid = uuids.getString("uuid");
					userQuery.setString(1, uuid);
					ResultSet users = userQuery.executeQuery();
                        ResultSetMetaData rsmd = users.getMetaData();
					while ( users.next() )
						{
							int columns = rsmd.getColumnCount();
							for (int i = 1; i <= columns; i++)
									ht.put(rsmd.getColumnName(i), users.getString(rsmd.getColumnName(i))); 
						}
					groupQuery.setString(1, uuid);
					ResultSet groups = groupQuery.executeQuery();
					try
					{
						while ( groups.next() )
							{
								gid = groups.getString("gid");
								PreparedStatement memberQuery = myCom.prepareStatement("Select * from " + gid + " where uuid = ?");
								memberQuery.setString(1, uuid);
								ResultSet members = memberQuery.executeQuery();
								rsmd = members.getMetaData();
								while ( members.next() )
								{
									int columns = rsmd.getColumnCount();
									for (int i = 1; i <= columns; i++)
											ht.put(rsmd.getColumnName(i), members.getString(rsmd.getColumnName(i))) ;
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
		res.getOutputStream().write( crypt.getCryptedStream(ht) );
	}
	catch(Exception e){}
	}
	public void destroy() 
	{
		pool.release();
	}
}
