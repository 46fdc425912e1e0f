/*
 * Sends one search command to a remote index server over a socket and reads back one result on its
 * own thread. Each constructor opens the connection through SocketClient, writes the command (or,
 * in servlet mode, an HTTP GET request carrying it) and starts the thread. run picks a result
 * parser by the command word taken from the searcher and stores the parsed object for
 * getSearchResult. It then closes the connection, unless the optional watchdog has already called
 * onTimeout, which sets timedOut and closes it early.
 */
package app.search;

import itm.nr.index.MasterVectorBuilder;
import itm.nr.index3.NRIndexCatalog;
import search.util.DirectoryEntries;
import search.util.Extent;
import search.util.IndexStore;
import search.util.Log;
import search.util.Settings;
import search.util.SocketClient;

import java.io.IOException;

public class CascadeConnection2 extends SocketClient
    implements DirectoryEntries, SearchCommands, MasterVectorBuilder
{

    /**
     * Catalog entry for the target server; host, port, priority, comment and timeout are all read
     * from it.
     */
    private NRIndexCatalog config;
    /**
     * Set by onTimeout on the watchdog's call; when true, run leaves the closing to onTimeout.
     */
    private boolean timedOut;
    /**
     * Stays null until run finishes, and stays null when no parser matched, reading failed, or a
     * servlet FIND came back already done.
     */
    private SearchBase result;
    private String command;
    private AbstractSearcher request;

    /**
     * No searcher is given here, so command stays null, run matches none of the command words, and
     * the result stays null.
     */
    public CascadeConnection2(NRIndexCatalog nrindexcatalog, String s)
        throws IOException
    {
        super(nrindexcatalog.host, nrindexcatalog.port, nrindexcatalog.priority, Extent.defaultMid);
        timedOut = false;
        result = null;
        config = nrindexcatalog;
        setCloseDelay(0);
        if(Settings.isServletMode())
        {
            // Spaces become '+' for the query string, so "FIND a b" is sent as "FIND+a+b".
            String s2 = s.replace(' ', '+');
            if(nrindexcatalog.comment == null)
            {
                logMessage("Unspecified Servlet Directory in Alternate Servers Catalog File", 1);
                nrindexcatalog.checkDirectory("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
            }
            String s1 = (new StringBuffer("http://")).append(nrindexcatalog.host).append(":").append(nrindexcatalog.port).append("/").append(nrindexcatalog.comment).append("/").toString();
            s = (new StringBuffer("GET ")).append(s1).append("itm.nr.search.SKAlternateServlet?").append(s2).append(" HTTP/1.0\r\n").append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n").append("Accept-Language: en-us\r\n").append("Accept-Encoding: gzip, deflate\r\n").append("User-Agent: ").append("BrilaVel").append("/").append("3.1").append(" [en] (Java; 1.0.2)\r\n").append("Connection: Keep-Alive\r\n").toString();
        }
        // The request is written before start(), so the reply run reads from in answers this
        // command.
        out.println(s);
        setPriority(Extent.defaultMid);
        start();
    }

    public CascadeConnection2(NRIndexCatalog nrindexcatalog, String s, AbstractSearcher basesearcher)
        throws IOException
    {
        super(nrindexcatalog.host, nrindexcatalog.port, nrindexcatalog.priority, Extent.defaultMid);
        timedOut = false;
        result = null;
        config = nrindexcatalog;
        setCloseDelay(0);
        request = basesearcher;
        // The command word taken here decides which result type run parses from the reply.
        command = basesearcher.getCommand();
        if(Settings.isServletMode())
        {
            String s2 = s.replace(' ', '+');
            if(nrindexcatalog.comment == null)
            {
                logMessage("Unspecified Servlet Directory in Alternate Servers Catalog File", 1);

                nrindexcatalog.checkDirectory("Unspecified-Servlet-Directory-in-Alternate-Servers-Catalog-File");
            }
            String s1 = (new StringBuffer("http://")).append(nrindexcatalog.host).append(":").append(nrindexcatalog.port).append("/").append(nrindexcatalog.comment).append("/").toString();
            s = (new StringBuffer("GET ")).append(s1).append("itm.nr.search.SKAlternateServlet?").append(s2).append(" HTTP/1.0\r\n").append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n").append("Accept-Language: en-us\r\n").append("Accept-Encoding: gzip, deflate\r\n").append("User-Agent: ").append("BrilaVel").append("/").append("3.1").append(" [en] (Java; 1.0.2)\r\n").append("Connection: Keep-Alive\r\n").toString();
        }
        out.println(s);
        setPriority(Extent.defaultMid);
        start();
    }

    /**
     * Closing is skipped when out is null; onTimeout, run and finalize can all reach this method.
     */
    protected synchronized void closeConnection()
    {
        if(out != null)
        {
            super.closeConnection();
            logMessage("Connection closed", 0);
        }
    }

    public void finalize()
    {
        closeConnection();
    }

    public synchronized SearchBase getSearchResult()
    {
        return result;
    }

    /**
     * Each log entry carries the socket's remote port, so entries of different connections can be
     * told apart.
     */
    private void logMessage(String s, int i)
    {
        Log.log((new StringBuffer("CascadeConnection ")).append(socket.getPort()).toString(), s, i);
    }

    public void run()
    {
        // watchdog that calls onTimeout when the configured timeout expires
        Thread thread = null;
        // A timeout of zero or less starts no watchdog, so the read below has no time limit here.
        if(config.timeout > 0)
            thread = new IndexStore(this, config.timeout, Extent.defaultHigh);

        SearchBase searchBase = null;
        try
        {
            if ( "FIND".equals(command))
            {
                if(Settings.isServletMode())
                {
                    searchBase = new FindResult(in, request, config.host, config.port);
                    // In servlet mode a FIND result that already reports itself done is dropped,
                    // leaving the result null.
                    if(searchBase.isDone())
                        searchBase = null;
                } else
                {
                    searchBase = new FindResult(in, request);
                } 
            } else if ( "FUZZY".equals(command))
            {
                searchBase = new SearchEntry(in, request);
            } else if ( "COUNT".equals(command))
            {
                searchBase = new CountSearch(in);
            } else if ( "LIST".equals(command))
            {
                searchBase = new ExactPhraseMatcher(in);
            } 
        } catch(IOException ioexception)
        {
            // A read error is only logged; the result is then null.
            logMessage((new StringBuffer("Error reading result: ")).append(ioexception).toString(), 1);
        }
        result = searchBase;
        // After a timeout, onTimeout has already closed the connection, so only the untimed path
        // stops the watchdog and closes here.
        if(!timedOut)
        {
            if(thread != null)
            {
                thread.stop();
                thread = null;
            }
            closeConnection();
        }
    }

    /**
     * Called by the watchdog; the flag tells run not to stop the watchdog or close the connection
     * a second time.
     */
    public void onTimeout()
    {
        timedOut = true;
        logMessage("Timeout", 2);
        closeConnection();
    }  

}
