package app.search;

import search.util.Log;
import search.util.Settings;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The CallSearchConnection class handles a search dialog that is
 * not bound to a socket. It counts the connections created.
 * 
 */


public class CallSearchConnection extends BaseSearchHandler
{
    /* count all call connections
     */
    private static int connectionCount = 0;

    /**
     * Construct from the <c>PrintStream</c>
     */
    public CallSearchConnection(PrintStream out)
    {
        super(out);
        // Static and never decremented: the count covers every connection created since class
        // load.
        connectionCount ++;
    }

    /* Send back results in requested format
     */
    public void writeResult(FindResult result,
                          boolean inFull)
        throws IOException
    {
        resultCollector.writeResults(result, request3.getFormat(), inFull);
    }

    /** Return the current connection count
     *  
     * @return int current connection count
     */
    public int getHitCount() {
    	// Unlike the socket version, which returns its port, this returns the number of
    	// connections created.
    	return(connectionCount);
    }
    
    /**
     *  Log appropriate results (override of base method).
     */
    public void logError(Exception exc, String where)
    {
        Log.log("CallSearchController", exc, where);
    }

    /**  
     * Write a log mesage directly to the host
     */
    public void logMessage3( String s, int id)
    {
        Log.log("CallSearchController", s, id);
    }

    /**
     * Return the searcher name, here the local host address
     */
    public String getQueryText()
    {
        // Only the host address is returned, with no port.
        return(Settings.getHostAddress());
    }
}
