package itm.nr.command;

import java.io.PrintStream;

class StopInvertCommand extends StatusCommandTable implements CommandHandler2 {
	public StopInvertCommand(PrintStream aWriter) {
		super(aWriter, 0);
	}

	public void handle(Request request) {
		this.request = request;
		if (status != null) {
			status.terminate();
		}
		status = null;
		printError("0 OK");
	}
}
