package itm.nr.nradmin;

import itm.nr.command.AdminInterface2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Runs NRCP commands in-process through AdminInterface2. It captures what AdminInterface2 prints and
 * parses that output as a server reply.
 */
public class LocalClient extends NRCPClient implements KNetwork{

  public static final String END = "END";

  private static AdminInterface2 adminInterface;
  private static ByteArrayOutputStream o = new ByteArrayOutputStream();
  private StringTokenizer  lines;
  
  String data = null;
  int status_code = UNKNOWN;
  String reason_phrase = "unknown";

  // Accessors for the last parsed status line.
  private String getReasonPhrase() {
    return reason_phrase;
  }
  private int getStatusCode() {
    return status_code;
  }

  // Read the next line of the reply, or null if there is none.
  private String readToken() {
    
  /*     str.nextToken() can throw this exception but
	 its unchecked so no "try {} catch {}" block required */
    
    String datum=null;
    
    try {
      if (lines.hasMoreTokens()) {
	datum =lines.nextToken();
	System.out.println(datum);
      }
    } catch (NoSuchElementException e) {
      datum = null;
    }
    
    return datum;
  }

  public synchronized NetworkResult interaction(String host, int port, 
						String Datum,
						NetworkObserver observer,
						NetworkReceiver receiver, 
						boolean saveCommand,
						boolean cached) {

    String command; // This will hold the full ADMIN command

    // If we have a host port then use them

    if (host != null && host.length() != 0) {
      // "NRCP/1.0 SERVER <host> <port> <command>" with a host, else "NRCP/1.0 <command>".
      command = NRCP + " SERVER " + host + " " + port + " " + Datum;
    } // There were no host/port so use none
    else {
      command = NRCP + " " + Datum;
    }

	 
  // One AdminInterface2 serves every call, as one does for a connection of the admin port, so
  // what a command sets (SERVER_PROP SET before RELOAD) stays for the next; creating it loads
  // etc/Server.cfg again. Its buffer is emptied before each command.
  o.reset();
  if (adminInterface == null)
    adminInterface = new AdminInterface2(new PrintStream(o, true));

  System.out.println(command);

  try {

	 // After an IOException, whatever was printed so far is still parsed.
	 adminInterface.processLine(command);
	 } catch (IOException e) {
	   System.out.println("The exception is");
	   e.printStackTrace(System.out);
	 }
  
  String message = o.toString();

  // Splits on CR and LF. Consecutive delimiters mean empty lines are skipped.
  lines = new StringTokenizer(message, "\r\n");

      // Parse server reply get status code and reason phrase (do this first); an empty reply is a
      // bad reply, not the status of the last command
      String first = readToken();
      if (first == null) {
        status_code = BAD_REPLY;
        reason_phrase = "Bad reply: ";
      }
      parseLine(first);
      // The first line is the status line. PROXY_FAILED returns without reading any data lines.
      switch(getStatusCode()) {
      case PROXY_FAILED:
	return new NetworkResult(getStatusCode(), getReasonPhrase());
      default:

	if (receiver != null) {
	  // Only data lines reach the receiver. END, the end of output, or another NRCP line stops the
	  // loop, and another NRCP line also replaces the status.
	  while (parseLine(readToken())) {
	    receiver.notify(data);
	  }
	}
	 
	return new NetworkResult(getStatusCode(), getReasonPhrase());
      }

   
  }

  /**
   * Returns true only for a data line, which is kept in data. An NRCP line updates status_code and
   * reason_phrase and returns false.
   */
  private synchronized boolean parseLine(String line) {
    boolean result = false;
    String Token;

    
    if (line == null) {
      return false;
    }
    StringTokenizer st = new StringTokenizer(line, " \t");
    Token = st.hasMoreTokens() ? st.nextToken() : null;
   
    if (Token == null || Token.length() == 0) {
	   status_code = BAD_REPLY;
	   reason_phrase = "Bad reply: " + line;
    } else if (Token.equals(NRCP)) {
	   // Get status code
      Token = st.hasMoreTokens() ? st.nextToken() : null;

	     if (Token == null || Token.length() == 0) {  // catches a bad reply or a bad user/pass
	       status_code = BAD_REPLY;
         reason_phrase = "Bad reply: " + line;
       } else {
         try {
           int code = Integer.parseInt(Token);
           // "NRCP/1.0 0 OK done" gives code 0 and reason "OK done". A negative code becomes
           // BAD_REPLY.
           if (code >= 0) {
		   status_code = code;
             // Get reason phrase
             String str = st.nextToken();
             while (st.hasMoreTokens()) {
               str = str + " " + st.nextToken();
             }
             reason_phrase = str;
           } else {
             status_code = BAD_REPLY;
             reason_phrase = "Bad reply: " + line;
           }
	       } catch (NumberFormatException e) {
	         status_code = BAD_REPLY;
	         reason_phrase = "Bad reply: " + line;
	       } catch (NoSuchElementException e) {
	         status_code = BAD_REPLY;
	         reason_phrase = "Bad reply: " + line;
	       }
	     }
     } else if (Token.equals(END)) {
        result = false;
     } else {
       result = true;
       data = line;
     }
    
    return result;	   
  }
}
