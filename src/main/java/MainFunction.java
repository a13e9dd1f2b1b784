/*
 * Static helpers that call the central authentication server through App_CasConnection for an
 * application. doAuthentication forwards the request's Challenge cookie and the application id,
 * copies the reply's data entries into the caller's table, and returns whether the reply's
 * response entry equals true; when it does not, it writes a not-authenticated HTML page. getData
 * posts a database query and returns its result table. logout posts the cookie and then writes a
 * logged-out page. Each call builds its own connection object, so the methods share no state.
 */
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class MainFunction 
{
    /**
     * Returns false on every failure. hash is the caller's output table. A sessionFlag of exactly
     * "secure" picks the secure link, and any other value picks the insecure one.
     */
    public static boolean doAuthentication( HttpServletRequest request, PrintWriter cout, String appId, String clientSecretKeyPath, String serverPublicKeyPath,boolean localREQ, String sessionFlag, Hashtable hash)
	{
		boolean status = false;
		Hashtable htable = new Hashtable();

		try
		{
			String cookie = "";
			URL myURL = new URL("http://y");

			Cookie cookies[] = request.getCookies();              

			// getCookies can return null when the request carries none. The exception that follows
			// is swallowed here, so cookie stays empty and the no-cookie branch runs. With several
			// Challenge cookies, the last one wins.
			try
			{
				for(int i=0;i<cookies.length;i++)
				{
					if(cookies[i].getName().equals("Challenge"))
			                  cookie=cookies[i].getValue();
				}         
			}
			catch(Exception e)
			{}
		
			if(!cookie.equals(""))
			{
				App_CasConnection appChallenge = new App_CasConnection(appId, clientSecretKeyPath, serverPublicKeyPath, myURL);

				if(localREQ)
				{
					// Only local requests register getUserInfo, and the copy loop below leaves out
					// that key.
					appChallenge.registerRequest("getUserInfo");
				}
				appChallenge.registerRequest("cookie", cookie);
				appChallenge.registerRequest("appId", appId);
				appChallenge.postRequest("/servlet/App_CasInterface");

				htable = appChallenge.gettable();
			
				// copy everything except the request bookkeeping entries
				for ( Enumeration e = htable.keys(); e.hasMoreElements(); )
				{
					String key = (String)e.nextElement();
					// The response key is left out too, so in this branch the caller learns the
					// outcome only from the return value. Only the no-cookie branch writes
					// response into hash.
					if ( !key.equals("getUserInfo") && ( !key.equals("cookie") && ( !key.equals("appId") && !key.equals("response") ))	 )
					hash.put(key,htable.get(key));
				}
	
				// A reply without a response entry throws here. The outer catch then returns false
				// without writing a page, although hash already holds the copied entries.
				if( htable.get("response").equals("true") )
				    status = true;

				if( !(htable.get("response").equals("true")) )	
				{
					cout.println("<html><title>Not authenticated yet</title>");
					cout.println("<body bgcolor=00ffcc ><h1> <center>");

					cout.println("You have not been authenticated. Click here to authenticate yourself.");

					if(sessionFlag.equals("secure"))
						cout.println("<a href=/authentication_secure.shtml>Click here</a>");
					else
						cout.println("<a href=/authentication_insecure.shtml>Click here</a>");

					cout.println("</center></body></html>");
				}

				return status;

			}
			else
			{
				hash.put("response","false");
				cout.println("<html><title>Not authenticated yet</title>");
				cout.println("<body bgcolor=00ffcc text=000cff><h1>You have not been authenticated !</h1>");
				cout.println("<center>");
				cout.println("You have not yet been authenticated by the Central Authentication Server.<p>");
				cout.println( "Click here to get yourself authenticated.<p><br>");

				if(sessionFlag.equals("secure"))
		                    cout.println("<a href=/authentication_secure.shtml>Click here</a>");
				else
		                    cout.println("<a href=/authentication_insecure.shtml>Click here</a>");

				cout.println("</center></body></html>");

				return status;
			}
		}
		catch(Exception e)
		{
			status = false;
		}
		return status;
	}

	/**
	 * Any exception yields the empty table created above, the same value an empty result would
	 * give.
	 */
	public static Hashtable getData( String appID, String clientSecretKeyPath, String serverPublicKeyPath, String DB_Query )
	{
		URL myURL = null;	
		Hashtable hash=new Hashtable();

		try
		{
			myURL = new URL("http://y");
			App_CasConnection appData = new App_CasConnection( appID, clientSecretKeyPath, serverPublicKeyPath, myURL );

			appData.registerQuery(DB_Query);
			appData.postQuery("/servlets/App_DataInterface");
	                hash = appData.getResultable();
		}
		catch( Exception e )
		{
		}

		return hash;
	}

	public static void logout( HttpServletRequest request, PrintWriter cout, String appId, String clientSecretKeyPath, String serverPublicKeyPath )
        {
		URL myURL=null;
		try
		{
			myURL = new URL("http://y");
			App_CasConnection appLogout = new App_CasConnection(appId, clientSecretKeyPath, serverPublicKeyPath, myURL);

			String cookie="";
			Cookie cookies[] = request.getCookies();
			// A request without cookies throws here and skips the post. The logged-out page below
			// is still written, because it sits in its own try block.
			for(int i=0;i<cookies.length;i++)
			{
				if(cookies[i].getName().equals("Challenge"))
			            cookie=cookies[i].getValue();		
			}            
			file1.write("/home/casuser/project/install/apache/CAS/flog","in1 ");
			appLogout.registerCookie(cookie);
			appLogout.postCookie("/servlets/App_Logout");
		}
		catch(Exception e)
		{
			file1.write("/home/casuser/project/install/apache/CAS/fer","ertpt");
		}
              
              try
              {
	         cout.println("<HTML><HEAD><TITLE>LOGGED OUT ! </TITLE></HEAD>");
      		cout.println("<BODY>");
               cout.println("<CENTER>");
      		 cout.println("<B> U HAVE BEEN LOGGED OUT </B>");
      		cout.println("</CENTER>");
      		cout.println("</BODY>");
      		cout.println("</HTML>");
               }catch(Exception e){}
       }
}
