/*
 * Writes the raw remainder of the request line after the SET_CONTENTS tag through
 * ContentsWriter.writeLine. The reply is "0 OK" or "19 Unable to set contents".
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SetContentsCommand
 * <p>
 */

class SetContentsCommand extends ContentsWriter implements CommandHandler { 

    public SetContentsCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle(NrcpRequest request) {
        this.request = request;
	String source = this.request.getLine();
	String tag = "SET_CONTENTS";
	int idx = source.indexOf(tag);
	String params;
	try {
	    // Skips the tag and one separator character, so "SET_CONTENTS a b" gives "a b". When the
	    // line ends right after the tag, the index passes the end and params becomes "".
	    params = source.substring(idx + tag.length() + 1);
	} catch (StringIndexOutOfBoundsException e) {
	    params = "";
	}
	try {
	    ContentsWriter.writeLine(params);
	} catch (IOException e) {
	    printResult("19 Unable to set contents");
	    return;
	}
        printResult("0 OK");
    }
}
