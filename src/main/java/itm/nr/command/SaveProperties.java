/*
 * Saves the application settings through AppSettings.save and restarts the file cleaner, replying
 * OK, or code 7 when saving throws IOException.
 */
package itm.nr.command;

import search.util.AppSettings;
import search.util.IndexManager;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Command handler to save the contents of the properties file
 */
class SaveProperties extends ConfigCommand implements CommandHandler2 {

	/** initialize */
	public SaveProperties(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		try {
			AppSettings.save();
			
			IndexManager.restartFileCleaner();
			printError("0 OK");
		}

		catch (IOException e) {
			printError(ErrorCodes2.UNABLE_SAVE_PROPERTIES);
		}
		// This restart runs whether saving succeeded or not.
		IndexManager.restartFileCleaner();
	}
}
