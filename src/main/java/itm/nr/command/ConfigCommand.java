package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Routes the GET, SET and RELOAD subcommands to their handlers.
 */
public class ConfigCommand extends CommandHandler {
    public ConfigCommand(PrintStream stream) {
        super(stream);
        this.handlers = new Hashtable();
        this.handlers.put("GET", new ListCommand2(stream));
        this.handlers.put("SET", new SetPropertyCommand(stream));
        this.handlers.put("RELOAD", new SaveProperties(stream));
    }

    /**
     * This constructor does not assign handlers.
     */
    public ConfigCommand(PrintStream stream, int mode) {
        super(stream);
    }
}
