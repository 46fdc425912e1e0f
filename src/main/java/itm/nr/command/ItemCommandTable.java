package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Command table for GET, SET, DELETE and GET_TIME requests.
 */

public class ItemCommandTable extends CommandHandler {
    /**
     * Builds the four-entry command table. Every handler writes to the same output stream.
     */
    public ItemCommandTable(PrintStream out) {
        super(out);
        // create new collection of handlers
        handlers = new Hashtable();
        // add handlers to table
        handlers.put("GET", new ListSchedulesCommand(out));
        handlers.put("SET", new ScheduleCommand(out));
        handlers.put("DELETE", new AddDatedEntry(out));
        handlers.put("GET_TIME", new ExpiryCommand(out));
    }

    // used by subclasses; does not build the handler table
    public ItemCommandTable(PrintStream out, int unused) {
        // Leaves handlers unset, so a handler subclass does not build a table that would construct
        // more handlers.
        super(out);
    }
}
