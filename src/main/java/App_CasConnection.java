/*
 * Client-side helper that collects key/value pairs, a query string or a cookie, encrypts one of
 * them with CryptClient and posts it through HTTPConnection to the stored base URL, then decrypts
 * the reply. Request pairs go out from table, and the decrypted reply Hashtable replaces table, so
 * getValue reads reply values after postRequest. Query replies land in resultTable instead. Each
 * register call must come before its matching post call, which reads the stored value.
 */
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import java.net.URL;
import java.util.Hashtable;

public class App_CasConnection{

	URL Posturl;
	Hashtable table = new Hashtable();
	Hashtable resultTable = new Hashtable();
	String clientID;
	CryptClient crypt;
	String query;
	String cookie;
	
	
	public App_CasConnection(String clientID, String clientSecretKeyPath, String serverPublicKeyPath ,URL url){

		Posturl = url;
		this.clientID = clientID;
		try{

			// If construction throws, crypt stays null, and each post method then fails inside its
			// try and returns early.
			crypt = new CryptClient( clientID , clientSecretKeyPath , serverPublicKeyPath );	
		}
		catch(Exception e)
		{
			System.out.println("gaya");
		}
		
		
	}
	
	public void registerRequest( String key, String value){
		table.put(key,value);
	}
	public void registerRequest( String key){
		// Registers the key with an empty string as its value.
		this.registerRequest(key,"");
	}
	public void registerQuery(String query){
			this.query = query;
	}
	public void registerCookie( String cookie){
			this.cookie = cookie;
	}
	public void postRequest(String url){
		Hashtable obj = new Hashtable();
		try{
			HTTPResponse response = new HTTPConnection(Posturl).Post(url,crypt.getCryptedStream(table));
			obj = (Hashtable)crypt.getDecryptedObject(response.getData());
		}
		catch(Exception e){
			e.printStackTrace();
			// On failure, the outgoing table keeps its sent pairs and gains response "false", so
			// getValue("response") still reports the outcome.
			table.put("response","false");
			return;
		}
		// A reply without a "response" key is given "false", so callers can test that key after a
		// successful exchange.
		if(!obj.containsKey("response"))
	        {
	                obj.put("response","false");
	                file1.write("/home/example/project/install/apache/CAS/f4","noresponse");
	        }
		table = obj;
	}
	public void postQuery(String url){
		Hashtable obj = new Hashtable();
		try{
				HTTPResponse response = new HTTPConnection(Posturl).Post(url,crypt.getCryptedStream(query));
				obj = (Hashtable)crypt.getDecryptedObject(response.getData());
		}
			catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
		 resultTable = obj;
	}
	public void postCookie(String url){
		try{
				new HTTPConnection(Posturl).Post(url,crypt.getCryptedStream(cookie)).getStatusCode();
		}
			catch(Exception e)
			{
				return;
			}
	}
	public String getValue( String key ){
		return( (String)table.get( key ) );
	}
	public Hashtable gettable(){
		return table;
	}
	public Hashtable getResultable(){
		return resultTable;
	}

}
