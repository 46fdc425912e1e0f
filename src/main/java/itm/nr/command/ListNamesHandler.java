package itm.nr.command;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for List NRindex requests.
 */
class ListNamesHandler extends NrCommands implements CommandHandler2 {
    public ListNamesHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        // report success, then send list of index names
        printError("0 OK");
        // Replies "0 OK" before listing, so an empty registry gives just the end marker.
        Vector names = indexRegistry.getIndexNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
           	// Null names and names starting with "$" are left out. Each listed name is wrapped in
           	// double quotes.
           	if (name != null) {
           		if (!(name.startsWith("$"))) {
					printWithRequestId("\"" + name + "\"");
				}
           	}
        }
        sendEnd();
    }
}
