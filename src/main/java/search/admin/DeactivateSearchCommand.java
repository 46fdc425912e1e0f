/*
 * Stops answering search requests by clearing the shared ListNode search-active flag, then replies
 * OK; the command takes no arguments.
 */
package search.admin;

import app.search.ListNode;

import java.io.PrintStream;

/**
 * Stops replying to search requests.
 */

class DeactivateSearchCommand extends SwitchCommand implements CommandHandler {

   public DeactivateSearchCommand(PrintStream out) {
      super(out, 0);
   }

   public void handle(NrcpRequest request) {
     this.request = request;
     ListNode.getInstance().setSearchActive(false);
     printResult("0 OK");
   }
}
