package itm.nr.command;

import search.util.DailyLogger;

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
		DailyLogger messagesProcessed = new DailyLogger();
		DailyLogger totalMessageCount = new DailyLogger();		
		// getCounts fills both loggers, and their baseName fields are sent as the processed and
		// total counts.
		InversionThread.getCounts(messagesProcessed, totalMessageCount);
		
		// Return results

		printWithRequestId("PROGRESS " + messagesProcessed.baseName + " " + totalMessageCount.baseName);

		String exceptionMessage = InversionThread.getErrorMessage();
		// The EXCEPTION line is sent only when the error message is non-empty.
		if (exceptionMessage.length() != 0) printWithRequestId("EXCEPTION \"" + exceptionMessage + "\"");
		sendEnd();
	}
}
