package itm.nr.command;

import search.util.ItemNotFoundException;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * Dispatches incoming nrcp commands to the registered
 * handlers.
 * 
 * Also contains utility methods for sending reply data
 * on the output stream.
 */
public class CommandHandler implements ErrorCodes2 {

	public static final String asyPrefix = "ASY";
	public static final String syPrefix = "SY";

	/**
	 * 
	 * stop term setting keys
	 */
	public static final String urlStopTermTypeKey = "Crawler_Url_StopTerm_Type";
	public static final String urlStopTermListKey 
		= "Crawler_Url_StopTerm_List";
	public static final String urlStopTermSelectedKey 
		= "Crawler_Url_StopTerm_Selected";
	public static final String stopTermSelectedSetKey 
		= "Crawler_StopTerm_Selected_Set";
	public static final String stopTermSelectedOpenKey 
		= "Crawler_StopTerm_Selected_Open";

	/** 
	 * The name of the crawler. 
	 */
	public static String crawlerName = null;
	/** 
	 * The status of the crawler
	 */
	public static String crawlerStatus = null;
	/** 
	 * The host of the crawler
	 */
	public static String crawlerHost = null;
	/** 
	 * The url of the crawler
	 */
	public static String crawlerUrl = null;
	/** 
	 * The status text of the crawler 
	 */
	public static String crawlerStatusText = null;
	/** 
	 * The crawler log file 
	 */
	public static String crawlerLogFile = null;
	/** 
	 * The process id of the crawler process 
	 */
	public static int crawlerPid = -1;
	/** 
	 * The value sent in a monitor response 
	 */
	public static String monitorValue = null;
	/** 
	 * The monitor name sent in a monitor response 
	 */
	public static String monitorName = null;
	/** 
	 * The monitor target 
	 */
	public static String monitorTarget = null;
	/** 
	 * The monitor count 
	 */
	public static int monitorCount = 0;

	/** 
	 * the object holding the state of the 
	 * crawler and nr daemon
	 */
	public static CrawlerStatus crawlerState = new CrawlerStatus();

	/** 
	 * holds the flag indicating that the client is listening to a crawler 
	 */
	public static boolean listening = false;
	/** 
	 * running flag 
	 */
	public static boolean running = false;
	/** 
	 * The number of pages processed during a crawl procedure 
	 */
	public static int pagesDone = 0;
	/** 
	 * The total number of pages to be processed during a crawl procedure 
	 */
	public static int pagesTotal = 0;
	/** 
	 * The directory in which stop term files are held 
	 */
	public static String stopTermDirectory = null;
	/** 
	 * The name of the stop term file 
	 */
	public static String stopTermFileName = null;
	/** 
	 * The empty text string
	 */
	public static String emptyText = "";
	/** 
	 * the crawl depth parameter
	 */
	public static int crawlDepth = 0;
	/** 
	 * the crawl limit parameter
	 */
	public static int crawlLimit;
	/** 
	 * holds a reference to the actual request object
	 */
	protected Request request;
	/** 
	 * table of command handlers
	 */
	protected Hashtable handlers;
	/** 
	 * the print stream to which replies are written
	 */
	private PrintStream out;

	/**
 	 * 
 	 * initializes the handler with the print stream to which
	 * replies are written.
	 * 
	 * @param out PrintStream
	 */
	public CommandHandler(PrintStream out) {
		this.out = out;
	}

