/*
 * Sends one query to a search server over a socket as soon as the object is built, then reads and
 * parses the reply on its own thread. Each constructor sends the query and starts the thread. In
 * alternate-server mode the query is first rewritten into an HTTP GET for a servlet. run() picks a
 * parser by the request's command, arms a timeout callback when the catalog entry sets a timeout,
 * and stores the parsed entry for getResult(). Both onTimeout() and the normal end of run() close
 * the socket.
 */
package app.search;

import itm.nr.index.ProductInfo;
import search.util.AppSettings;
import search.util.ConnectionThread;
import search.util.DelayedCallback;
import search.util.Log;
import search.util.TimeoutHandler;
import search.util.TokenTypes;

import java.io.IOException;

/**
 * This thread controls activity on the socket connecting to 
 * a search server, as part of a cascading search.
 */
public class CascadeConnection extends ConnectionThread implements TimeoutHandler, SearchCommands, ProductInfo {
    /**
     * Catalog entry supplying host, port and timeout; in alternate-server mode its comment also
     * gives the servlet directory.
     */
    private itm.nr.index3.ServerEntry catalog;
    /**
     * Set by onTimeout; once it is set, run() leaves stopping the timer and closing the socket to
     * the timeout path.
     */
    private boolean timedOut = false;
    /**
     * Parsed reply, written once at the end of run(); null until then, and also when no parser
     * matched or reading failed.
     */
    private SearchEntry result = null;
    /**
     * Command of the request; the first constructor leaves it null, so run() matches no branch and
     * the result stays null.
     */
    private String command;
    private SearchQuery request;

    public CascadeConnection(itm.nr.index3.ServerEntry catalog, String query)
        throws IOException {
        super(catalog.host, catalog.port, catalog.timeout, TokenTypes.mediumDo);
        this.catalog = catalog;
        setCloseDelay(0);

	if(AppSettings.isAlternateServers()) {
	    String tmpquery = query.replace(' ', '+');
	    // A missing directory is logged and replaced with a placeholder name so the URL can still
	    // be built.
	    if(catalog.comment==null) {
		logMessage("Unspecified Servlet Directory in Alternate Servers Catalog File",1);
		catalog.setComment("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
	    }
	    String strUrl="http://"+catalog.host+":"+catalog.port+"/"+catalog.comment+"/"; 
	    query = new StringBuffer("GET ").append(strUrl).append("itm.nr.search.SKAlternateServlet?").append(tmpquery).append(" HTTP/1.0\r\n")
	    .append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n").append("Accept-Language: en-us\r\n").append("Accept-Encoding: gzip, deflate\r\n").append("User-Agent: ").append("BrilaVel").append("/").append("3.1").append(" [en] (Java; 1.0.2)\r\n").append("Connection: Keep-Alive\r\n").toString();
	}
	// The query is sent before start(), so the reply is already on its way when run() begins
	// reading input.
	output.println(query);
        setPriority(TokenTypes.mediumDo);
        start();
    }

    public CascadeConnection(itm.nr.index3.ServerEntry catalog, String query, SearchQuery request)
        throws IOException {
        super(catalog.host, catalog.port, catalog.timeout, TokenTypes.mediumDo);
        this.catalog = catalog;
        setCloseDelay(0);
	this.request=request;
	// run() dispatches on this value, and the FIND and FUZZY parsers also receive the request.
	command=request.getCommand();

	if(AppSettings.isAlternateServers()) {
	    String tmpquery = query.replace(' ', '+');
	    if(catalog.comment==null) {
		logMessage("Unspecified Servlet Directory in Alternate Servers Catalog File",1);
		catalog.setComment("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
	    }
	    String strUrl="http://"+catalog.host+":"+catalog.port+"/"+catalog.comment+"/"; 
	    query = new StringBuffer("GET ").append(strUrl).append("itm.nr.search.SKAlternateServlet?").append(tmpquery).append(" HTTP/1.0\r\n")
	    .append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n").append("Accept-Language: en-us\r\n").append("Accept-Encoding: gzip, deflate\r\n").append("User-Agent: ").append("BrilaVel").append("/").append("3.1").append(" [en] (Java; 1.0.2)\r\n").append("Connection: Keep-Alive\r\n").toString();
	}

        output.println(query);
        setPriority(TokenTypes.mediumDo);
        start();
    }

    /**
     * Acts only while output is non-null; being synchronized, the timer path and run() never run
     * this at the same time.
     */
    protected synchronized void closeConnection() {
        if (output != null) {
            super.closeConnection();
            logMessage("Connection closed",0);
        }
    }

    public void finalize() {
        closeConnection();
    }

    /**
     * Shares the object lock with closeConnection; returns null until run() has stored its result.
     */
    public synchronized SearchEntry getResult() {
        return result;
    }

    private void logMessage(String message, int errorType) {
        Log.log("CascadeConnection "+socket.getPort(), message, errorType);
    }

    /*
     * Creates the searcher matching the request command.
     * Once done or timed out, closes the connection and saves the result.
     */
    public void run() {
        // The callback gets this object as its timeout handler; a timeout of zero or less means no
        // timer is created.
        Thread delayThread = null;
        if (catalog.timeout > 0)
            delayThread = new DelayedCallback(this, catalog.timeout, TokenTypes.highAlpha);

        SearchEntry result = null;

        try {
	    // FIND in alternate-server mode uses the parser that is also given host and port; the
	    // other commands parse straight from input.
	    if( "FIND".equals(command) ) {
		if ( AppSettings.isAlternateServers() ) {
		    result = new SearchResults(input, request, catalog.host, catalog.port);
		    // A result that reports isDone straight away is dropped, so getResult
		    // returns null.
		    if(result.isDone())
			result = null;
		}
		else
		    result = new SearchResults(input, request);
	    }
	    else if( "FUZZY".equals(command) )
		result = new SearchResults(input, request);
	    else if( "COUNT".equals(command) )
		result = new ServerEntry(input);
	    else if( "LIST".equals(command) )
		result = new CallSearchEntry(input);
        } catch (IOException e) {
            // A read error is only logged, so the stored result stays null.
            logMessage("Error reading reply: "+e.getMessage(),1);
        }

        this.result = result;

        // If the timer already fired, onTimeout has already closed the connection, so only the
        // normal path stops the timer and closes here.
        if (!timedOut) {
            if (delayThread != null) {
                delayThread.stop();
                delayThread = null;
            }
            closeConnection();
        }
    }

    /**
     * Called through the timer: records the timeout so run() skips its own cleanup, then closes
     * the socket.
     */
    public void onTimeout() {
        timedOut = true;
        logMessage("Timeout",2);
        closeConnection();
    }
}
