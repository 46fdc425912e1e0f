/*
 * Takes no arguments, sets search active on the ListNode instance from getInstance, and always
 * replies "0 OK".
 */
package search.admin;

import app.search.ListNode;

import java.io.PrintStream;

class EnableMergeCommand extends SwitchCommand implements CommandHandler {

	public EnableMergeCommand(PrintStream output) {
		super(output, 0);
	}

	
	public void handle(NrcpRequest request)	{

		this.request = request;

		/* Enable the search */
		ListNode r = ListNode.getInstance();
		r.setSearchActive(true);

		printResult("0 OK");
	}
}
