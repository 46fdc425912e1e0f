package search.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Provides logging to the console and to one file for each 
 * day of the week. 
 */
public class RotatingLogger {

	/*
	 * Possible entry destinations.
	 */
	public static final int LEVEL_CONSOLE = 1; // To the console;
	public static final int LEVEL_FILE = 2; // To a file.

	/*
	 * Each day of the week.
	 */
	private static String[] DAY_NAMES =
	{
		"sun",
		"mon",
		"tue",
		"wed",
		"thu",
		"fri",
		"sat" };

	/*
	 * The base name of the file.
	 */
	private String baseName;

	/*
	 * The day of the week. If it changes from a previous 
	 * one, then the file needs to be closed.
	 */
	private int day;

	/*
	 * The level, a combination of LEVEL_CONSOLE and LEVEL_FILE.
	 */
	private int level = LEVEL_CONSOLE;

	/*
	 * The output file.
	 */
	private RandomAccessFile file;

	/*
	 * Is this enabled or not.
	 */
	private boolean enabled;

	/*
	 * Constructor. Creates a new logger using the suplied information.
	 */
	public RotatingLogger(String baseName) {
		this.baseName = baseName;
		// getDay counts 0 for Sunday, matching the DAY_NAMES indexes.
		day = new Date().getDay();
	}

	/*
	 * Closes the current output file.
	 */
	public void closeFile() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException ioe) {
				// ignored
			}
			file = null;
		}
	}

	/*
	 * Finalize. Simply calls closeFile.
	 */
	public void finalize() {
		closeFile();
	}

	/*
	 * Getter method for enable/disable.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/*
	 * Records a journal entry. On a new day the file for that 
	 * day is started anew.
	 * @param info The message to be recorded as journal 
	 * 	entry. The entry will be prepended with the current 
	 * 	date and time, and appended with the carriage return.
	 */
	public void log(String info) {
		// level is a bit mask: 1 for the console, 2 for the file, 3 for both. Entries go to
		// baseName plus a weekday suffix, for example base.tue.
		String outMessage;
		int currentDay;
		boolean append = true;

		outMessage = new Date().toString() + ":" + info;
		if ((level & LEVEL_CONSOLE) != 0) {
			System.out.println(outMessage);
		}
		if ((level & LEVEL_FILE) != 0) {
			currentDay = new Date().getDay();
			// A weekday change closes the old file, and the new day's file is deleted and
			// restarted. On the first write of a run, an existing file for the same weekday,
			// possibly a week old, is appended to.
			if (currentDay != day) {
				append = false;
				closeFile();
				day = currentDay;
			}
			if (file == null) {
				if (append == false) { // start new?
					(new File(baseName + "." + DAY_NAMES[currentDay])).delete();
				}
				try {
					file =
						new RandomAccessFile(
							baseName + "." + DAY_NAMES[currentDay],
							"rw");
					if (append) {
						file.seek(file.length());
					}
				} catch (IOException ioe) {
					// If opening fails, the entry is lost from the file only; the next call
					// retries the open.
					return;
				}
			}
			try {
				// Entries are written as single bytes per char and end with CR LF.
				file.writeBytes(outMessage + "\r\n");
			} catch (IOException ioe) {
				// ignored
			}
		}
	}

	/*
	 * Setter method for the recording level. 
	 */
	public void setLevel(int level) {
		// Stores the level bit mask used by log; 3 sends entries to both outputs.
		this.level = level;
	}

	/*
	 * Setter method for the enable/disable status.
	 */
	public void setEnabled(boolean state) {
		enabled = state;
	}
}
