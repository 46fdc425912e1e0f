/*
 * Updates an index's searcher tuning from five request arguments: the index name, then lead-in,
 * scale, alpha and exponent. It replies "1" when any of the five is missing, "12" when the index
 * cannot be found, "54" when saving fails, and "0 OK" otherwise.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class UpdateIndexTuningCommand extends NrCommands implements CommandHandler2 {
	public UpdateIndexTuningCommand(PrintStream outputStream) {
		super(outputStream, 0);
	}

	public void handle(Request request) {
		this.request = request;

		Vector arguments = this.request.getArguments();

		String indexName, docLeadIn, docScale, docAlpha, docExponent;
		Database index = null;

		// All five values stay strings and are not checked as numbers here; setSearcherSettings
		// receives them in this order.
		try {
			indexName = (String) arguments.elementAt(0);
			docLeadIn = (String) arguments.elementAt(1);
			docScale = (String) arguments.elementAt(2);
			docAlpha = (String) arguments.elementAt(3);
			docExponent = (String) arguments.elementAt(4);
		} catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		// Lookup matches UpdateIndexCommentCommand: the dollar-prefixed name first, then the raw
		// name after any exception, with "12" only when the fallback throws PathNotFoundException.
		try {
			String resolvedName = indexRegistry.prefixWithDollar(indexName);
			index = indexRegistry.getIndex(resolvedName);
		} catch (Exception e) {
			try {
				index = indexRegistry.getIndex(indexName);
			} catch (PathNotFoundException ee) {
				printError("12 No such NRindex");
				return;
			}
		}

		try {
			index.setSearcherSettings(docLeadIn, docScale, docAlpha, docExponent);
		} catch (IOException e) {
			printError("54 Unable to update the NRIndex tuning parameters");
			return;
		}

		printError("0 OK");
	}
}
