import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class file1
{
	public static void write (String serverPubicKeypath,String pubickey)
	{
		try
		{
			FileOutputStream	fostream	=	new FileOutputStream(serverPubicKeypath);
        	DataOutputStream	fdata		=	new DataOutputStream(fostream);
        	fdata.writeBytes(pubickey);
        	fostream.close(); 
		}
		catch(Exception e){}
	}
	public static void main(String a[])
	{
		write("fuk","as;kljfhilhdf/klda:");
	}
	
}
