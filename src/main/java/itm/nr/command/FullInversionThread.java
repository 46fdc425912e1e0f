package itm.nr.command;

import itm.nr.index3.Database;
import search.util.Log;

import java.io.File;

/**
 * full inversion of a database in a separate thread; afterwards the built
 * "FileList.lst" becomes the master index file list "index.fl"
 */
public class FullInversionThread extends InversionThread {
	/**
	 * Create and start a new inversion thread to build a database with or
	 * without field-based inversion.
	 */
	public FullInversionThread(final Database newDatabase,
			final boolean setActive, final boolean fieldBasedInversion) {
		// Full builds pass false for in-memory mode. Field mode is set before start so run sees
		// it.
		super(newDatabase, setActive, false);
		setCharMode(fieldBasedInversion);
		// Starting inside the constructor means callers receive a thread that is already running.
		this.start();
	}

	private String logName() {
		return "FullInversionThread";
	}

	/**
	 * final tasks required to complete building the database
	 */
	protected void finishBuild() {
		if (!databaseName.equals(originalName)) {
			// copy index into original directory so it can be used afterwards
			restoreOriginal();
		}

		try {
			database.resetIndex();
		} catch (Exception ex) {
			Log.log(logName(), ex, "trying to remove old updates");
		}

		// create a master index file list
		String dbDir = database.getPath() + File.separator;
		// An old index.fl is deleted first so renameTo does not run into an existing target.
		// Either failure is only logged.
		File masterList = new File(dbDir + "index.fl");
		if (masterList.exists() && !masterList.delete())
			Log.log(logName(),
					"couldn't delete the master index file list",
					Log.ERROR);

		File newList = new File(dbDir + "FileList.lst");
		if (!newList.renameTo(masterList))
			Log.log(logName(), "couldn't save the master index file list",
					Log.ERROR);

		// Superclass activation runs only after the master list is in place.
		super.finishBuild();
	}
}
