/*
 * Keeps scheduled events in one static list, ordered by start time and persisted to a file. load
 * reads the file, sets the path that every later save rewrites, and runs all overdue entries. add
 * inserts an entry in order. runDue takes the earliest entry once it is due and re-adds recurring
 * entries at their next time. Every change rewrites the whole file, and the public mutators are
 * synchronized on the class.
 */
package search.admin;

import search.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Manages scheduled events. This class has static methods for managing events
 * and for storing relevant parts of its state across sessions.
 * 
 * @see search.admin.TimedEntry
 */
public class Scheduler implements ScheduleType 
{
	/**
	 * Entries ordered so that index 0 is always the next one due.
	 */
	private static Vector entries = new Vector();
	/**
	 * Set by load; every save overwrites this file.
	 */
	private static String filePath;

	public static synchronized void add (Date d, String n, int th, String tn)
	{
		Date newD = d;
		// A WEEKDAYS entry starting on a weekend is moved to the next Monday: Sunday (day 0) plus
		// one day, Saturday (day 6) plus two.
		if (th == WEEKDAYS && (d.getDay() == 0 || d.getDay() == 6)) {
			newD = new Date(d.getTime());
			if (d.getDay() == 0)
				 newD.setDate(newD.getDate() + 1);
			else
				 newD.setDate(newD.getDate() + 2);
		}
		TimedEntry te = new TimedEntry(newD, n, th, tn);
		// Inserts the entry before the first existing entry it isBefore, or appends it, so the
		// list stays ordered.
		int i = 0;
		for (; i < entries.size(); ++i)
			if (te.isBefore((TimedEntry) entries.elementAt(i)))
				break;
		entries.insertElementAt(te, i);
		save();
	}

	private static String logName()
	{
		// Name under which schedule events are logged.
		return "Schedule";
	}

	public static synchronized void removeByTerm(String term)
	{
		// The index is stepped back after a removal, so the entry that moved into slot i is also
		// checked; the file is saved after each removal.
		for (int i = 0; i < entries.size(); ++i) {
			if (((TimedEntry) entries.elementAt(i)).target.equals(term)) {
				entries.removeElementAt(i);
				--i;
				save();
			}
		}
	}

	/**
	 * Deletes the entry with matching identification.
	 * 
	 * @param d 	start time of the entry to delete
	 * @param note 	note of the entry to delete
	 * @param th 	schedule type of the entry to delete
	 * @param t 	target of the entry to delete
	 */
	public static synchronized void remove(Date d, String note, int th, String t)
	{
		// A probe entry is built only to be compared with TimedEntry.equals; only the first
		// matching entry is removed, and with no match nothing is saved.
		TimedEntry te = new TimedEntry(d, note, th, t);

		for (int i = 0; i < entries.size(); ++i) {
			if (((TimedEntry) entries.elementAt(i)).equals(te)) {
				entries.removeElementAt(i);
				save();
				return;
			}
		}
	}

	public static synchronized Vector getEntries()
	{
		// Returns the internal vector itself, not a copy, so callers see and share its later
		// changes.
		return entries;
	}

	public static synchronized TimedEntry runDue()
	{
		TimedEntry t;
		try {
			// On an empty list elementAt throws, and the catch below turns that into null; a first
			// entry still in the future also gives null.
			t = (TimedEntry) entries.elementAt(0);
			if (new Date().before(t.startTime)) {
				return null;
			}
			entries.removeElementAt(0);
			Date start = new Date(t.startTime.getTime());
			// The case numbers match the ScheduleType constants: 1 HOURLY up to 6 YEARLY, with
			// anything else treated as NEVER.
			int d = start.getDate();
			switch (t.priority) {
			case 1:	// hourly
				d = start.getDate();
				start.setHours(start.getHours() + 1);
				// If adding an hour lands on midnight but the date did not advance, the date is
				// advanced by one, so 23:00 becomes 00:00 of the next day.
				if (start.getHours() == 0 && start.getDate() == d)
					start.setDate(d + 1);
				Log.log(logName(), start.toString(), 2);
				break;
			case 2:	// daily
				start.setDate(start.getDate() + 1);
				break;
			case 3:	// weekdays
				// Friday (5) moves three days to Monday, Saturday (6) moves two, and any other day
				// moves one; for example, Friday 9:00 becomes Monday 9:00.
				switch (start.getDay()) {
				case 5:
					d = 3;
					break;
				case 6:
					d = 2;
					break;
				default:
					d = 1;
					break;
				}
				start.setDate(start.getDate() + d);
				break;
			case 4:	// weekly
				start.setDate(start.getDate() + 7);
				break;
			case 5:	// monthly
				start.setMonth(start.getMonth() + 1);
				break;
			case 6:	// yearly
				start.setYear(start.getYear() + 1);
				break;
			default: // never
				// A one-time entry is dropped for good; saving records its removal.
				save();
				return t;
			}
			// The recurring entry is re-added at its next start through add, which keeps the order
			// and applies the weekend shift.
			add(start, t.note, t.priority, t.target);
			save();
			return t;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static void load(String path) throws IOException
	{
		filePath = path;
		DataInputStream in = new DataInputStream(new FileInputStream(filePath));
		// Each line is read as date, priority, target and note tokens. A line with fewer than four
		// tokens makes elementAt throw ArrayIndexOutOfBoundsException out of load.
		for (String line; (line = in.readLine()) != null; ) {
			Vector tokens = search.util.Tokenizer.tokenize(line);
			// the note is everything from the fourth token on
			String note = (String) tokens.elementAt(3);
			for (int i = 4; i < tokens.size(); ++i)
				note = note + " " + tokens.elementAt(i);
			add(DateStamp.parseDate((String) tokens.elementAt(0)), note,
				(new Integer((String) tokens.elementAt(1))).intValue(), (String) tokens.elementAt(2));
		}

		while (runDue() != null); 
	}

	private static void save()
	{
		try {
			PrintStream out = new PrintStream(new FileOutputStream(filePath));
			for (int i = 0; i < entries.size(); ++i) {
				TimedEntry te = (TimedEntry) entries.elementAt(i);
				// A null target is left out of the line, so the note follows the priority
				// directly.
				if (te.target != null) {
					out.println(DateStamp.formatDate(te.startTime) + " " +
						te.priority + " \"" + te.target + "\" " + te.note
					);
				}
				else
					out.println(DateStamp.formatDate(te.startTime) + " " +
						te.priority + " " + te.note
					);
			}
			out.close();
		}
		catch (IOException e) {
			// Save failures are only logged; the in-memory list stays changed.
			Log.log(logName(), e, "while saving");
		}
	}
}
