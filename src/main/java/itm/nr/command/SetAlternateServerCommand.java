/*
 * Records an alternate server for an index in AltServerStore. The arguments are the index name,
 * host and port. Missing arguments or a non-numeric port reply 1. A store failure replies 28, and
 * success replies 0 OK. Each reply is a single status line with no end marker.
 */
package itm.nr.command;

import itm.nr.index3.AltServerStore;
import itm.nr.index3.ServerEntry;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetAlternateServerCommand extends CommandDispatcher implements CommandHandler2 {
    public SetAlternateServerCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        Vector arguments = this.request.getArguments();
        String indexName = null;
        String host = null;
        int port = 0;

        try {
            indexName = (String)arguments.elementAt(0);
            host = (String)arguments.elementAt(1);
            String portText = (String)arguments.elementAt(2);
            // Integer.parseInt throws NumberFormatException for text such as "80a", which is
            // answered as a syntax error.
            port = Integer.parseInt(portText);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.printError("1 Syntax Error");
            return;
        } catch (NumberFormatException e) {
            this.printError("1 Syntax Error");
            return;
        }

        ServerEntry server = new ServerEntry();
        server.host = host;
        server.port = port;

        try {
            // The index name, host and port are passed with the flag true. A missing item and an
            // IOException both give the same code, 28.
            AltServerStore.updateServer(indexName, host, port, true);
        } catch (ItemNotFoundException e) {
            this.printError("28 Unable to set alternate server");
            return;
        } catch (IOException e) {
            this.printError("28 Unable to set alternate server");
            return;
        }

        this.printError("0 OK");
    }
}
