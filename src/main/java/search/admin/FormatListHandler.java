package search.admin;

import itm.nr.index3.AltServerCollector;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Return a list of format templates
 */
class FormatListHandler extends ContentsWriter implements CommandHandler {
	public FormatListHandler(PrintStream out) {
		super(out, 0);
	}
	public void handle(NrcpRequest request) {
		this.request = request;

		printResult("0 OK");

		// Collect and print the list of format templates
		Vector names = AltServerCollector.listTemplateFiles();
		for (int i = 0; i < names.size(); i++) {
			printCaseLine((String)names.elementAt(i));
		}
		printEnd();
	}
}
