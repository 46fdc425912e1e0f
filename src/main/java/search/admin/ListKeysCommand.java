/*
 * Replies "0 OK" and then each key of the DocumentParser registry, quoted and one per line,
 * followed by the end marker. The keys come in the registry's enumeration order.
 */
package search.admin;

import app.document.DocumentParser;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * ListKeysCommand
 * <p>
 */

class ListKeysCommand extends FileMapCommand implements CommandHandler { 

    public ListKeysCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle(NrcpRequest request) {
        this.request = request;

        printResult("0 OK");
	String key;
	for (Enumeration e = DocumentParser.getRegistry().keys();
	  e.hasMoreElements();) {
	    key = (String) e.nextElement();
	    printCaseLine("\"" + key + "\"");
	}
	printEnd();
    }
}
