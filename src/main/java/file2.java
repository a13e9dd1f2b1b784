/*
 * Reads a serialized PublicKey object from the given path and returns its toString text, printing
 * progress markers to standard output; on any failure it prints "wah" and returns "". main prints
 * the result for its first argument.
 */
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import java.security.PublicKey;

public class file2
{
	public static String read(String path)
	{
		String pk = "";
		try
		{
			System.out.println("1");
			FileInputStream fEncKey = new FileInputStream(path);
			System.out.println("2");
	        ObjectInputStream oEncKey = new ObjectInputStream(fEncKey);
			System.out.println("go");
			// A stored object that is not a PublicKey throws ClassCastException, which is caught
			// below and leaves "" as the result.
			PublicKey verifyingKey = (PublicKey) oEncKey.readObject();
			System.out.println("go1");
			pk = verifyingKey.toString();
			System.out.println("go2");
			fEncKey.close();
		}
		catch(Exception e)
		{
			System.out.println("wah");
		}
		return(pk);
	}
	public static void main(String a[])
	{
		System.out.println(read(a[0]));
	}
}
