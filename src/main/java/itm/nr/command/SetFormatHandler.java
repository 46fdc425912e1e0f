/*
 * Sets a format template in a named index from three arguments: the index name, the format word
 * and the value. If any of the three is missing, the reply is "1 Syntax Error".
 */
package itm.nr.command;

import itm.nr.index3.NRIndexCatalog;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for Set Format requests.
 */
class SetFormatHandler extends ContentsCommands implements CommandHandler2 {
    public SetFormatHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        Vector args = request.getArguments();
        String name, word, value;

        // get data from arguments
        try {
            name = (String) args.elementAt(0);
            word = (String) args.elementAt(1);
            value = (String) args.elementAt(2);
        } catch (ArrayIndexOutOfBoundsException e) {
            printError("1 Syntax Error"); return;
        }

        // try setting template, report result
        try {
            // The index is looked up by name in the catalog, and its lookup object stores the
            // value under the word. An IOException gives code 21, and an ItemNotFoundException
            // gives code 22.
            NRIndexCatalog.getInstance().getIndex(name).getLookup().setFormat(word, value);
        } catch (IOException e) {
            printError("21 Unable to set format template"); return;
        } catch(ItemNotFoundException e) {
            printError("22 Format template does not exist"); return;
        }
        printError("0 OK");
    }
}
