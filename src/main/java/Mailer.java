/*
 * Sends one email over SMTP on a background thread. The constructor stores the recipient and body,
 * and start() runs mail(). mail() connects to the fixed host on port 25, reads the greeting, then
 * writes each command and reads its reply before the next one. Every IOException, including an
 * unknown host, is swallowed in run, so failures make no sound.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
		// each command waits for the server's reply to the one before
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		// The body ends with "\r\n." and the write adds another "\r\n", so a lone dot line ends
		// the DATA section.
		String[] cmds = { "HELO cas", "MAIL From: "+sender, "RCPT To: "+address, "DATA", body+"\r\n.", "QUIT" };
		reply(in);
		for (int i = 0; i < cmds.length; i++)
		{
			os.write((cmds[i]+"\r\n").getBytes());
			os.flush();
			reply(in);
		}
		is.close();
		os.close();
		s.close();
	}
	// reads one reply, all the lines of a multi-line one ("250-...")
	private static void reply(BufferedReader in) throws IOException
	{
		String line;
		do
			line = in.readLine();
		while (line != null && line.length() > 3 && line.charAt(3) == '-');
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
