package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * General administration operations for an altserver collector. Creates a
 * CatalogAdminHandler that can accept requests GET_ALL, GET_DERIVED, GET,
 * GET_CATALOG, SET, SET_CATALOG, DELETE, and DELETE_CATALOG.
 * 
 */

public class CatalogAdminHandler extends CrawlerHandler 
{
	protected static final String ALL_COMMAND = "GET_ALL";

	private static boolean suspended = false;

	protected static synchronized boolean isSuspended()
	{
		return suspended;
	}

	protected static synchronized void setSuspended(boolean b)
	{
		suspended = b;
	}

	/**
	 * Constructor sets up table of catalog administration handlers.
	 * 
	 * @param resultStream input/output stream 
	 */
	public CatalogAdminHandler(PrintStream resultStream)
	{
		super(resultStream);
		handlers = new Hashtable<String, CommandHandler>();
		handlers.put("DELETE_CATALOG", new DeleteAlternateServer(resultStream));
		handlers.put("GET_CATALOG", new ListIndexHandler(resultStream));
		handlers.put("SET_CATALOG", new SetAlternateServerCommand(resultStream));
		handlers.put("DELETE", new SetAlternateServerCommand2(resultStream));
		handlers.put("GET", new ListIndexItemsCommand(resultStream));
		handlers.put("SET", new SetAlternateServer(resultStream));
		handlers.put("GET_DERIVED", new CollectAlternateServers(resultStream));
		handlers.put(ALL_COMMAND, new AltServerCollectHandler(resultStream));
	}

	/**
	 * Constructor for subclasses; sets up no handler table.
	 * 
	 * @param resultStream input/output stream 
	 */
	public CatalogAdminHandler(PrintStream resultStream, int i)
	{
		super(resultStream);
	}

        /**
	 * Refuses GET_ALL requests and accepts all others.
	 */
	public boolean canHandle(NrcpRequest request)
	{
		if (request.getClientId().equals(ALL_COMMAND)) {
			return false;
		} else {
			return true;
		}
	}
}
