package itm.nr.command;

import java.io.PrintStream;

/**
 * Lists the servers that the alternate servers know of: they are asked with GET_ALL, which
 * needs no login there.
 */
class GetDerivedCommand extends CollectAltServers {
	public GetDerivedCommand(PrintStream writer) {
		super(writer);
	}

	public void handle(Request request) {
		super.handle(new Request(Request.getProtocolName() + " " + request.getFirstArg() + " " + GET_ALL));
	}
}
