/*
 * Pools PartitionedSearcher objects for one database and hands them out on a background thread.
 * enqueue adds a handler to the request queue. Every 10 ms the thread takes the oldest handler,
 * removes the first idle searcher, gives it to the handler and wakes a thread waiting on that
 * handler's monitor. The pool starts at the database's minimum size and grows by one while
 * SearchRegistry's average elapsed time exceeds the add threshold, up to the maximum. It shrinks
 * by one below the remove threshold. Searchers come back through addSearcher.
 */
package app.search;

import itm.nr.index3.Database;
import search.util.Extent;
import search.util.Log;
import search.util.Statistics;

import java.io.IOException;
import java.util.Vector;

public class SearcherAllocator extends Thread implements
		SearchCommands
{
	private Vector searchers;
	private RequestQueue requests;
	private int searcherCounter;
	/**
	 * Counts searchers that exist, whether idle or handed out, while searchers.size() counts only
	 * idle ones.
	 */
	private volatile int searcherCount = 0;
	private volatile boolean shutdownRequested = false;
	private Database database;

	public SearcherAllocator(Database database)
		throws IOException
	{
		this.searchers = new Vector();
		this.requests = new RequestQueue();
		this.database = database;
		searcherCounter = 0;

		for (int i = 0; i < this.database.getMinSearchers(); i++)
			searchers.addElement(new PartitionedSearcher(++searcherCounter,
				this.database));

		searcherCount = searchers.size();
		Statistics.setStat("Number of searchers",
			String.valueOf(searcherCount));
		setPriority(Extent.doMid);
		start();
	}

	private static String logName()
	{
		return "SearcherAllocator";
	}

	public synchronized boolean enqueue(BaseSearchHandler hdl)
	{
		// Refused after shutdown or once the pool is torn down. A true result means the handler
		// waits in the queue.
		if (shutdownRequested || searcherCount == 0)
			return false;

		requests.push(hdl);
		return true;
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}

			// With no idle searcher, the queue is left alone until addSearcher returns one.
			if (searchers.size() == 0)
				continue;

			BaseSearchHandler hdl = (BaseSearchHandler)requests.take();
			if (hdl == null)
			{
				// Shutdown proceeds only once the queue is empty, so handlers already queued are
				// served first.
				if (shutdownRequested)
				{
					Log.log(logName(), "Shutting down", 2);
					while (searchers.size() > 0)
					{
						PartitionedSearcher searcher = ((PartitionedSearcher)
							searchers.elementAt(0));
						searcher.getEntries();
						searchers.removeElementAt(0);
					}

					searchers.removeAllElements();
					searcherCount = 0;
					Statistics.setStat("Number of searchers",
						String.valueOf(searcherCount));
					break;
				}

				continue;
			}

			int minElapsed = SearchRegistry.averageElapsed();

			// too much load, create new DBSearcher
			if (minElapsed > database.getAddThreshold()
					&& searcherCount < database.getMaxSearchers())
			{
				try
				{
					searchers.addElement(new PartitionedSearcher(++searcherCounter,
						database));
					searcherCount++;
					Log.log(logName(), new StringBuffer("New DBSearcher(").append(
						searcherCounter).append(") has been created").toString(), 2);
					Statistics.setStat("Number of searchers",
						String.valueOf(searcherCount));
				}
				catch (IOException ex)
				{
					Log.log(logName(), ex, "while adding new dbsearcher");
				}
			}

			PartitionedSearcher searcher;
			synchronized (searchers)
			{
				searcher = (PartitionedSearcher)searchers.elementAt(0);
				searchers.removeElementAt(0);
			}

			hdl.setSearcherHandle(searcher);
			synchronized (hdl)
			{
				hdl.notify();
			}

			// too little load, delete DBSearcher;
			if (minElapsed != 0 && minElapsed < database.getRemoveThreshold()
					&& searchers.size() > database.getMinSearchers())
			{
				Log.log(logName(), new StringBuffer("DBSearcher(").append(
					((PartitionedSearcher)searchers.elementAt(0)).getSessionId())
					.append(") has been deleted").toString(), 2);
				((PartitionedSearcher)searchers.elementAt(0)).close();
				searchers.removeElementAt(0);
				searcherCount--;
				Statistics.setStat("Number of searchers",
					String.valueOf(searcherCount));
			}
		}

		return;
	}

	public synchronized void shutdown()
	{
		shutdownRequested = true;

		Log.log(logName(), "Shutdown request", 2);
		return;
	}

	public void addSearcher(PartitionedSearcher searcher)
	{
		searchers.addElement(searcher);
	}
}
