package itm.nr.command;

import search.util.IntHolder2;

import java.io.PrintStream;

/**
 * Handler for returning inversion progress
 */
class GetIndexProgress extends StatusCommandTable implements CommandHandler2 {
	/** initialize */
	public GetIndexProgress(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;
		printError("0 OK");
		IntHolder2 messagesProcessed = new IntHolder2();
		IntHolder2 totalMessageCount = new IntHolder2();		
		// getCounts fills both holders, and their values are sent as the processed and
		// total counts.
		InversionThread.getCounts(messagesProcessed, totalMessageCount);
		
		// Return results

		printWithRequestId("PROGRESS " + messagesProcessed.value + " " + totalMessageCount.value);

		String exceptionMessage = InversionThread.getErrorMessage();
		// The EXCEPTION line is sent only when the error message is non-empty.
		if (exceptionMessage.length() != 0) printWithRequestId("EXCEPTION \"" + exceptionMessage + "\"");
		sendEnd();
	}
}
