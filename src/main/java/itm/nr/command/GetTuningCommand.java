/*
 * Finds the index named by the request's first argument in indexRegistry and replies with a status
 * line, the stored searcher settings and an end marker.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Replies with a status, the searcher settings of the index (as SET_TUNING stores them), then an
 * end marker.
 */
class GetTuningCommand extends NrCommands implements CommandHandler2 {
    public GetTuningCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        Vector arguments = this.request.getArguments();
        String indexName;

        // Each of the three exits calls sendEnd, so the client sees the end marker after an error
        // too.
        try {
            indexName = (String)arguments.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.printError("1 Syntax Error");
            this.sendEnd();
            return;
        }

        Database item;
        try {
            item = indexRegistry.getIndex(indexName);
        } catch (PathNotFoundException e) {
            this.printError("12 No such NRindex");
            this.sendEnd();
            return;
        }

        // The settings line follows only after "0 OK"; an unknown index gets "12 No such NRindex"
        // and no settings.
        this.printError("0 OK");
        this.printWithRequestId(item.getSearcherSettings());
        this.sendEnd();
    }
}
