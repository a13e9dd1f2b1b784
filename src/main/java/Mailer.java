import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class Mailer extends Thread 
{
	private static final int smtpport = 25;
	String address;
	String body;
	public void run()
	{
		try{
			mail();
		}catch(IOException ie)
		{}
	}
	private void mail() throws IOException
	{
		String hostname = "mail.example";
		String sender = "CAS@mail.example";
		Socket s;
		try{
			s = new Socket(hostname, smtpport);
		}
		catch(UnknownHostException uhe)
		{
			throw new IOException();
		}
		InputStream is = s.getInputStream();
		OutputStream os = s.getOutputStream();
		String cmdstr = "HELO cas"+"\r\n";
		cmdstr += "MAIL From: "+sender+"\r\n";
		cmdstr += "RCPT To: "+address+"\r\n";
		cmdstr += "DATA"+"\r\n";
		cmdstr += body+"\r\n";
		cmdstr += "."+"\r\n";
		os.write(cmdstr.getBytes());
		os.flush();
		is.read();
		is.close();
		os.close();
		s.close();
	}
	public static void main(String args[])
	{
		Mailer m = new Mailer("someone@mail.example", "test");
		m.start();
	}
	public Mailer(String address, String body)
	{
		this.address= address;
		this.body = body;
	}
}
