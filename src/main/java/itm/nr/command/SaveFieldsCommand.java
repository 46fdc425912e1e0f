/*
 * Commits the user-defined fields through commitFile and replies 0 on success or 57 when the write
 * throws IOException.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

/**
 * saves the user-defined fields
 */
class SaveFieldsCommand extends FormatTemplateCommands implements CommandHandler2 {
	public SaveFieldsCommand(final PrintStream output) {
		super(output, 0);
	}

	public void handle(final Request request) {
		this.request = request;
		try {
			commitFile();
		} catch (IOException exc) {
			printError("57 Unable to save user-defined fields");
			return;
		}
		printError("0 OK");

	}
}
