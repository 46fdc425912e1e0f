/*
 * Lists the attributes of a named index, one line per entry made of the attribute name, a space
 * and its value in double quotes, taken from the Hashtable the database returns.
 */
package search.admin;

import itm.nr.index3.IndexCatalog;
import search.util.ItemNotFoundException;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class ListAttributesCommand
////////////////////////////////////////////////////////////////////////////////
class ListAttributesCommand extends ContentsWriter implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public ListAttributesCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      Vector args = request.getArgs();
      String indexName, att;
      Hashtable attributes;

      try {
         indexName = (String)args.elementAt(0);
      } catch (ArrayIndexOutOfBoundsException e) {
         printResult("1 Syntax Error");
         printEnd();
         return;
      }
      // "0 OK" is printed before the lookup, so an index that cannot be found still gets a success
      // reply, followed only by printEnd with no lines.
      printResult("0 OK");

      try {
         IndexCatalog catalog = IndexCatalog.getInstance();
         attributes = catalog.getDatabase(indexName).getAttributes();
      } catch (ItemNotFoundException e) {
         printEnd();
         return;
      }
      // Hashtable key enumeration has no defined order, so attribute lines can come out in any
      // order.
      for (Enumeration keys=attributes.keys(); keys.hasMoreElements(); ) {
            att = (String)keys.nextElement();
            printCaseLine(att + " \"" + attributes.get(att) + "\"");
         }

      printEnd();
   }
}
