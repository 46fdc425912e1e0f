/*
 * Adapts the shared searcher base to this server. Results are written through the inherited
 * callback in the request's format, and log entries carry a fixed tag. A static counter, raised by
 * each constructor call, is returned by convertCascadeToLocal.
 */
package app.search;

import search.util.AppSettings;
import search.util.Log;

import java.io.IOException;
import java.io.PrintStream;

public class CallSearchController extends AbstractSearcher
{
	private static int searchCount = 0;

	public CallSearchController(PrintStream _output)
	{
		super(_output);
		searchCount++;
	}

	public void writeResult(SearchResults searcher, boolean doSave)
		throws IOException
	{
		callback.writeResults(searcher, request.getFormat(), doSave);
	}

	public int convertCascadeToLocal()
	{
		return searchCount;
	}

	public void logError(Exception ex, String msg)
	{
		Log.log("CallSearchController", ex, msg);
	}

	public void logMessage(String msg, int level)
	{
		Log.log("CallSearchController", msg, level);
	}

	public String getSearcherName()
	{
		return AppSettings.getName();
	}

}
