/*
 * Replies "0 OK" and prints each index name from the catalog in double quotes, skipping null names
 * and names that begin with "$", then prints the end marker.
 */
package search.admin;

import java.io.PrintStream;
import java.util.Vector;

/**
 * 	모든 색인명을 출력한다.
 */
class ListSourcesCommand extends IndexCommandTable implements CommandHandler
{

	public ListSourcesCommand(PrintStream output) {
		super(output, 0);
	}
	
	public void handle(NrcpRequest request)
	{
		this.request = request;
		printResult("0 OK");

		/* Enumerate the sources */
		Vector names = indexCatalog.getNames();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			if (name == null)
				continue;
			else if (name.startsWith("$"))
				continue;
			else
				printCaseLine('"' + name + '"');
		}
		printEnd();
	}
}
