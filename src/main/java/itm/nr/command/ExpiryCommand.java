/*
 * Replies OK, then the time one minute after the request as formatted by DateFormatter, then end.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Date;

class ExpiryCommand extends ItemCommandTable implements CommandHandler2 {
    public ExpiryCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        this.printError("0 OK");
        Date date = new Date();
        // One minute from now
        date = new Date(date.getTime() + 60000L);
        // Example: a request handled at 10:00:00 yields 10:01:00 in DateFormatter's format.
        this.printWithRequestId(DateFormatter.formatDate(date));
        this.sendEnd();
    }
}
