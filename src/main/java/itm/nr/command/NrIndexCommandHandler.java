package itm.nr.command;

import itm.nr.index3.Database;
import search.util.FieldConstants;
import search.util.PropertyFile;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * handles the nrindex field setting commands and holds the
 * settings being collected.
 */
public class NrIndexCommandHandler 
	extends CommandHandler 
	implements FieldConstants {

	/**
	 * These statics are shared by every handler instance and every connection.
	 */
	protected static PropertyFile settings;
	
	protected static Database	currentIndex = null;

	private static int settingsCount = 0;

	public NrIndexCommandHandler(PrintStream out) {
		super(out);

		handlers = new Hashtable();
		handlers.put("GET", new GetIndexHandler(out));
		handlers.put("GET_STATE", new IsEnabledCommand(out));
		handlers.put("NEW", new SelectIndexCommand(out));

		handlers.put("SAVE", new SaveHandler(out));
		handlers.put("SET", new SetStopTerms(out));
	}

	/**
	 * constructor for the single command handlers; registers no handlers.
	 */
	public NrIndexCommandHandler(PrintStream out, int kind) {
		// kind is not used, and handlers stays null.
		super(out);
	}

	protected static void saveSettings(boolean isExclusive) throws IOException {
		
		if(currentIndex != null) {
			// The exclusive flag is applied only after at least one addSetting. Without a current
			// index nothing is saved, and no error is reported.
			if(settingsCount != 0) {
				settings.setExclusive(isExclusive);
			}

			// settings must not be null here, so resetSettings must have run since the last
			// clearSettings.
			currentIndex.setFields(settings);
		}
	}

	/**
	 * clears the settings and starts a new, empty set.
	 */
	protected static void resetSettings() {
		clearSettings();

		settingsCount = 0;

		settings = new PropertyFile();
	}

	/**
	 * 
	 * sends each key of the given settings, quoted, on the output stream.
	 */
	protected void sendSettingKeys(PropertyFile town) {
		if(town == null) {
			return;
		}

		Enumeration messages = town.keys();

		Object nextKey = null;

		while (messages.hasMoreElements()) {
			nextKey = messages.nextElement();
			printWithRequestId("\"" + nextKey + "\"");
		}

	}

	public static void clearSettings() {
		settings = null;
	}

	protected static void addSetting(String key) {
		// settings must not be null. settingsCount counts calls, so a repeated key is counted
		// twice.
		settings.getFieldNumber(key);
		settingsCount++;
	}
}
