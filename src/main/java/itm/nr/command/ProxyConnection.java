package itm.nr.command;

import search.util.ConnectionThread;
import search.util.Log;
import search.util.TokenTypes;

import java.io.IOException;
import java.io.PrintStream;

/** Implements connection for proxy
*/
public class ProxyConnection extends ConnectionThread
{
	
	// attributes
	private PrintStream logStream;
	
	// Constructors
	public ProxyConnection(String host, int port, PrintStream stream)
		throws IOException
	{
		super(host, port, 0,TokenTypes.mediumByte);
		// Assigned before start(), so run() already sees the log stream.
		logStream = stream;
		setPriority(TokenTypes.mediumByte);
		start();
	}

	// public methods
	public synchronized void closeConnection()
	{
		// Closes only while output is set, so repeated calls, for example from finalize, log once
		// at most.
		if (output != null)
		{
			super.closeConnection();
			logMessage("Connection closed",  0);
		}
	}

	// finalize
	public void finalize()
	{
		closeConnection();
	}

	private void logMessage( String msg, int level )
	{
		String logName = "ProxyConnection " + socket.getPort();
		Log.log( logName, msg, level );
	}	
	// run ( the request receiver )
	public void run()
	{
		while (true)
		{
			Thread.yield();
			String reply;
			try 
			{
				reply = input.readLine();
			} 
			catch (IOException exception) 
			{
				break;
			}
			// The reader stops on an I/O error, end of stream, an empty line or the literal text
			// "null", then closes the connection.
			if (reply == null || reply.length() == 0 || reply.equals("null"))
			{
				break;
			}

			// pass the reply on to the log stream
			if( logStream != null )
				logStream.println(reply);
		}
		closeConnection();
		return;
	}

	/**
	* Send a line of text to the listening server.
	* 
	* @param place the line of text to send
	*/
		public void sendLine(String place)
	{
		// The line is dropped without notice when there is no output stream.
		if( output != null )
			output.println(place);
		return;
	}
} // ProxyConnection
