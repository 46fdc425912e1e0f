/*
 * Runs one parsed search request against its database and writes the reply as protocol lines to a
 * PrintStream. search stores the request and database. runSearch then submits this object to the
 * database and waits on its own monitor until setLease supplies a lease. It runs the command with
 * that lease and hands the lease back. When cascading is enabled and the scope is CASCADE,
 * cascadeSearch forwards the query to each enabled alternate server and writes their results after
 * the local ones. Subclasses supply result formatting, logging and the searcher name.
 */
package app.search;

import search.util.AppSettings;
import search.util.DelayedCallbackException;
import search.util.IndexManager;
import search.util.ItemNotFoundException;
import itm.nr.index3.AltServerStore;
import itm.nr.index3.Database;

import java.io.PrintStream;
import java.util.Vector;

abstract public class AbstractSearcher implements TermCollector,
  			SearchCommands {
  protected SearchQuery request;
  protected Database database;
  protected DatabaseSearchListener callback;

  protected PrintStream out;

  public AbstractSearcher(PrintStream out) {
    this.out = out;
  }

  private void cascadeSearch() {
    // The forwarded query has CONVERTED_LOCAL in place of CASCADE; in this class that scope takes
    // the raw-dump branch of runSearch and never reaches cascadeSearch.
    String query = request.convertCascadeToLocal();
    logMessage(query, 2);
    Vector altServers = null;
    try {
      altServers = AltServerStore.loadForItem(database);
    } catch (ItemNotFoundException e) {
      logError(e, "Unable to get alt server list");
      return;
    } catch (java.io.FileNotFoundException e) {
      return;
    } catch (java.io.IOException e) {
      logError(e, "Unable to get alt server list");
      return;
    }

    if (altServers.size() == 0) {
      return;
    }

    // Start threads to read from each alt server
    Vector searches = new Vector();
    for (int i = 0; i < altServers.size(); i++) {
      itm.nr.index3.ServerEntry server = (itm.nr.index3.ServerEntry) altServers.elementAt(i);
      logMessage(server.toString(), 2);

      if (!server.enabled) {
        continue;
      }

      try {
        // Each CascadeConnection is polled with isAlive below, so each runs as its own thread; one
        // that fails to open is logged and skipped while the others go on.
        searches.addElement(new CascadeConnection(server, query, request));
      } catch (java.io.IOException ex) {
        logError(ex, "Unable to cascade");
      }
    }

    // Wait until none of the cascade threads is alive any more
    while (true) {
      // Polls every 500 ms and ignores interrupts, so the loop ends only once no started
      // connection is alive; with none started it exits after one sleep.
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {}

      boolean keepWaiting = false;
      for (int i = 0; i < searches.size(); i++) {
        if (((CascadeConnection)searches.elementAt(i)).isAlive()) {
          keepWaiting = true;
          break;
        }
      }

      if (!keepWaiting) {
        break;
      }
    }

    // Collect results from all of the threads
    for (int s = 0; s < searches.size(); s++) {
      CascadeConnection search = (CascadeConnection) searches.elementAt(s);
      SearchEntry result = search.getResult();
      if (result == null) {
        continue;
      }

      // Keys each cascaded result by the original request text, not the converted one.
      result.setKey(request.getQuery());

      // Now get the url from the raw url
      try {
        // The cast throws ClassCastException unless the cascade result is a SearchResults.
        replaceUrlPrefixes((SearchResults) result);
      } catch (java.net.MalformedURLException ex) {
        logError(ex, "");
      }

      if (request.getFormat().equals("RAW")) {
        result.dump(out);
      } else {
        try {
          // count is false here, unlike the local result written by runSearch; an IOException
          // stops writing the remaining cascaded results.
          writeResult((SearchResults)result,false);
        } catch (java.io.IOException ex) {
          return;
        }
      }
    }
  }

  /**
   * Set by setLease and awaited by runSearch; runSearch's finally block or releaseLease gives it
   * back through database.returnSearcher and resets it to null, so these paths do not return one
   * lease twice.
   */
  private FormatThread2 lease=null;

  public void releaseLease() {
    if (lease!=null) {
      database.returnSearcher(lease);
      lease=null;
    }
  }

  public abstract void writeResult(SearchResults result, boolean count)
    throws java.io.IOException;

  public abstract int convertCascadeToLocal();

  public int getSearchMillis() {
    return searchMillis;
  }

  /**
   * Milliseconds runSearch spent from submitting until the lease arrived; the search work itself
   * is not counted.
   */
  private int searchMillis=0;

  /**
   * Synchronized because wait() needs this object's monitor. Returns false only when the database
   * refuses the submission or no lease arrived, and search then reports 3 Service unavailable;
   * search and formatting errors are written inline and still return true.
   */
  private synchronized boolean runSearch()
    throws DelayedCallbackException {

    boolean goodResult=true;
    long start=System.currentTimeMillis();
    if (!database.submitSearch(this)) {
      logMessage("Unable to lock searcher; SearchAllocator must be " +
        "finishing up",2);
      return false;
    }
    // Wait until a lease is handed over
    while (lease==null) {
      try {
        // An interrupt ends the wait; lease may then still be null, which ends in the "null
        // searcher" branch.
        wait();
      } catch (InterruptedException ex) {
        break;
      }
    }
    long end=System.currentTimeMillis();
    searchMillis=(int)(end-start);
    // parseHeader accepts only these four commands, so for a parsed request one branch sets
    // searcher.
    SearchEntry searcher=null;
    if (request.getCommand().equals("COUNT")) {
      searcher=new ServerEntry("",getSearcherName());
    }
    if (request.getCommand().equals("FIND")) {
      searcher=new SearchResults("",getSearcherName());
    }
    if (request.getCommand().equals("FUZZY")) {
      searcher=new SearchResults("",getSearcherName());
    }
    if (request.getCommand().equals("LIST")) {
      searcher=new CallSearchEntry("",getSearcherName());
    }
    if (lease!=null) {
      try {
        searcher.handleRequest(request,lease);
      } catch (DelayedCallbackException ex) {
        // The finally block still returns the lease before this exception reaches the caller; any
        // other failure writes status 4 and returns true.
        throw ex;
      } catch (Exception ex) {
        logError(ex,"");
        writeStatus("4 Search error");
        writeServer();
        goodResult=true;
        return true;
      } finally {
        database.returnSearcher(lease);
        lease=null;
      }

      if (request.getCommand().equals("FIND")||
          request.getCommand().equals("FUZZY")) {
        try {
          replaceUrlPrefixes((SearchResults)searcher);
        } catch (java.net.MalformedURLException ex) {
          logError(ex, "");
        }
      }

      if (request.getFormat().equals("RAW")||
          request.getScope().equals("CONVERTED_LOCAL")) {
        writeStatus("0 OK");
        searcher.dump(out);
      } else {
        try {
          writeResult((SearchResults)searcher,true);
        } catch (java.io.IOException ex) {
          writeStatus("5 Result formatting error; Server may be configured incorrectly");
          writeServer();
          return true;
        }
      }


      return goodResult;
    } else {
      logMessage("null searcher",1);
      return false;
    }
  }

  public abstract void logError(Exception e, String extra);

  public abstract void logMessage(String message, int importance);

  public void writeLine(String line) {
    out.println(line);
  }

  public void writeEnd() {
    out.println("END");
  }

  public void writeFrequency(int freq) {
    out.println("FREQ"+" "+freq);
  }

  public void writeServer() {
    out.println("SERVER"+" "+
      IndexManager.getHostName()+":"+AppSettings.getPortNumber());
  }

  public void writeServerName(String serverName) {
    out.println("SERVER"+" "+serverName);
  }

  /**
   * Prefixes the protocol version, so writeStatus("0 OK") prints NRSP/1.0 0 OK.
   */
  public void writeStatus(String status) {
    out.println(SearchQuery.getProtocolVersion()+" "+status);
  }

  public void writeUrl(int position, String url, int size) {
    out.println("URL"+" "+
      position+" "+
      url+" "+
      size);
  }

  public boolean search(SearchQuery request) throws DelayedCallbackException {
    database = request.getServer();
    callback=new DatabaseSearchListener(this, database);

    this.request = request;

    if (!runSearch()) {
      writeStatus("3 Service unavailable");
      writeServer();
      writeEnd();
      return false;
    }

    if (AppSettings.isCascadeEnabled()&&
       (request.getScope().equals("CASCADE"))) {
      cascadeSearch();
    }
    writeEnd();

    return true;

  }

  public abstract String getSearcherName();

  private void replaceUrlPrefixes(SearchResults searcher) throws java.net.MalformedURLException {

      searcher.replaceInResults(AppSettings.getReplaceFrom(),AppSettings.getReplaceTo());
  }

  public void setLease(FormatThread2 lease) {
    this.lease=lease;
  }

}
