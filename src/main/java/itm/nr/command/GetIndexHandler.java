/*
 * Handles a get request for an nrindex. It resolves the named index through the catalog and
 * replies with OK, then each field key of its field list in quotes, prefixed with the request id,
 * then END.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

/**
 * this class provides handing of the get nrindex command
 */
class GetIndexHandler extends NrIndexCommandHandler implements CommandHandler2 {

	public GetIndexHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		Vector arguments = this.request.getArguments();

		String indexName = null;

		try {
			indexName = (String) arguments.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			printError(ErrorCodes.SYNTAX_ERROR);
			sendEnd();
			return;
		}

		Database idx = null;
		
		try {
			idx = NRIndexCatalog.getInstance().getIndex(indexName);
		} catch (PathNotFoundException e) {
			printError(ErrorCodes.NO_SUCH_INDEX);
			sendEnd();
			return;
		}

		printError(ErrorCodes.OK);

		// sendSettingKeys writes nothing for a null snapshot, so the reply is then just OK and
		// END.
		sendSettingKeys(idx.getFieldListSnapshot());

		sendEnd();
	}
}
