/*
 * Tells whether an index's field list is exclusive. The index name is resolved through
 * NRIndexCatalog. Errors are sent before any OK and each is followed by end. On success the reply
 * is OK, then T or F, then end.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

class IsEnabledCommand extends NrIndexCommandHandler implements CommandHandler2 {
    public IsEnabledCommand(PrintStream stream) {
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
            this.sendEnd();
            return;
        }

        Database item;
        try {
            item = NRIndexCatalog.getInstance().getIndex(indexName);
        } catch (PathNotFoundException e) {
            this.printError("12 No such NRindex");
            this.sendEnd();
            return;
        }

        this.printError("0 OK");
        // T when the field-list snapshot reports isExclusive as true, F otherwise; exactly one
        // value line is sent.
        this.printWithRequestId(item.getFieldListSnapshot().isExclusive() ? "T" : "F");
        this.sendEnd();
    }
}
