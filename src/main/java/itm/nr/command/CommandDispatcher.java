package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * dispatches the catalog and alternate server subcommands to their handlers
 */
public class CommandDispatcher extends CommandHandler {
	protected final static String GET_ALL = "GET_ALL";

	/**
	 * busy is static, so it is shared by all dispatchers. It is read and written only through the
	 * synchronized static methods.
	 */
	private static boolean busy = false;

	/**
	 * Maps the second request argument to a handler. Each handler is created once per dispatcher
	 * and then reused.
	 */
	public CommandDispatcher(final PrintStream output) {
		super(output);
		handlers = new Hashtable();
		handlers.put("DELETE_CATALOG", new DeleteCatalogCommand(output));
		handlers.put("GET_CATALOG", new ListItemsHandler(output));
		handlers.put("SET_CATALOG", new SetAlternateServerCommand2(output));
		handlers.put("DELETE", new SetAlternateServerCommand(output));
		handlers.put("GET", new ListItemsCommand(output));
		handlers.put("SET", new SetAlternateServerCommand3(output));
		handlers.put("GET_DERIVED", new GetDerivedCommand(output));
		handlers.put(GET_ALL, new CollectAltServers(output));
	}

	/**
	 * constructor used by derived classes
	 */
	public CommandDispatcher(final PrintStream output, int foo) {
		super(output);
	}

	/**
	 * @return true if the dispatcher is servicing another request
	 */
	protected synchronized static boolean isBusy() {
		return busy;
	}

	/**
	 * set the status of the dispatcher
	 */
	protected synchronized static void setBusy(boolean status) {
		busy = status;
	}
	
	/**
	 * indicate whether the command can be handled; false for GET_ALL
	 */
	public boolean accepts(final Request request) {
		// GET_ALL has a registered handler but is refused here.
		return (!request.getSecondArg().equals(GET_ALL));
	}
}
