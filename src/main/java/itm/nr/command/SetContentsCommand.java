/*
 * Passes everything after the SET_CONTENTS keyword and one following character to writeLine,
 * answering 0 OK or 19 Unable to set contents.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

class SetContentsCommand extends ContentsCommands implements CommandHandler2 {
	public SetContentsCommand(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;
		String raw = this.request.getRawLine();
		int pos = raw.indexOf("SET_CONTENTS");
		// For FORMAT SET_CONTENTS abc def the keyword sits at 7, so the text starts at 7+12+1=20
		// and is abc def; with nothing after the keyword the text becomes empty.
		try {
			raw = raw.substring("SET_CONTENTS".length() + 1 + pos);
		} catch (StringIndexOutOfBoundsException je) {
			raw = "";
		}
		try {
			writeLine(raw);
		} catch (IOException ie) {
			printError("19 Unable to set contents");
			return;
		}
		printError("0 OK");
	}
}
