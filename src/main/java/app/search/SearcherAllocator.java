/*
 * Keeps a pool of FormatThread2 searchers and, on its own thread, hands one to each queued
 * request. submit queues requests, run polls every 10 ms and leases the first idle searcher to the
 * next request, then wakes it, and returnSearcher puts searchers back. The pool grows when
 * SearchRegistry's average elapsed time exceeds the configured maximum wait and shrinks when it
 * falls below the minimum wait, within the configured bounds. After shutdown, once the queue is
 * empty, run closes the idle searchers, nulls the pool and ends.
 */
package app.search;

import itm.nr.index3.Database;
import search.util.Log;
import search.util.SearchException;
import search.util.TokenTypes;

import java.io.IOException;
import java.util.Vector;

public class SearcherAllocator extends Thread implements SearchCommands
{

    /**
     * Holds only idle searchers; a leased one is out of the vector until returnSearcher adds it
     * back.
     */
    private Vector searchers;
    private RequestQueue queue;
    private int nextId;
    /**
     * Counts idle and leased searchers together, unlike searchers.size(); zero makes submit refuse
     * work.
     */
    private int searcherCount;
    private boolean shutdownRequested;
    private Database config;

    public SearcherAllocator(Database database)
        throws IOException
    {
        searcherCount = 0;
        shutdownRequested = false;
        searchers = new Vector();
        queue = new RequestQueue();
        config = database;
        nextId = 0;
        for(int i = 0; i < config.getSearchersMin(); i++)
            searchers.addElement(new FormatThread2(++nextId, config));

        searcherCount = searchers.size();
        SearchException.setStat("Number of searchers", String.valueOf(searcherCount));
        setPriority(TokenTypes.mediumDo);
        start();
    }

    private static String logName()
    {
        return "SearcherAllocator";
    }

    /**
     * Returns false without queuing once shutdown was requested or the pool has been emptied.
     */
    public synchronized boolean submit(AbstractSearcher request)
    {
        if(shutdownRequested || searcherCount == 0)
            return false;
        queue.push(request);
        return true;
    }

    public void run()
    {
        do
        {
            try
            {
                sleep(10L);
            }
            catch(InterruptedException ex) { }
            // With no idle searcher nothing is taken, so waiting requests and the shutdown check
            // wait until a searcher is returned.
            if(searchers.size() != 0)
            {
                AbstractSearcher request = (AbstractSearcher)queue.take();
                if(request == null)
                {
                    // Shutdown only proceeds when take yields no request, so requests still in the
                    // queue are served first.
                    if(shutdownRequested)
                    {
                        Log.log(logName(), "Shutting down", 2);
                        while(searchers.size() > 0)
                        {
                            ((FormatThread2)searchers.elementAt(0)).close();
                            searchers.removeElementAt(0);
                        }

                        // Nulling the pool makes returnSearcher close any searcher that comes back
                        // after this.
                        searchers = null;
                        searcherCount = 0;
                        SearchException.setStat("Number of searchers", String.valueOf(searcherCount));
                        return;
                    }
                } else
                {
                    // Example with max wait 500 and max 5: an average of 800 with 3 searchers
                    // creates a fourth before this request is leased.
                    int averageMillis = SearchRegistry.averageElapsed();
                    // grow the pool when requests wait too long
                    if(averageMillis > config.getSearchersMaxWaitMs() && searcherCount < config.getSearchersMax())
                        try
                        {
                            searchers.addElement(new FormatThread2(++nextId, config));
                            searcherCount++;
                            Log.log(logName(), (new StringBuffer("New DBSearcher(")).append(nextId).append(") has been created").toString(), 2);
                            SearchException.setStat("Number of searchers", String.valueOf(searcherCount));
                        }
                        catch(IOException ex)
                        {
                            Log.log(logName(), ex, "while adding new dbsearcher");
                        }
                    FormatThread2 searcher;
                    synchronized(searchers)
                    {
                        searcher = (FormatThread2)searchers.elementAt(0);
                        searchers.removeElementAt(0);
                    }
                    request.setLease(searcher);
                    // notify needs the request's monitor; it wakes a thread waiting on the request
                    // so it can use the lease set above.
                    synchronized(request)
                    {
                        request.notify();
                    }
                    // shrink the pool when requests are served quickly
                    if(averageMillis != 0 && averageMillis < config.getSearchersMinWaitMs() && searchers.size() > config.getSearchersMin())
                    {
                        // Example with min wait 50 and min 2: an average of 20 with 3 idle
                        // searchers closes the first idle one, while an average of 0 never shrinks
                        // the pool.
                        Log.log(logName(), (new StringBuffer("DBSearcher(")).append(((FormatThread2)searchers.elementAt(0)).getDbIndex()).append(") has been deleted").toString(), 2);
                        ((FormatThread2)searchers.elementAt(0)).close();
                        searchers.removeElementAt(0);
                        searcherCount--;
                        SearchException.setStat("Number of searchers", String.valueOf(searcherCount));
                    }
                }
            }
        } while(true);
    }

    public synchronized void shutdown()
    {
        shutdownRequested = true;
        Log.log(logName(), "Shutdown request", 2);
    }

    /**
     * The field is read once into a local, so a shutdown that nulls it between the check and the
     * add cannot cause a null dereference.
     */
    public void returnSearcher(FormatThread2 searcher)
    {
        Vector pool = searchers;
        if(pool == null)
            searcher.close();
        else
            pool.addElement(searcher);
    }
}
