package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Command table for status commands.  Every command except GET_STATUS
 * changes the state.
 */

public class StatusCommandTable extends CommandHandler implements ErrorCodes2 {
    // current inversion thread
    protected static InversionThread inversionThread;

	// name for command reporting status
	private static final String statusCommandName = "GET_STATUS";

    public StatusCommandTable(PrintStream out) {
	    super(out);

	    // create new collection of handlers
	    handlers = new Hashtable();

	    // add handlers to table
        handlers.put(statusCommandName, new GetIndexProgress(out));
        handlers.put("START", new StartIndexingCommand(out));
        handlers.put("UPDATE", new IndexCommand(out));
        handlers.put("STOP", new StopInvertCommand(out));
	}

    // used by subclasses; does not build the handler table
    public StatusCommandTable(PrintStream out, int unused) {
        // Leaves handlers unset, for use by handler subclasses.
        super(out);
    }

    /**
     * Only an exact GET_STATUS second argument counts as read-only. Every other subcommand,
     * including unknown ones, is treated as changing state.
     */
    public boolean isStateChanging(Request r) {
	    return !(r.getSecondArg().equals(statusCommandName));
    }
}
