package app.search;

import search.util.AppSettings;
import search.util.IndexManager;
import search.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Search connection handled over a socket.
 *
 */

public class SearchErrors extends AbstractSearcher
{
    /* Socket that we did the connect on
     */
    private Socket socket;
    
    /**
     * Construct from the <c>PrintStream</c>
     */
    public SearchErrors(Socket socket, PrintStream outputstream)
    {
        super(outputstream);
        this.socket = socket;
    }

    /**
     * Send back results in requested format
     */
    public void writeResult(SearchResults result,
                          boolean inFull)
        throws IOException
    {
        callback.writeResults(result, request.getFormat(), inFull);
    }

    
    /**
     * Returns the remote port of the socket, the same number that tags this connection's log
     * entries.
     */
    public int convertCascadeToLocal() {
    	return socket.getPort();
    }

    /** 
     *  Log appropriate results
     */   
    public void logError(Exception exc, String where)
    {
        // Entries are tagged with the remote port so that lines from different connections can be
        // told apart.
        Log.log("SearchConnection " + socket.getPort(), exc,where);
    }

    /** Write a log mesage directly to the host
     */
    public void logMessage( String message, int importance)
    {
        Log.log("SearchConnection " + socket.getPort(), message, importance);
    }

    /** getSearcherName()
     *
     * Override of base method.
     *
     * @return <c>java.util.String</c> containing the searcher name
     *			(host name and port)
     */

    public String getSearcherName()
    { 
        // Built from the local host name and the configured search port, not from the socket, so
        // every connection reports the same name.
        return IndexManager.getHostName() + ":" + AppSettings.getSearchPort();
    }
}
