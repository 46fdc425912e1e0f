/*
 * Replies "0 OK", then a single line "T" if ListNode reports an active search or "F" otherwise,
 * then the end marker.
 */
package search.admin;

import app.search.ListNode;

import java.io.PrintStream;

class SearchStatusHandler extends SwitchCommand implements CommandHandler 
{
	public SearchStatusHandler(PrintStream resultStream)
	{
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) 
	{
		this.request = request;
		printResult("0 OK");

		if (ListNode.getInstance().isSearchActive()) {
				printCaseLine("T");
		}
		else {
				printCaseLine("F");
		}
		printEnd();
	}
}
