/*
 * Reports server statistics: after 0 OK, one line per entry of the SearchException stats table as
 * a quoted key and value, then total and free JVM memory in bytes, then the end marker.
 */
package itm.nr.command;

import app.search.SearchRegistry;
import search.util.SearchException;

import java.io.PrintStream;
import java.util.Enumeration;

class StatsCommand extends ReadConfigCommand implements CommandHandler2 {
	public StatsCommand(PrintStream aWriter) {
		super(aWriter, 0);
	}

	public void handle(Request request) {
		this.request = request;
		// The average wait goes into the shared stats table only when it is positive, so a zero
		// average leaves any earlier value there and it is reported again.
		int average = SearchRegistry.averageElapsed();
		if (average > 0)
			SearchException.setStat("Average wait for searcher",
					String.valueOf(average) + " ms");
		printError("0 OK");
		Enumeration e = SearchException.getStats().keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = (String) SearchException.getStats().get(key);
			String line = "\"" + key + "\" \"" + value + "\"";
			printWithRequestId(line);
		}
		String line = "\"Total memory\" \"" + Runtime.getRuntime().totalMemory()
				+ "\"";
		printWithRequestId(line);
		line = "\"Free memory\" \"" + Runtime.getRuntime().freeMemory() + "\"";
		printWithRequestId(line);
		sendEnd();
	}
}
