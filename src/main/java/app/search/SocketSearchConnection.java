package app.search;

import search.util.FileList;
import search.util.Log;
import search.util.Settings;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * The SocketSearchConnection class handles the search dialog
 * over a socket.
 * 
 */


public class SocketSearchConnection extends BaseSearchHandler
{
    /* Socket that we did the connect on
     */
    private Socket socket3;
    
    /**
     * Construct from the <c>PrintStream</c>
     */
    public SocketSearchConnection(Socket socket3, PrintStream out)
    {
        super(out);
        this.socket3 = socket3;
    }
    
    /* Send back results in requested format
     */
    public void writeResult(FindResult result
                            , boolean inFull)
    
        throws IOException
    {
        resultCollector.writeResults(result, request3.getFormat(), inFull);
    }    
    
    /** 
     *  Return the port number
     */
    public int getHitCount() {
    	// Returns the remote port of the socket.
    	return(socket3.getPort());
    }
    
    /**
     *  Log appropriate results (override of base method)
     */
    
    public void logError(Exception exc, String where)
    {
        // Entries are tagged with the remote port so that lines from different connections can be
        // told apart.
        Log.log("SearchConnection " + socket3.getPort(), exc,where);
    }

    /** Write a log mesage directly to the host
     */
    public void logMessage3( String s, int id)
    {
        Log.log("SearchConnection " + socket3.getPort(), s, id);
    }

    /**
     * Return the searcher name as host name and port
     */
    public String getQueryText()
    {
        // Built from the local host name and the configured search port, not from the socket, so
        // every connection reports the same name.
        return(FileList.getLocalHostName() + ":" +
               Settings.getSearchPort());
    }    
}
