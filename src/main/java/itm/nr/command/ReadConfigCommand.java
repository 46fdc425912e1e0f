/*
 * Routes the GET subcommand to a StatsCommand; the constructor that takes a mode does not fill the
 * handlers table.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

public class ReadConfigCommand extends CommandHandler implements ErrorCodes2 {
    public ReadConfigCommand(PrintStream stream) {
        super(stream);
        this.handlers = new Hashtable();
        this.handlers.put("GET", new StatsCommand(stream));
    }

    public ReadConfigCommand(PrintStream stream, int mode) {
        super(stream);
    }
}
