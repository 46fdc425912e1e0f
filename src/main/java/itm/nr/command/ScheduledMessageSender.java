package itm.nr.command;

import search.util.LineDataInput;
import search.util.Log;
import search.util.Tokenizer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;

/**
 * 
 * Instances of this class are responsible for running a client
 * which sends the next message in the schedule to the given
 * nrcp host
 * 
 */
public class ScheduledMessageSender extends Thread implements ErrorCodes2 {

	private String host;
	private int port;

	/**
	 * 
	 * Constructor method
	 * 
	 * @param host Host of the command responder
	 * @param port Port on host of the command responder
	 * @param priority Priority for thread
	 */
	public ScheduledMessageSender (String host, int port, int priority) {
		this.host = host;
		this.port = port;
		setPriority (priority);
		// start() comes last so that host and port are set before run() can read them.
		start();
	}
	
	// -----------------------------------------------------------------------
	/**
	 * 
	 * Method to read a line of the response from the server
	 * 
	 * @param in LineDataInput The stream from where to read
	 * @return String containing the reply message, or "" in case of an error
	 */
	private String readReplyLine (LineDataInput in) {
		String reply;
		try {
			reply = in.readLine ();
		} catch (IOException io) {
			return "";
		}
		
		if (reply == null) {
			return "";
		}
		
		// An empty line, "null", end of stream and read errors all come back as "". Callers read
		// "" as no reply.
		if (reply.length () == 0 || reply.equals ("null")) {
			return "";
		}
			
		return reply;
	}	
	
	// -----------------------------------------------------------------------
	
	public void run () { 
		ScheduledMessage retryMessage = null;
		
		while (true) {			
			Thread.yield ();
			
			// Sleep for half a minute
			try {
				// This wait is both the polling interval and the delay before a retry.
				Thread.sleep (30000);
			} catch (InterruptedException ie) {
			}
			
			// Retry a pending message, else get the next scheduled message 
			// from the scheduler
			ScheduledMessage message;
			// A message already returned by Scheduler.runNext and refused with "already logged in"
			// is sent again before any new one is asked for.
			if (retryMessage != null) {
				message = retryMessage;
			} else {
				message = Scheduler.runNext ();
				if (message == null) {
					continue;
				}
			}
					
			// Create a connection to the host; if this fails log the event
			Socket infoSocket;
			try {
				infoSocket = new Socket (host , port);
			} catch (IOException io) {
				// A fresh message is dropped here. A pending retry stays in retryMessage.
				Log.log (toString (), "Unable to connect to myself for " +
					"sending scheduled message: " + message.message, 
					Log.ERROR);
				continue;
			}
			
			// Try to create streams for sending a message; if this fails,
			// log the event
			LineDataInput in;
			PrintStream out;
			try {
				in = new LineDataInput (infoSocket.getInputStream ());
				out = new PrintStream (infoSocket.getOutputStream ());
			} catch (IOException io) {
				try {
					infoSocket.close ();
				} catch (IOException ie) {}
				Log.log (toString (), "Unable to create streams for " +
					"sending scheduled message: " + message.message, 
					Log.ERROR);
				continue;
			}	
			Log.log (toString (), "Scheduling message: " + message.message, 
				Log.EVENT);
			
			// Login to the remote server in order to get authorization
			Log.log (toString (), "Attempt to login for scheduling message", 
				Log.DEBUG);
			// The command is sent only after this login. The second reply field is compared with
			// the leading field of ALREADY_LOGGED_IN.
			out.println ("NRCP/1.0 ADMIN LOGIN nradmin " + 
				AdminCommands.getPassword ());
			String reply = readReplyLine (in);

			if (reply.length () == 0) {
				Log.log (toString (), "Unable to login for sending " + 
					"scheduled message: " + message.message, 
					Log.ERROR);
				try {
					infoSocket.close ();
				} catch (IOException io) {}
				continue;
			}
			
			// If the reply is valid send the message
			Vector replyFields = Tokenizer.tokenize (reply);
					
			Vector alreadyLoggedIn 
				= Tokenizer.tokenize (ErrorCodes.ALREADY_LOGGED_IN);
			
			// replyFields must hold at least two fields, or elementAt(1) throws.
			if (((String) replyFields.elementAt (1)).equals (
				(String) alreadyLoggedIn.elementAt (0))) {
				
				Log.log (toString (), "Already logged in - retry later", 
					Log.DEBUG);
	
				// Already logged in; keep the message and try again later
				retryMessage = message;
				// The message is kept for the next 30 s cycle, and this session is logged out and
				// closed.
				out.println ("NRCP/1.0 ADMIN LOGOUT");
				
				// Wait a while and try again;	
				try {
					Thread.sleep (1000);
				} catch (InterruptedException ie) {
				}	
				try {
					infoSocket.close ();
				} catch (IOException io) {
				}
	
				continue;
			} else {
				Log.log (toString (), "Login was OK", Log.DEBUG);
				retryMessage = null;
			}
			
			// The logout follows the message directly. All reply lines are logged until the first
			// empty line or the end of the stream.
			out.println (message.message);
			out.println ("NRCP/1.0 ADMIN LOGOUT");
			
			while (true) {
				String line = readReplyLine (in);
				if (line.length () == 0) {
					break;
				}
				
				Log.log (toString (), 
					"Reply for a scheduled message: " + line, Log.EVENT);
			}
			
			try {
				infoSocket.close ();
			} catch (IOException io) {}
		}
	}
	
	// -----------------------------------------------------------------------
}
