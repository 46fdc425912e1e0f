/*
 * Stores the single argument as a URL by writing it through writeLine, replying "0 OK" on success,
 * 1 for a missing argument and 39 when the write fails; extra arguments are ignored.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetUrlCommand
        extends UrlFileCommand
        implements CommandHandler2 {

    public SetUrlCommand (PrintStream ps) {
        super (ps, 0);
    }

    public void handle (Request req) {
        this.request = req;

        Vector args = request.getArguments ();

        String url;
        try {
            url = (String)args.elementAt (0);
        } catch (ArrayIndexOutOfBoundsException ex) {
            printError ("1 Syntax Error");
            return;
        }

        try {
            writeLine (url);
        } catch (IOException ioexc) {
            printError ("39 Unable to set URL");
            return;
        }

        printError ("0 OK");

    }

}
