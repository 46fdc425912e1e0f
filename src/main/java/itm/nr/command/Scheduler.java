package itm.nr.command;

import search.util.Log;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Storage for scheduled events.
 */
public class Scheduler implements Mode {
    /**
     * Kept sorted by date. schedule inserts in order, and runNext only looks at element 0.
     */
    private static Vector entries = new Vector();
    /**
     * Set by loadSchedule. Every saved change rewrites this whole file.
     */
    private static String filePath;

    /**
     * Schedules a message for the indicated time.
     *
     * @param date Date of message
     * @param message Message
     * @param priority Repeat interval of message (1 hourly, 2 daily,
     * 3 weekdays, 4 weekly, 5 monthly, 6 yearly, other values once)
     * @param type Category of message
     */
    public static synchronized void schedule(Date date, String message,
                                             int priority, String type) {
        // For weekday events, Sunday moves ahead 1 day and Saturday 2, so either becomes the
        // following Monday.
        if (priority == 3) {
            // move weekend dates to the following Monday
            if (date.getDay() == 0 || date.getDay() == 6) {
                date = new Date(date.getTime());  // don't side-effect argument
                if (date.getDay() == 0) date.setDate(date.getDate() + 1);
                else date.setDate(date.getDate() + 2);
            }
        }
        ScheduledMessage newMessage = new ScheduledMessage(date, message,
                                                           priority, type);
        // add message in proper order
        int i;
        // The new message goes before the first entry it precedes, or at the end if it precedes
        // none.
        for (i = 0; i < entries.size(); i++) {
            ScheduledMessage tmp = (ScheduledMessage) entries.elementAt(i);
            if (newMessage.isBefore(tmp)) break;
        }
        entries.insertElementAt(newMessage, i);
        // Each call rewrites the file, which is why loadSchedule reads every line before
        // scheduling any.
        saveSchedule();
    }

    private static String logSource() {
        return "Schedule";
    }

    /**
     * Cancel all scheduled messages of a type.
     *
     * @param messageType The type of message to cancel.
     */
    public static synchronized void cancelByName(String messageType) {
        for (int i = 0; i < entries.size(); i++) {
            ScheduledMessage tmp = (ScheduledMessage) entries.elementAt(i);
            if (tmp.type.equals(messageType)) {
                // Stepping i back rechecks the position that the removal shifted the next entry
                // into.
                entries.removeElementAt(i); i--;
                saveSchedule();
            }
        }
    }

    /**
     * Cancel a scheduled message.
     *
     * @param date Date message was scheduled for
     * @param message The message to cancel.
     * @param priority Repeat interval of message
     * @param type Category of message
     */
    public static synchronized void cancel(Date date, String message,
                                           int priority, String type) {
        ScheduledMessage compareMsg = new ScheduledMessage(date, message,
                                                           priority, type);
        // Only the first equal entry is removed.
        for (int i = 0; i < entries.size(); i++) {
            ScheduledMessage tmp = (ScheduledMessage) entries.elementAt(i);
            if(tmp.equals(compareMsg)) {
                entries.removeElementAt(i);
                saveSchedule();
                return;
            }
        }
    }

    /**
     * Get list of scheduled events.
     *
     * @return Vector entries.
     */
    public static synchronized Vector getEntries() {
        return entries;
    }

    /**
     * Removes the next message if it is due, rescheduling recurring ones.
     *
     * @return The due message, or null if none is due.
     */
    public static synchronized ScheduledMessage runNext() {
        // An empty queue makes elementAt(0) throw, and that path returns null.
        try {
            // get next message, if it is time
            ScheduledMessage tmp = (ScheduledMessage) entries.elementAt(0);
            Date now = new Date();
            if(now.before(tmp.date)) return null;

            // remove from queue, but reschedule if recurring
            entries.removeElementAt(0);
            // A copy, so the returned message keeps its original date.
            Date newDate = new Date(tmp.date.getTime());
            switch (tmp.priority) {
            case 1: // every hour
                int day = newDate.getDate();
                newDate.setHours(newDate.getHours() + 1);
                    /* account for days with > 24 hours due to Daylight
                       Saving Time */
                if (newDate.getHours() == 0 &&
                    newDate.getDate() == day) newDate.setDate(day + 1);
                Log.log(logSource(), newDate.toString(), Log.DEBUG);
                break;
            case 2: // every day
                newDate.setDate(newDate.getDate() + 1);
                break;
            case 3: // every weekday
                int days = 0;
                // Friday advances 3 days and Saturday 2, both landing on Monday. Every other day
                // advances 1.
                switch (newDate.getDay()) {
                case 5: days = 3; break;
                case 6: days = 2; break;
                default: days = 1; break;
                }
                newDate.setDate(newDate.getDate() + days);
                break;
            case 4: // every week
                newDate.setDate(newDate.getDate() + 7);
                break;
            case 5: // every month
                newDate.setMonth(newDate.getMonth() + 1);
                break;
            case 6: // every year
                newDate.setYear(newDate.getYear() + 1);
                break;
            // Priorities outside 1 to 6 run once and are dropped from the queue.
            default:
                saveSchedule();
                return tmp;
            }
            // The next occurrence is reinserted in order through schedule, which also applies the
            // weekend shift for priority 3.
            schedule(newDate, tmp.message, tmp.priority, tmp.type);
            saveSchedule();
            return tmp;
        } catch(ArrayIndexOutOfBoundsException e) {
            // queue is empty
        }
        return null;
    }

    /**
     * Load a file of scheduled messages into the scheduler.
     *
     * @param file File to load schedule from.
     *
     * @exception IOException Thrown if unable to open file.
     */
    public static void loadSchedule(String file) throws IOException {
        // Each line holds a date, a priority and a type, then the message words. The words are
        // joined by single spaces, so "... 2 t run now" yields the message "run now".
        filePath = file;
        DataInputStream stream = new DataInputStream(new FileInputStream(filePath));
        // read all lines first, since scheduling rewrites the same file
        Vector lines = new Vector();
        String line;
        while((line = stream.readLine()) != null) {
            lines.addElement(line);
        }
        stream.close();
        for (int n = 0; n < lines.size(); n++) {
            line = (String) lines.elementAt(n);
            Vector parts = Tokenizer.tokenize(line);
            String mess = (String) parts.elementAt(3);
            for (int i = 4; i < parts.size(); i++) {
                mess += " " + parts.elementAt(i);
            }
            schedule(DateFormatter.parseDate((String) parts.elementAt(0)), mess, new Integer((String) parts.elementAt(1)).intValue(), (String) parts.elementAt(2));
        }
        // Runs every event already due. Recurring events repeat here until their next date is in
        // the future.
        while(runNext() != null) {}
    }

    /**
     * Save all scheduled messages to disk.
     */
    private static void saveSchedule() {
        try {
            PrintStream out = new PrintStream(new FileOutputStream(filePath));
            for(int i = 0; i < entries.size(); i++) {
                ScheduledMessage tmp = (ScheduledMessage) entries.elementAt(i);
                // Writes the line format loadSchedule reads, with the type in quotes.
                if(tmp.type != null)
                    out.println(DateFormatter.formatDate(tmp.date) + " " +
                                tmp.priority + " " + "\"" + tmp.type + "\" " +
                                tmp.message);
                else
                    out.println(DateFormatter.formatDate(tmp.date) + " " +
                                tmp.priority + " " + tmp.message);
            }
            out.close();
        } catch (IOException e) {
            // Failures are only logged, and the in-memory queue keeps the change.
            Log.log(logSource(), e, "while saving");
        }
    }
}
