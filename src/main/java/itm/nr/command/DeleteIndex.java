package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler for deleting a index
 */
class DeleteIndex extends NrCommands implements CommandHandler2 {
	/** initialize */
	public DeleteIndex(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		// Extract the argument

		Vector args = this.request.getArguments();

		String name = null;

		try {
			name = (String) (args.elementAt(0));
		}

		catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		// Lookup the index

		Database index = null;

		try {
			// The "$"-prefixed name is tried first, and on any failure the bare name. Whichever
			// name matched is the one removed and whose scheduled commands are canceled.
			String prefixed = indexRegistry.prefixWithDollar(name);
			index = indexRegistry.getIndex(prefixed);
			name = prefixed;
		}

		catch (Exception e) {
			try {
				index = indexRegistry.getIndex(name);
			}

			catch (PathNotFoundException e1) {
				printError(ErrorCodes2.NO_SUCH_DATABASE);
				return;
			}
		}

		// Prevent deletion if the index is being inverted

		if (index.isInverting()) {
			printError(ErrorCodes2.INVERSION_IN_PROGRESS);
			return;
		}

		// Prevent deletion of the default indices

		if (index.isDefault() || index.isSearchable()) {

			printError(ErrorCodes2.CANNOT_DELETE_ACTIVE_DATABASE);
			return;
		}
		else {

			// Remove the index from the registry

			try {
				// A missing registry entry is ignored, and scheduled commands are still canceled.
				indexRegistry.removeIndex(name);
			}

			catch (PathNotFoundException e) {}

			// Remove any scheduled commands

			Scheduler.cancelByName(name);
		}
		
		
		
		printError("0 OK");
	}
}
