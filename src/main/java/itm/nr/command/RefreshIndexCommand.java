/*
 * Makes an index searchable if it is usable but not yet searchable. After that it makes sure a
 * default index exists, choosing one if the lookup finds none. Indexes in any other state are left
 * alone and still get OK. Replies are single status lines (1, 12, 52 or 0 OK) with no end marker.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class RefreshIndexCommand extends NrCommands implements CommandHandler2 {
    public RefreshIndexCommand(PrintStream stream) {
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

        Database item;
        try {
            item = indexRegistry.getIndex(indexName);
        } catch (PathNotFoundException e) {
            this.printError("12 No such NRindex");
            return;
        }

        // Only the usable but not searchable combination is changed; every other combination goes
        // straight to OK.
        if (item.isUsable() && !item.isSearchable()) {
            try {
                item.setAvailable();
                // The result is not kept; the call only tests whether a default exists, and a
                // PathNotFoundException leads to choosing one.
                indexRegistry.getDefaultIndex();
            } catch (PathNotFoundException e) {
                // No default index yet: pick one
                try {
                    // An IOException while choosing is ignored, so the reply is still OK.
                    indexRegistry.chooseDefault();
                } catch (IOException ignored) {
                }
            } catch (IOException e) {
                // An IOException from this block, such as from setAvailable, is reported as 52 and
                // OK is not sent.
                this.printError("52 Unable to update the state of the NRindex");
                return;
            }
        }

        this.printError("0 OK");
    }
}
