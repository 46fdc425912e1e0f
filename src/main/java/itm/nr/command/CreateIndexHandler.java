package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for Create NRindex requests.
 */
class CreateIndexHandler extends NrCommands implements CommandHandler2 {
    public CreateIndexHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        Vector args = request.getArguments();
        String name;

        // get data from first argument
        try {
            name = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            printError("1 Syntax Error"); return;
        }

        // make sure index doesn't already exist
        Database db = null;
        try {
            // A successful lookup means the name is taken. Only PathNotFoundException lets
            // creation go ahead.
            db = indexRegistry.getIndex(name);
            printError("10 NRindex already exists"); return;
        } catch (PathNotFoundException e) {}

        // try creating index, report result
        try {
            // Any IOException during creation is reported as code 11.
            indexRegistry.createIndex(name);
        } catch (IOException e) {
            printError("11 Unable to create NRindex"); return;
        }
        printError("0 OK");
    }
}