	/**
	 * 
	 * reads the key/value pairs of the stop term file and joins them,
	 * the last pair first, separated by '>'.
	 */
	public String readStopTermPairs () {

		// Without a stop term directory no file is read and the pair list is empty.
		if (stopTermDirectory == null) {
			return "";
		}

		String fullName 
			= stopTermDirectory + "/" + stopTermFileName;

		DataInputStream in = null;
		FileInputStream fin = null;
		try {
			fin
				= new FileInputStream (fullName);
		} catch (Exception e) {
			// a missing file leaves fin null; reading then stops at once
		}


		in = new DataInputStream (fin);

		String nextLine = "";
		String allPairs = "";
		String nextPair = "";

		try {
			while (true) {

				try {
					nextLine = in.readLine ();
				} catch (Exception e) {
					break;
				}

				if (nextLine == null) {
					break;
				}

				Vector fields = Tokenizer.tokenize (nextLine);

				if (fields == null) {
					break;
				}

				int size = fields.size ();

				// Only lines that parse into exactly six fields are used, with the key in field 1
				// and the value in field 5. The first line of any other shape ends the reading, so
				// later lines are ignored.
				if (size != 6) {
					break;
				}

				String key = (String) fields.elementAt (1);
				String value = (String) fields.elementAt (5);

				// A value spelled "null" also ends the reading.
				if (value.equals ("null")) {
					break;
				}

				nextPair = key + "=" + value;

				// Each pair is put in front, so the result is in reverse file order with a
				// trailing '>'. For example, lines a=1 then b=2 give "b=2>a=1>".
				allPairs = nextPair + ">" + allPairs; 

			} // while (true)

		} finally {

			try {
				// Only the file stream is closed. It is the source the DataInputStream reads from.
				if (fin != null) {
					fin.close();
				}
			} catch (IOException io) {
			}

		}

		return allPairs;

	}

	/**
	 * 
	 * splits a command line into its '|' separated fields.
	 */
	public Vector splitPipeFields (String commandLine) {

		Vector args = new Vector ();

		// A null line gives an empty vector, not null.
		if (commandLine == null) {
			return args;
		}

		// StringTokenizer skips empty fields, so "A||B" gives [A, B] and the fields after an empty
		// one move down a position.
		StringTokenizer tokenizer = new StringTokenizer (commandLine, "|");

		String nextToken = "";

		while (tokenizer.hasMoreTokens ()) {
			nextToken = tokenizer.nextToken ();
			args.addElement (nextToken);
		}

		return args;

	}

	/**
	 * 
	 * builds the stop term file name for the host of an http url and the
	 * given setting key; returns null for other urls or keys.
	 */
	public String buildStopTermFileName 
		(String fullUrl, String crawler_subkey) {

		String fileName = null;

		String httpPrefix = "http://";

		String urlName = fullUrl.trim ();

		// remove the prefix http

		if (urlName.startsWith (httpPrefix)) {

			urlName 
				= urlName.substring (httpPrefix.length ());

			int subIndex = urlName.indexOf ('/');

			if (subIndex > 0) {
				urlName = urlName.substring (0, subIndex);			
			}

			// replace the dots in the http with underscores

			urlName 
				= urlName.replace ('.', '_');

		} else {
			return null;
		}

		String dot = ".";

		// With host www_a_com the list key gives "www_a_com$.lst", both selected keys give
		// "www_a_com$.sel", and the type key gives "www_a_com$.". Any other key, including
		// stopTermSelectedSetKey, returns null.
		if (crawler_subkey.equals (urlStopTermListKey)) {
			fileName = 
				urlName + "$" 
					+ dot + "lst";

		} else		
		if (crawler_subkey.equals (urlStopTermSelectedKey)
			|| crawler_subkey.equals (stopTermSelectedOpenKey)) {

			fileName = 
				urlName + "$"
					 + dot + "sel";

		} else		
		if (crawler_subkey.equals (urlStopTermTypeKey)) {

			fileName = urlName + "$" 
				+ dot;

		}

		return fileName;

	}

