package itm.nr.index3;

import search.util.ConnectionThread;
import search.util.DelayedCallback;
import search.util.Log;
import search.util.TimeoutHandler;
import search.util.TokenTypes;
import search.util.Tokenizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class AltServerCollector
extends ConnectionThread
implements TimeoutHandler
{
private String commandKeyword;
private ServerEntry config;
private boolean timedOut = false;
private Hashtable results = null;



/**
 * Sends the query as soon as the connection opens, then reads the reply on this thread. getResults
 * stays null until reading stops.
 */
public AltServerCollector(String commandKeyword, ServerEntry config, 
				String query)
throws IOException
{
	super(config.host, config.port,
		config.timeout, TokenTypes.mediumInt);
	
	this.commandKeyword = commandKeyword;
	this.config = config;
	setCloseDelay(0);
	output.println(query);
	setPriority(TokenTypes.mediumInt);
	start(); }



/**
 * Synchronized because both onTimeout, on the callback thread, and run can close the connection.
 */
protected synchronized void closeConnection()
{
	if (output != null) {
		super.closeConnection();
		logEvent("Connection closed", 0); } }



public void finalize()
{
	closeConnection(); }



/** Returns a hashtable whose key-value pairs are of the form (host:port,
 * ServerEntry). 
 */
public synchronized Hashtable getResults()
{
	return results; }



private void logEvent(String logText, int severity)
{
	Log.log("AltServerCollector:" + socket.getPort(), logText,
		 severity); }






/** Reads server records from the connection until END, keeping those that
 *  match the command keyword.
 */
public void run()
{
	Thread timer = null;
	// A timer is set up only for a positive timeout. When it fires, onTimeout closes the
	// connection from the other thread.
	if (config.timeout > 0)
		timer = new DelayedCallback(this, config.timeout, TokenTypes.highAlpha);

	// Filled locally and published only once reading ends.
	Hashtable results = new Hashtable();
	while (true) {
		Thread.yield();
		String line;
		try {
			line = input.readLine(); }
		catch (IOException ex) { break; }
		// End of stream, an empty line or the literal "null" ends the reply just as END does.
		if (line == null || line.length() == 0 || line.equals("null"))
			break;
		logEvent(line, 2);
		Vector v = Tokenizer.tokenize(line);
		if (v.size() == 0)
		    continue;
		String token = (String)v.elementAt(0);
		if (token.equals("END"))
		    break;
		if (!token.equals(commandKeyword))
			continue;

		int port, weight, priority, timeout;
		// A record is "keyword host port weight priority timeout". Short or non-numeric records are skipped,
		// and a later record for the same host:port replaces an earlier one.
		try {
			token = (String)v.elementAt(1);

			port = Integer.parseInt((String)v.elementAt(2));

			weight = Integer.parseInt((String)v.elementAt(3));
			priority = Integer.parseInt((String)v.elementAt(4));
			timeout = Integer.parseInt((String)v.elementAt(5)); }
		catch (Exception ex) { continue; }
		ServerEntry c = new ServerEntry(token, port, weight, priority,
			 timeout, true);
			 
		results.put(token+":"+port, c); }

	synchronized (this) {
		this.results = results; }
		
	// After a timeout, onTimeout has already closed the connection.
	if (!timedOut) {
		if (timer != null) {
			timer.stop();
			timer = null; }

		closeConnection(); } }



public void onTimeout()
{
	timedOut = true;
	logEvent("Timeout", 2);
	closeConnection(); }
}
