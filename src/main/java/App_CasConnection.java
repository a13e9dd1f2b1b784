import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import java.net.URL;
import java.util.Hashtable;

public class App_CasConnection{

	URL Posturl;
	Hashtable HT = new Hashtable();
	Hashtable ht = new Hashtable();
	String clientID;
	CryptClient crypt;
	String query;
	String cookie;
	
	
	public App_CasConnection(String clientID, String clientPrivateKey, String clientPrivateKeyPassword ,URL url){

		Posturl = url;
		this.clientID = clientID;
		try{

			crypt = new CryptClient( clientID , clientPrivateKey , clientPrivateKeyPassword );	
		}
		catch(Exception e)
		{
			System.out.println("gaya");
		}
		
		
	}
	
	public void registerRequest( String key, String value){
		HT.put(key,value);
	}
	public void registerRequest( String key){
		this.registerRequest(key,"");
	}
	public void registerQuery(String query){
			this.query = query;
	}
	public void registerCookie( String cookie){
			this.cookie = cookie;
	}
	public void PostObject1(String url){
		Hashtable obj = null;
		obj = new Hashtable();
		try{
			HTTPResponse Rs = new HTTPConnection(Posturl).Post(url,crypt.getCryptedStream(HT));
			obj = (Hashtable)crypt.getDecryptedObject(Rs.getData());
		}
		catch(Exception e){
			e.printStackTrace();
			HT.put("response","false");
			return;
		}
		if(!obj.containsKey("response"))
	        {
	                obj.put("response","false");
	                file1.write("/home/example/project/install/apache/CAS/f4","noresponse");
	        }
		HT = obj;
	}
	public void PostObject2(String url){
		Hashtable obj = null;
		obj = new Hashtable();
		try{
				HTTPResponse Rs = new HTTPConnection(Posturl).Post(url,crypt.getCryptedStream(query));
				obj = (Hashtable)crypt.getDecryptedObject(Rs.getData());
		}
			catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
		 ht = obj;
	}
	public void PostObject3(String url){
		try{
				new HTTPConnection(Posturl).Post(url,crypt.getCryptedStream(cookie)).getStatusCode();
		}
			catch(Exception e)
			{
				return;
			}
	}
	public String getValue( String key ){
		return( (String)HT.get( key ) );
	}
	public Hashtable gettable(){
		return HT;
	}
	public Hashtable getResultable(){
		return ht;
	}

}
