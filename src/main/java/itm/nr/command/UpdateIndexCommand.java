/*
 * Marks a searchable index as complete. If that index is the default, it is closed before the
 * change and a default is chosen again after it. Non-searchable and unknown indexes get OK without
 * change. Replies are single status lines: 1, 52 or 0 OK.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class UpdateIndexCommand extends NrCommands implements CommandHandler2 {
    public UpdateIndexCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        Vector arguments = this.request.getArguments();
        String indexName;

        try {
            indexName = (String)arguments.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.printError("1 Syntax Error");
            return;
        }

        try {
            Database item = indexRegistry.getIndex(indexName);
            if (item.isSearchable()) {
                try {
                    boolean wasDefault;
                    // The default is closed before setComplete and chosen again after it, so the
                    // default never points at the index while it changes.
                    if (wasDefault = item.isDefault()) {
                        indexRegistry.closeDefaultIndex();
                    }

                    item.setComplete();
                    if (wasDefault) {
                        // Choosing runs only when the changed index was the default.
                        indexRegistry.chooseDefault();
                    }
                } catch (IOException e) {
                    // An IOException from closing, completing or choosing replies 52; steps
                    // already done are not undone.
                    this.printError("52 Unable to update the state of the NRindex");
                    return;
                }
            }
        } catch (PathNotFoundException e) {
            // An unknown index is answered with OK as well
        }

        this.printError("0 OK");
    }
}
