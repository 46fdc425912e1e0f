package itm.nr.command;

import java.io.PrintStream;

/**
 * Handler for the keep-alive request of the admin client
 */
class PingCommand extends AdminCommands implements CommandHandler2 {
	public PingCommand(PrintStream writer) {
		super(writer, "");
	}

	public void handle(Request request) {
		this.request = request;
		printError("0 OK");
	}
}
