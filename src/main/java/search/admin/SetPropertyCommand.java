/*
 * Changes one existing setting: the first argument names the property and the second gives its new
 * value. Settings.setProperty reports an unknown name with ItemNotFoundException, which becomes
 * status 6.
 */
package search.admin;

import search.util.ItemNotFoundException;
import search.util.Settings;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Sets the value of an existing property. Unknown properties are rejected.
 */

class SetPropertyCommand extends PropertyCommandSet implements CommandHandler {

   public SetPropertyCommand(PrintStream out) {
      super(out, 0);
   }

   public void handle(NrcpRequest request) {
      this.request = request;
      Vector args = this.request.getArgs();
      String fullProp;
      String value;
      try {
         fullProp = (String)args.elementAt(0);
         // A missing name or value makes elementAt throw and yields a syntax error; extra
         // arguments are ignored.
         value = (String)args.elementAt(1);
      }
      catch (ArrayIndexOutOfBoundsException x) {
         printResult("1 Syntax Error");
         return;
      }
      try {
         Settings.setProperty(fullProp, value);
      }
      catch (ItemNotFoundException x) {
         printResult("6 Unknown property");
         return;
      }
      printResult("0 OK");
   }
}
