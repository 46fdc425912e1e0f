/*
 * Lists configuration values for one of four labels, G, A, M or F, given as argument 0. After "0
 * OK", each value from AppSettings.listValues goes out as its own line tagged with the request id.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Vector;

class ListCommand2
        extends ConfigCommand
        implements CommandHandler2 {

    public ListCommand2 (PrintStream ps) {
        super (ps, 0);
    }

    public void handle (Request req) {
        this.request = req;

        Vector args = request.getArguments ();

        String label;
        try {
            label = (String)args.elementAt (0);
        } catch (ArrayIndexOutOfBoundsException ex) {
            printError ("1 Syntax Error");
            sendEnd ();
            return;
        }

        // Any other label, lowercase forms included, gets the same syntax error as a missing
        // argument; every path ends with sendEnd.
        if ( (!label.equals ("G")) && 
             (!label.equals ("A")) && 
             (!label.equals ("M")) && 
             (!label.equals ("F"))
            ) {
            printError ("1 Syntax Error");
            sendEnd ();
            return;
        }

        printError ("0 OK");
        Vector v = search.util.AppSettings.listValues (label);
        for (int i=0; i<v.size (); i++) {
            printWithRequestId ((String)v.elementAt (i));
        }
        sendEnd ();
    }

}
