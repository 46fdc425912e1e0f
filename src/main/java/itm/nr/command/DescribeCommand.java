/*
 * Answers with an index's stored comment. The name is looked up in indexRegistry first with its
 * prefixed form, then as given. Errors are sent before any OK. On success the reply is OK, the
 * quoted comment if there is one, then end.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

class DescribeCommand extends NrCommands implements CommandHandler2 {
    public DescribeCommand(PrintStream stream) {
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
        // Try the prefixed name first, then fall back to the name as given
        try {
            // Any exception here, whether from building the prefixed name or from the lookup,
            // sends control to the plain-name lookup below.
            String prefixedName = indexRegistry.prefixWithDollar(indexName);
            item = indexRegistry.getIndex(prefixedName);
        } catch (Exception e) {
            try {
                // Only a PathNotFoundException from this second lookup is reported, as 12.
                item = indexRegistry.getIndex(indexName);
            } catch (PathNotFoundException notFound) {
                this.printError("12 No such NRindex");
                this.sendEnd();
                return;
            }
        }

        this.printError("0 OK");
        String comment = item.getComment();
        if (comment != null) {
            // The comment is wrapped in double quotes as it stands; quotes inside it are sent
            // unchanged.
            this.printWithRequestId("\"" + comment + "\"");
        }

        this.sendEnd();
    }
}
