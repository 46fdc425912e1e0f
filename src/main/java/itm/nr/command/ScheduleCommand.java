/*
 * Queues a protocol request to run later. The arguments give a date, a priority and an index name.
 * The rest of the raw line, from the second NRCP/1.0 tag onward, is handed to Scheduler with them.
 * Each outcome is one status line: 1, 12, 31 or 0 OK.
 */
package itm.nr.command;

import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

class ScheduleCommand extends ItemCommandTable implements CommandHandler2 {
    public ScheduleCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        Vector arguments = this.request.getArguments();

        Date date;
        int priority;
        String indexName;
        try {
            // Any failure reading the three arguments, parsing the date or parsing the priority is
            // caught below as a syntax error.
            String dateText = (String)arguments.elementAt(0);
            date = DateFormatter.parseDate(dateText);
            String priorityText = (String)arguments.elementAt(1);
            priority = Integer.parseInt(priorityText);
            indexName = (String)arguments.elementAt(2);
        } catch (Exception e) {
            this.printError("1 Syntax Error");
            return;
        }

        // The index is checked only for names longer than one character, so a one-character name
        // skips the lookup.
        if (indexName.length() > 1) {
            try {
                NRIndexCatalog.getInstance().getIndex(indexName);
            } catch (PathNotFoundException e) {
                this.printError("12 No such NRindex");
                return;
            }
        }

        boolean validPriority = ScheduledMessage.isValidPriority(priority);
        if (!validPriority) {
            this.printError("1 Syntax Error");
        } else {
            String rawLine = this.request.getRawLine();
            String protocol = Request.getProtocolName();
            // The scheduled request starts at the second protocol tag in the line
            int start = rawLine.indexOf(protocol, protocol.length());
            if (start < 0) {
                this.printError("1 Syntax Error");
            } else {
                String scheduledLine = rawLine.substring(start);
                Date now = new Date();
                // Date.after is strict, so a time equal to now is still accepted.
                if (now.after(date)) {
                    this.printError("31 Specified time has passed");
                } else {
                    Scheduler.schedule(date, scheduledLine, priority, indexName);
                    this.printError("0 OK");
                }
            }
        }
    }
}
