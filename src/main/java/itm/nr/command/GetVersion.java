package itm.nr.command;

import java.io.PrintStream;

/**
 * Handler for returning the current version of the server
 */
class GetVersion extends AdminCommands implements CommandHandler2 {
	/** initialize */
	public GetVersion(PrintStream writer) {
		super(writer, "");
	}

	/**
	 * Replies "0 OK", one line with the server version, then the end marker.
	 */
	public void handle(Request request) {
		this.request = request;

		// Return results

		printError("0 OK");
		printWithRequestId(AdminService.getVersion());
		sendEnd();
	}
}