	/**
	 * 
	 * passes the request to the handler registered for its command.
	 */
	public void handle (Request request) {

		this.request = request;

		// The first '|' field of the second argument chooses the handler, so that argument must
		// hold at least one non-empty field.
		Vector cmdString = splitPipeFields (this.request.getSecondArg());

		if (cmdString.isEmpty ()) {
			printError ("1 Syntax Error");
			return;
		}

		CommandHandler2 handler = (CommandHandler2) 
			handlers.get ((String) cmdString.elementAt(0));
	
		if (handler == null) {
			printError ("1 Syntax Error");
			return;
		}

		// ensure that all handlers output on the same stream

		CommandHandler handlerClass = (CommandHandler) handler;

		// Every registered handler must be a CommandHandler for this cast to work. It is pointed
		// at this dispatcher's stream, not the one it was built with.
		handlerClass.setOutput (out);

		handler.handle(request);
		
	}

	protected void printWithRequestId(String item) {

		// The first request argument is the request id. The request must be set before this is
		// called.
		out.println(request.getFirstArg() + " " + item);

	}

	protected void printHandlerLine(int state) {
		out.println("CRAWLER_HANDLER " + state);
	}

	protected void sendListenResponse() throws IOException, ItemNotFoundException {
		String pairs;
		// A running crawler is checked before a running NR, and only the crawler branch sets
		// listening. When neither is running, nothing is printed.
		if(crawlerState.getCrawlerRunning()) {
			pairs = readStopTermPairs();
			String buf = "INVERT_CRAWLER LISTEN CRAWLER " + pairs;
			out.println(buf);
			listening = true;
		} else if (crawlerState.getNrRunning())
		{
			out.println("INVERT_CRAWLER LISTEN NR");
		}
	}

	protected void sendMonitorResponse() {
		// Here NR is checked before the crawler, the reverse of sendListenResponse. A crawler line
		// looks like "INVERT_CRAWLER MONITOR name value|10|100|2".
		if(crawlerState.getNrRunning()) {
			out.println("INVERT_CRAWLER NEXT END");
		} else if (crawlerState.getCrawlerRunning()) {
			out.println("INVERT_CRAWLER MONITOR " + monitorName + " " + monitorValue + 
				"|" + pagesDone + "|" + pagesTotal + "|" + crawlDepth);
		} else {
			out.println("INVERT_CRAWLER NEXT END");
		}
	}

	protected void sendNextEnd() {
		out.println("INVERT_CRAWLER NEXT END");
	}

	protected void sendNextNext() {
		out.println("INVERT_CRAWLER NEXT NEXT");
	}

	protected void printHandlerError(String errorItem) {
		String errorLine = "CRAWLER_HANDLER_ERROR : " + errorItem;
		out.println(errorLine);
	}

	protected void printLine(String item) {
		out.println(item);
	}

	protected void printRawLine(String item) {
		out.println(item);
	}

	protected void printStopTermType(String item) {
		out.println("Crawler_Url_StopTerm_Type " + item);
	}

	protected void sendEnd() {
		out.println("END");
	}

	protected void sendEventOk() {
		out.println("EVENT_OK");
	}
	
	protected void sendEventResume() {
		out.println("EVENT_RESUME");
	}

	protected void sendResumeEvent(){
		sendEventResume();
	}

	protected void sendEventStop() {
		out.println("EVENT_STOP");
	}

	protected void sendEventSuspend() {
		out.println("EVENT_SUSPEND");
	}

	protected void flushOutput(){
		out.flush();
	}

	/**
 	 *  prints the error code argument on the output stream.
 	 * 
 	 * @param error java.lang.String
 	 */
	protected void printError(String error) {
		// This also carries success codes such as "0 OK", so it is the status line of every reply,
		// not only of errors.
		String errorString = Request.getProtocolName() + " " + error;
		out.println(errorString);	
	}

	/**
 	 * 
 	 * prints a stop message on the output stream.
 	 */
	protected void sendStop() {
		out.println("STOP");
	}

	/**
 	 * sets the print stream to which the next command is written.
 	 * 
 	 * @param out output PrintStream object.
 	 */
	public void setOutput(PrintStream out) {

		this.out = out;

	}

	/**
	 * 
	 * @return always true
	 */
	public boolean accepts (Request request) {
		return true;
	}
	
	public boolean isStateChanging (Request request) {
		return true;
	}

}
