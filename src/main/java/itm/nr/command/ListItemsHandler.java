package itm.nr.command;

import itm.nr.index3.AltServerStore;
import itm.nr.index3.ServerEntry;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for List Items requests.
 */
class ListItemsHandler extends CommandDispatcher implements CommandHandler2 {
    /**
     * Passes 0 so the parent class skips building its own handler table.
     */
    public ListItemsHandler(PrintStream out) {
        super(out, 0);
    }

    /**
     * Always replies "0 OK" first. An unreadable collector then gives an empty listing rather than
     * an error code, and each entry is sent in its toString form.
     */
    public void handle(Request r) {
        request = r; Vector entries;

        // report success, then list items (if any)
        printError("0 OK");
        try {
            entries = AltServerStore.getEntries();
        } catch (IOException e) {
            // no entries or problem opening collector file
            sendEnd(); return;
        }
        for (int i = 0; i < entries.size(); i++) {
            printWithRequestId(((ServerEntry) entries.elementAt(i)).toString());
        }
        sendEnd();
    }
}
