/*
 * Finishes a format template edit by committing the pending contents file through commitContents
 * and turning its result into a reply: OK, template in use, default template, or save failure.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Command to delete a document format
 */
class DeleteFormatTemplate extends ContentsCommands implements CommandHandler2 {

	/** Constructor */
	public DeleteFormatTemplate(PrintStream writer) {
		super(writer, 0);
	}

	/** Handle the work for the given request */
	public void handle(Request request) {
		this.request = request;
		try {
			// If no lines were written since the file was opened, the commit deletes the named
			// template instead of replacing it.
			int result = commitContents();

			switch (result) {
				case RESULT_OK: {
					break;
				}

				case RESULT_REFERENCED: {
					printError(ErrorCodes2.FORMAT_TEMPLATE_IN_USE);
					return;
				}

				case RESULT_DEFAULT: {
					printError(ErrorCodes2.CANNOT_DELETE_DEFAULT_TEMPLATE);
					return;
				}
			}

		}

		catch (IOException e) {
			printError(ErrorCodes2.UNABLE_TO_SAVE_FORMAT_TEMPLATE);
			return;
		}

		printError("0 OK");
	}

}
