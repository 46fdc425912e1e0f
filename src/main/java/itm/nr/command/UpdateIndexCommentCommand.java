/*
 * Sets the comment of one index from two request arguments, the index name and the new text. It
 * replies "1" when an argument is missing, "12" when no index is found, "53" when writing the
 * comment fails, and "0 OK" otherwise.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class UpdateIndexCommentCommand extends NrCommands implements CommandHandler2 {
	public UpdateIndexCommentCommand(PrintStream outputStream) {
		super(outputStream, 0);
	}

	public void handle(Request request) {
		this.request = request;

		Vector arguments = this.request.getArguments();

		String indexName, title;
		Database index = null;

		try {
			indexName = (String) arguments.elementAt(0);
			title = (String) arguments.elementAt(1);
		} catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		// The name is first tried with the dollar prefix added. Any exception there falls back to
		// the name as given, and only a PathNotFoundException from that second lookup ends the
		// request.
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

		// The text is passed to setComment unchanged, with no check of its length or content.
		try {
			index.setComment(title);
		} catch (IOException e) {
			printError("53 Unable to update the NRIndex comment field");
			return;
		}

		printError("0 OK");
	}
}
