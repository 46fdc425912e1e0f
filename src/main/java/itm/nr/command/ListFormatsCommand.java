/*
 * Lists each document format name known to DocumentReader in double quotes on its own reply line
 * after 0 OK, in the key order of the format table, then sends the end marker.
 */
package itm.nr.command;

import app.doc.DocumentReader;

import java.io.PrintStream;
import java.util.Enumeration;

class ListFormatsCommand extends NrcpFile implements CommandHandler2 {

	public ListFormatsCommand(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;
		printError("0 OK");
		Enumeration e = DocumentReader.getFormatNames().keys();
		String name;
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			printWithRequestId("\"" + name + "\"");
		}
		sendEnd();
	}
}
