package search.admin;

import itm.nr.index3.ContentFormats;
import itm.nr.index3.IndexCatalog;
import search.util.RotatingLogger;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Defines the commands for manipulating catalog index entries.
 * Supports the NRCP commands CLONE, CREATE, DELETE, GET_CATALOG, GET_STATE, GET_INVERTING,
 * GET_INFO, ACTIVATE, DEACTIVATE, ENABLE, DISABLE, SET_DEFAULT, CLEAR_DEFAULT,
 * GET_ACTIVE, GET_DEFAULT, GET_COMMENT, SET_COMMENT, GET_TUNING, SET_TUNING.
 */

public class IndexCommandTable extends CrawlerHandler
implements ContentFormats,RotatingLogger,ErrorCodes {
   /**
    * Static and filled by the first full table. Handlers built with the single-handler constructor
    * rely on it being set already.
    */
   protected static IndexCatalog indexCatalog=null;
   public IndexCommandTable(PrintStream out) {
      super(out); 
      if (indexCatalog==null)
         indexCatalog = IndexCatalog.getInstance();
      handlers = new Hashtable();
      // ACTIVATE and SET_DEFAULT share one handler object, as do DEACTIVATE with CLEAR_DEFAULT and
      // GET_ACTIVE with GET_DEFAULT. Each shared handler must tell its two commands apart from the
      // request.
      ActivateIndexHandler act = new ActivateIndexHandler(out);
      ResetIndexCommand deact = new ResetIndexCommand(out);
      GetCurrentIndexHandler curr = new GetCurrentIndexHandler(out);
      handlers.put("CREATE", new CreateIndexHandler(out));
      handlers.put("CLONE", new CloneIndexCommand(out));
      handlers.put("DELETE", new DeleteIndexHandler(out));

      // State commands
      handlers.put("GET_CATALOG", new ListSourcesCommand(out));
      handlers.put("GET_STATE", new ItemCountCommand(out));
      handlers.put("GET_INVERTING", new GetCurrentServer(out));
      handlers.put("GET_INFO", new ListItemsCommand(out));
      handlers.put("ACTIVATE", act);
      handlers.put("DEACTIVATE", deact);
      handlers.put("SET_DEFAULT", act);
      handlers.put("CLEAR_DEFAULT", deact);
      handlers.put("GET_ACTIVE", curr);
      handlers.put("GET_DEFAULT", curr);
      handlers.put("ENABLE", new UpdateIndexStateCommand(out));
      handlers.put("DISABLE", new CommitIndexCommand(out));
      handlers.put("GET_COMMENT", new GetIndexNameCommand(out));
      handlers.put("SET_COMMENT", new UpdateCommentCommand(out));
      handlers.put("GET_TUNING", new IndexLookupCommand(out));
      handlers.put("SET_TUNING", new TuneIndexCommand(out));
   }

   // Used by the single command handlers, which fill no table
   public IndexCommandTable(PrintStream out, int dummy) {
      // Does not set indexCatalog. Handlers built before any full table would see it null.
      super(out);
   }
}
