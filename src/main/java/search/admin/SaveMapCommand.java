/*
 * Saves the shared file map through FileMapCommand.saveFileMap. The reply is "0 OK", or "35 Unable
 * to save map" on IOException, with no end marker either way.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SaveMapCommand
 * <p>
 */

class SaveMapCommand extends FileMapCommand implements CommandHandler { 

    public SaveMapCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle(NrcpRequest request) {
        this.request = request;
	try {
	    FileMapCommand.saveFileMap();
	} catch (IOException e) {
	    printResult("35 Unable to save map");
	    return;
	}
        printResult("0 OK");
    }
}
