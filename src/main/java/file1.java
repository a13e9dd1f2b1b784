/*
 * Writes a string to a file by way of DataOutputStream.writeBytes and ignores any exception.
 */
import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class file1
{
	public static void write (String path,String text)
	{
		try
		{
			FileOutputStream	fostream	=	new FileOutputStream(path);
        	DataOutputStream	fdata		=	new DataOutputStream(fostream);
        	// writeBytes keeps only the low byte of each char, e.g. 'é' (U+00E9) is written as
        	// 0xE9 and U+0100 as 0x00.
        	fdata.writeBytes(text);
        	fostream.close(); 
		}
		catch(Exception e){}
	}
	public static void main(String a[])
	{
		write("fuk","as;kljfhilhdf/klda:");
	}
	
}
