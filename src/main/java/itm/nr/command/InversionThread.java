/*
 * Runs a database build on its own thread and drives it through the index catalog. run may clone a
 * searchable database to a dollar-prefixed temporary copy, marks it as inverting and asks the
 * expandFileList hook to prepare "FileList.lst". It then inverts with JavaInverter and marks the
 * result complete. finishBuild and onBuildFailed are the success and failure exits that subclasses
 * extend, and restoreOriginal copies a finished temporary copy back over the source. Progress
 * counts, the error message and the termination flag are static, so they describe only the most
 * recently constructed thread, and each constructor resets them.
 */
package itm.nr.command;

import app.index.invert.IndexConstants;
import itm.nr.index.Listener;
import itm.nr.index3.Database;
import itm.nr.index3.ContentFormats;
import itm.nr.index3.NRIndexCatalog;
import app.index.invert.JavaInverter;
import app.search.SearchActiveState;
import search.util.AppSettings;
import search.util.FileUtil;
import search.util.Extent;
import search.util.DatabaseLimitChecker;
import search.util.FilesLimitChecker;
import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.PathNotFoundException;
import search.util.IntHolder2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public abstract class InversionThread extends Thread implements FileNames,
		ContentFormats, IndexConstants {
	/**
	 * Static, reset to empty by each constructor and read through getErrorMessage; run logs it
	 * when it is still non-empty at completion.
	 */
	protected static String errorMessage = "";

	protected Database database;

	/**
	 * Starts equal to originalName; run switches it to the dollar-prefixed copy's name, and the
	 * failure and finish paths compare the two names to tell whether a temporary copy is in use.
	 */
	protected String databaseName;

	/**
	 * Captured in run before cloning, so finishBuild can make the rebuilt database the default
	 * again.
	 */
	protected boolean wasDefault;

	protected Database sourceDatabase;

	protected String originalName;

	protected NRIndexCatalog databaseManager;

	/**
	 * Static together with termCount and written and read only through the synchronized setCounts
	 * and getCounts, so a reader on another thread gets both values from the same update.
	 */
	private static int docCount = 0;

	private static int termCount = 0;

	/**
	 * Set by terminate; run checks it after inversion so that a terminated build is not marked
	 * complete.
	 */
	private static boolean terminated = false;

	private boolean activateOnFinish;

	private boolean charMode;

	private Listener inverter;
	
	/**
	 * Static and overwritten by each constructor, so terminate stops the most recently constructed
	 * thread, and expandFileList passes it to UrlFileCommand.loadIndexAndWait.
	 */
	public static Thread currentThread;

	private boolean ready;

	/**
	 * Set by run once inversion has returned; after that terminate only records the flag and
	 * returns.
	 */
	private boolean completed;

	/**
	 * The in-memory flag from the constructor, passed to JavaInverter as its second argument.
	 */
	private boolean fastMode;

	protected InversionThread(final Database newDatabase,
			final boolean setActive, final boolean inMemory) {
		this.activateOnFinish = setActive;
		errorMessage = "";
		terminated = false;
		completed = false;
		ready = false;
		docCount = 0;
		termCount = 0;
		fastMode = inMemory;
		setPriority(Extent.nullLow);
		currentThread = this;
		databaseManager = NRIndexCatalog.getInstance();
		sourceDatabase = newDatabase;
		// The source name is read from the catalog here, before run may swap database for a
		// temporary copy.
		originalName = databaseManager.getNameOf(sourceDatabase);
		database = newDatabase;
		databaseName = originalName;
		wasDefault = false;
	}

	private static String logName() {
		return "InversionThread";
	}

	/**
	 * Records the failed state on whichever database is current. If a temporary copy was being
	 * built, it then deletes that copy and cancels its scheduled work, so the original stays as it
	 * was.
	 */
	protected void onBuildFailed() {
		try {
			database.setEdit();
			database.setProgress(docCount, termCount);
			database.setException(errorMessage);
		} catch (Exception ex) {
			Log.log(logName(), ex,
					" while saving indexing info for database: "
							+ databaseName);
		}

		if (!databaseName.equals(originalName)) {
			String message = originalName + "\'s temp " + databaseName
					+ " failed to build so left it alone.";
			Log.log(logName(), message, Log.ERROR);

			// remove directory
			try {
				// PathNotFoundException is ignored because it means there was nothing on disk to
				// remove.
				databaseManager.removeIndex(databaseName);
			} catch (PathNotFoundException ex) {
			}
			Scheduler.cancelByName(databaseName);
		}
		inverter = null;
		FileUtil.logFullGC();
	}

	/**
	 * Acts only when activation was requested. A former default is made the default again.
	 * Otherwise the database is marked available, and chooseDefault runs when getDefaultIndex
	 * reports no default by throwing PathNotFoundException. Searching is switched on afterwards.
	 */
	protected void finishBuild() {
		if (activateOnFinish) {
			try {
				if (wasDefault) {
					// set this database to be the default one
					databaseManager.setDefaultIndex(database);
				} else {
					// make sure we have a default, then set this active
					try {
						database.setAvailable();
						databaseManager.getDefaultIndex();
					} catch (PathNotFoundException ignore) {
						// no default
						databaseManager.chooseDefault();
					}
				}
				SearchActiveState.getInstance().setSearchActive(true);
			} catch (IOException ex) {
				Log.log(logName(), ex,
						"while activating database");
			}
		}
		FileUtil.logFullGC();
	}

	public static synchronized String getErrorMessage() {
		if (errorMessage == null)
			return "Exception occured: no detail message";
		return errorMessage;
	}

	protected Thread getCurrentThread() {
		return currentThread;
	}

	/**
	 * copies the processed doc and term counts into the supplied objects
	 */
	public static synchronized void getCounts(IntHolder2 doc,
			IntHolder2 term) {
		doc.value = docCount;
		term.value = termCount;
	}

	/**
	 * subclasses determine the files to be added before inversion occurs
	 */
	protected boolean expandFileList(String listName) throws IOException,
			FileNotFoundException, ItemNotFoundException {
		// expand the list first for easy handling

		UrlFileCommand.loadIndexAndWait(database, listName, currentThread);

		// Always reports the list as ready, so run goes on to inversion after a successful load.
		return true;
	}

	/**
	 * Steps run in order: the source is completed and its files deleted while its directory is
	 * kept, the copy's files go into the original path, the copy is removed and unscheduled, and
	 * database points back at the reloaded source. An exception at any step is only logged and
	 * leaves the later steps undone.
	 */
	protected void restoreOriginal() {
		try {
			sourceDatabase.setComplete(); // clean up after changes
			sourceDatabase.deleteDatabase(false); // leave directory (deal with
													// later)
			database.copyFilesTo(databaseManager.toPath(originalName));
			databaseManager.removeIndex(databaseName);
			Scheduler.cancelByName(databaseName);
			database = sourceDatabase;
			database.loadInfo();
		} catch (Exception ex) {
			Log.log(logName(), ex,
					"while copying back temp database");
		}
	}

	/**
	 * Cloning happens only for a searchable database, so searches keep using the original while
	 * the copy is rebuilt; a non-searchable database is inverted in place.
	 */
	public void run() {
		if (database.isSearchable()) {
			wasDefault = database.isDefault();

			// work on a copy whose name is prefixed with the Dollar
			databaseName = databaseManager
					.prefixWithDollar(databaseManager
							.getNameOf(database));

			// A leftover copy from an earlier run is removed first; PathNotFoundException means
			// there was none.
			try {
				// remove any old data first
				databaseManager.removeIndex(databaseName);
				Scheduler.cancelByName(databaseName);
			} catch (PathNotFoundException ignore) {
			}

			try {
				// copy the existing database
				database = databaseManager.copyIndex(
						sourceDatabase, databaseName);
			} catch (IOException ex) {
				// A failed clone returns here without calling onBuildFailed, before any indexing
				// state has been written to a database.
				Scheduler.cancelByName(databaseName);
				errorMessage = "Unable to clone active database for build";
				Log.log(logName(), errorMessage + ": " + databaseName,
						Log.ERROR);

				return;
			}
		}
		// Marks the database as inverting with no date and the reset counts. If that fails, the
		// thread continues once setEdit succeeds and stops only when recording the error also
		// fails.
		try {
			database.setInverting();
			database.setDate(null);
			database.setProgress(docCount, termCount);
			database.setException("");
		} catch (Exception ex) {
			Log.log(logName(), ex,
					"(1) while saving indexing info for database: "
							+ databaseName);
			errorMessage = "Unable to init indexing thread";
			try {
				database.setEdit();
				database.setException(errorMessage);
			} catch (Exception ex2) {
				return;
			}
		}

		ProgressCallback callback = new ProgressCallback();
		boolean listExpanded = false;

		try {
			// derived classes know what processing to apply before starting
			listExpanded = expandFileList("FileList.lst");
		} catch (Exception ex) {
			// an error occurred
			String where = "while expanding the supplied file list";
			Log.log(logName(), ex, where);
			errorMessage = "An error occurred " + where;
			onBuildFailed();

			return;
		}

		// When expandFileList returns false nothing is inverted, but the database is still marked
		// complete and finishBuild still runs.
		if (listExpanded) {
			// we're now ready to perform an inversion of the files in the supplied
			// list
			inverter = new JavaInverter(charMode, fastMode);

			byte[] fileBuffer = new byte[4096];

			try {
				inverter.startInversion(callback, database);
			} catch (Exception ex) {
				String message = "general exception";
				Log.log(logName(), message, Log.DEBUG);
				Log.log(logName(), ex, "");
				errorMessage = ex.toString();
				onBuildFailed();

				return;
			} catch (OutOfMemoryError ex) {
				fileBuffer = null;
				String message = "OutOfMemoryError";
				Log.log(logName(), message, Log.ERROR);
				errorMessage = message;
				onBuildFailed();

				return;
			}
		}
		completed = true;

		// When terminated is set, the date, complete state, build type and field status are not
		// written.
		if (!terminated) {
			// if it stopped itself from failure, make a note first
			if (errorMessage.length() > 0) {
				Log.log(logName(), "Due to exception: " + errorMessage, Log.DEBUG);
			}
			Log.log(logName(), "Indexing completed on " + databaseName, Log.EVENT);

			String completeMode = "COMPLETE";
			try {
				database.setDate(new Date());
			} catch (IOException ex) {
			}
			try {
				database.setComplete();
				database.setBuildType(AppSettings.getBuildType());
				database.setFieldStatus(charMode);
			} catch (Exception ex) {
				Log.log(logName(), ex, "while setting database " + databaseName
						+ " to " + completeMode + " state");
			}
		}

		// FullInversionThread and UpdateInversionThread override finishBuild and end by calling
		// this version, which handles activation.
		finishBuild();
		callback.perform(5, 100);
		
		// The limit checks run after every build; exceeding the database or file limit shows a
		// dialog and ends the whole process with exit status -1.
		DatabaseLimitChecker checker = new DatabaseLimitChecker(database);
		if (checker.exceedsLimit()) {
			System.out.println("You have exeeded databases number.");
			JOptionPane.showMessageDialog(new JFrame("Message"), "You have exceeded databases limit.");
			System.exit(-1);
		}
		FilesLimitChecker fileChecker = new FilesLimitChecker(database);
		if (fileChecker.checkLimit()) {
			JOptionPane.showMessageDialog(new JFrame("Message"), "You have exceeded files limit.");
			System.out.println("You have exeeded files number.");
			System.exit(-1);
		}
	}

	protected void setCharMode(final boolean charMode) {
		this.charMode = charMode;
	}

	public static synchronized void setCounts(int docs, int terms) {
		docCount = docs;
		termCount = terms;
	}

	/**
	 * terminates the in-progress indexing thread
	 */
	public void terminate() {
		// terminated is set before the completed check, so a late call still stops run from
		// marking the database complete if run has not yet reached that step.
		terminated = true;
		if (completed) {
			return;
		}
		// Otherwise the inverter is told to stop, the failure is recorded through onBuildFailed,
		// and the static currentThread is stopped.
		if (inverter != null)
			inverter.stopInversion();
		errorMessage = "Indexing terminated by user";
		Log.log(logName(), errorMessage, Log.EVENT);
		onBuildFailed();
		currentThread.stop();
	}

}
