/*
 * Replies OK, then one line for each entry held by Scheduler, then end.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Vector;

class ListSchedulesCommand extends ItemCommandTable implements CommandHandler2 {
    public ListSchedulesCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        this.printError("0 OK");
        Vector entries = Scheduler.getEntries();

        for(int i = 0; i < entries.size(); ++i) {
            ScheduledMessage entry = (ScheduledMessage)entries.elementAt(i);
            // Line layout is date, priority, quoted type and message. Example: priority 2, type X
            // and message M give "<date> 2 "X" M".
            this.printWithRequestId(DateFormatter.formatDate(entry.date) + " " + entry.priority + " " + "\"" + entry.type + "\" " + entry.message);
        }

        this.sendEnd();
    }
}
