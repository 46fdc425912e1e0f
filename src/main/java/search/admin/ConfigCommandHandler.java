package search.admin;

import itm.nr.index3.Database;
import search.util.FieldRecord;
import search.util.FieldsFile;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** A base class for all handlers which support the configuration protocol
 * on a site.
 */

public class ConfigCommandHandler extends CrawlerHandler implements FieldRecord {
   ////////////////////////////////////////
   // URL configuration information
   ////////////////////////////////////////
   protected static FieldsFile urlTable;
   /**
    * These fields are static, so every handler instance shares the same URL table and index.
    */
   protected static Database index;
   /** Increments every time addUrl is called.
    * reset to zero on resetStore.
    */
   private static int pendingAdds;


   ////////////////////////////////////////
   // Constructor
   ////////////////////////////////////////
   public ConfigCommandHandler(PrintStream out) {
      super(out);
      handlers = new Hashtable();
      handlers.put("GET",       new IndexInfoCommand(out));
      handlers.put("GET_STATE", new GetStateCommand(out));
      handlers.put("NEW",       new SelectIndexCommand(out));
      handlers.put("SAVE",      new FieldsFlagHandler(out));
      handlers.put("SET",       new SetCommand(out));

   }

   /* Constructor for subclasses; registers no handlers.
   */
   public ConfigCommandHandler(PrintStream out, int i) {
      super(out);
   }

   /**
    * save the store in its entirity
    * @param override passed to the URL table's exclusive flag when URLs were added
    */
   protected static void saveStore(boolean override) throws IOException {
      // Does nothing while index is null. The exclusive flag is set only if addUrl ran since the
      // last reset.
      if (index != null)
      {
        if (0 != pendingAdds)
          urlTable.setExclusive(override);
        index.setFields(urlTable);
      }
   }


   /*
   ** Reset the local in-memory store.
   */
   protected static void resetStore() {
      // Also zeroes the pending-add count and installs a fresh empty table, so a following
      // saveStore leaves the exclusive flag alone.
      releaseStore();
      pendingAdds = 0;
      urlTable = new FieldsFile();
   }

   protected void printKeys(FieldsFile ft) {
    // Enumerate all the keys in the filelist and print them in a list.
    if (ft != null) {
        // A null table prints nothing. Each key is printed wrapped in double quotes.
        for(Enumeration e = ft.keys(); e.hasMoreElements(); ) {
            printCaseLine(new StringBuffer().append("\"").append(e.nextElement()).append("\"").toString());
        }
    }
  }
  

   /* Drop the local in-memory store.
   */
   public static void releaseStore() {
      // Leaves pendingAdds unchanged. resetStore must run again before addUrl, because addUrl uses
      // urlTable directly.
      urlTable=null;
   }

   ////////////////////////////////////////
   // Protected methods
   ////////////////////////////////////////

   /* Add an entry to the URL store.
   */
   protected static void addUrl(String url) {
      urlTable.getOrAddFieldNumber(url);
      // Counts every call, including URLs that were already in the table.
      pendingAdds += 1;
   }


}
