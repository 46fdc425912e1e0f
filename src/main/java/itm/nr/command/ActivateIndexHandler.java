package itm.nr.command;

import itm.nr.index3.Database;
import search.util.AppSettings;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for Activate NRindex requests.
 */
class ActivateIndexHandler extends NrCommands implements CommandHandler2 {
    public ActivateIndexHandler(PrintStream out) {
        super(out, 0);
    }

    /**
     * Error codes: 1 for a missing name, 12 for an unknown index, 13 for an incomplete index, 33
     * when activation is refused or fails.
     */
    public void handle(Request r) {
        request = r;

        Vector args = request.getArguments();
        String name;
        Database db = null;

        // get data from first argument
        try {
            name = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            printError("1 Syntax Error"); return;
        }

        // try getting index, make sure it is a usable NRindex
        try {
            db = indexRegistry.getIndex(name);
            // An index that is already the default succeeds at once, without the usability or
            // build type checks.
            if (db.isDefault()) {
                printError("0 OK"); return;
            }
            if (!db.isUsable()) {
                printError("13 NRindex is incomplete"); return;
            }
        } catch (PathNotFoundException e) {
            printError("12 No such NRindex"); return;
        }

        // try activating index, report result
        try {
            String type = db.getBuildType();
            if(type.length() == 0) { // an empty build type is stored as "None"
                db.setBuildType("None");
                type = "None";
            }
            // An index with any build type other than None can be activated only when the
            // application build type is not None.
            if(!type.equals("None") && AppSettings.getBuildType().equals("None")) {
                printError("33 Unable to activate NRindex"); return;
            }
            indexRegistry.setDefaultIndex(db);
        } catch (IOException e) {
            printError("33 Unable to activate NRindex"); return;
        }
        printError("0 OK");
    }
}
