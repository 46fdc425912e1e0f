/*
 * Holds a single process-wide table of CrawlerHandler objects by name, created lazily by
 * getInstance. put keeps the first value stored under a key and returns it instead of replacing
 * it. getHandler points a found handler at the caller's stream, and returns null if the name is
 * absent.
 */
package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

public class HandlerRegistry extends Hashtable
{

	private HandlerRegistry()
	{
	}

	public synchronized CrawlerHandler getHandler(String s, PrintStream printstream)
	{
		CrawlerHandler crawlerhandler = (CrawlerHandler)get(s);
		if(crawlerhandler != null)
			crawlerhandler.setOutput(printstream);
		return crawlerhandler;
	}

	public static HandlerRegistry getInstance()
	{
		if(instance == null)
			instance = new HandlerRegistry();
		return instance;
	}

	public synchronized Object put(Object obj, Object obj1)
	{
		Object obj2 = get(obj);
		if(obj2 != null)
			return obj2;
		else
			return super.put(obj, obj1);
	}

	protected static HandlerRegistry instance;

}
