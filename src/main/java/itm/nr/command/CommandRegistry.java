package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Registry for all the command handlers.  This is a singleton class.
 */
public class CommandRegistry extends Hashtable {
    protected static CommandRegistry instance;

    private CommandRegistry() {}

    /**
     * Look up a handler in the table by command name.
     *
     * @param command The command to look up.
     * @param out PrintStream on which results from handler should be printed.
     */
    public synchronized CommandHandler lookup(String command, PrintStream out) {
        // Handler objects are shared, so each lookup points the handler's output at the caller's
        // stream before returning it.
        CommandHandler handler = (CommandHandler) get(command);
        if (handler != null) handler.setOutput(out);
        return handler;
    }

    /**
     * Get the singleton instance.
     *
     *
     * @return CommandRegistry The singleton instance.
     */
    public static CommandRegistry getInstance() {
        // Created on first use. No registry exists until getInstance is called.
        if (instance == null) instance = new CommandRegistry();
        return instance;
    }

    /**
     * Add a handler to the registry.
     *
     * @return Object The existing handler if the command was already in the
     * table; it is not replaced.
     */
    public synchronized Object put(Object command, Object handler) {
        // The first registration wins. A duplicate command keeps its handler, and that handler is
        // returned instead of null.
        Object test = get(command);
        if (test != null) return test;
        return super.put(command, handler);
    }
}
