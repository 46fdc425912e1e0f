package app.search;

import search.util.AppSettings;
import search.util.DelayedCallbackException;
import search.util.IndexManager;
import search.util.ItemNotFoundException;
import itm.nr.index3.AltServerStore;
import itm.nr.index3.Database;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Runs one request: waits for a lease from the database, runs the searcher for the command, writes
 * the results and then, if asked, cascades to alternate servers.
 */
abstract public class AbstractSearcher implements TermCollector,
  			SearchCommands {
  protected SearchQuery request2;
  protected Database server2;
  protected DatabaseSearchListener callback;

  protected PrintStream out2;

  public AbstractSearcher(PrintStream out2) {
    this.out2 = out2;
  }

  private void cascadeSearch() {
    String query = request2.convertCascadeToLocal();
    logMessage(query, 2);
    Vector altServers = null;
    try {
      altServers = AltServerStore.loadForItem(server2);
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
        searches.addElement(new CascadeConnection(server, query, request2));
      } catch (java.io.IOException ex) {
        logError(ex, "Unable to cascade");
      }
    }

    // Wait until none of the cascade threads is alive any more
    while (true) {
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

      result.parseCount(request2.getQuery());

      // Now get the url from the raw url
      try {
        // The cast throws ClassCastException unless the cascade result is a SearchResults.
        fetchUrl((SearchResults) result);
      } catch (java.net.MalformedURLException ex) {
        logError(ex, "");
      }

      if (request2.getFormat().equals("RAW")) {
        result.dump(out2);
      } else {
        try {
          writeResult((SearchResults)result,false);
        } catch (java.io.IOException ex) {
          // A write failure drops the remaining cascade results.
          return;
        }
      }
    }
  }

  private FormatThread2 lease=null;

  public void releaseLease() {
    // Hands the lease back once and clears it, so a second call does nothing.
    if (lease!=null) {
      server2.setListener(lease);
      lease=null;
    }
  }

  public abstract void writeResult(SearchResults result, boolean count)
    throws java.io.IOException;

  public abstract int convertCascadeToLocal();

  public int getSearchMillis() {
    return searchMillis;
  }

  private int searchMillis=0;

  /**
   * Synchronized because wait() needs this object's monitor.
   */
  private synchronized boolean runSearch()
    throws DelayedCallbackException {

    boolean goodResult=true;
    long start=System.currentTimeMillis();
    if (!server2.canSearch(this)) {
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
    // Measures only the wait for a lease, not the search itself.
    searchMillis=(int)(end-start);
    SearchEntry searcher=null;
    if (request2.getCommand().equals("COUNT")) {
      searcher=new ServerEntry("",getSearcherName());
    }
    if (request2.getCommand().equals("FIND")) {
      searcher=new SearchResults("",getSearcherName());
    }
    if (request2.getCommand().equals("FUZZY")) {
      searcher=new SearchResults("",getSearcherName());
    }
    if (request2.getCommand().equals("LIST")) {
      searcher=new CallSearchEntry("",getSearcherName());
    }
    if (lease!=null) {
      try {
        // An unknown command leaves searcher null; the resulting NullPointerException is caught
        // below and reported as "4 Search error".
        searcher.handleRequest(request2,lease);
      } catch (DelayedCallbackException ex) {
        throw ex;
      } catch (Exception ex) {
        logError(ex,"");
        writeStatus("4 Search error");
        writeServer();
        // Returns true so search() still writes END instead of adding "3 Service unavailable".
        goodResult=true;
        return true;
      } finally {
        // The lease goes back to the database whether the search succeeded or threw.
        server2.setListener(lease);
        lease=null;
      }

      if (request2.getCommand().equals("FIND")||
          request2.getCommand().equals("FUZZY")) {
        try {
          fetchUrl((SearchResults)searcher);
        } catch (java.net.MalformedURLException ex) {
          logError(ex, "");
        }
      }

      // Converted cascade requests are answered in raw form, like RAW requests.
      if (request2.getFormat().equals("RAW")||
          request2.getScope().equals("CONVERTED_LOCAL")) {
        writeStatus("0 OK");
        searcher.dump(out2);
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
    out2.println(line);
  }

  public void writeEnd() {
    out2.println("END");
  }

  public void writeFrequency(int freq) {
    out2.println("FREQ"+" "+freq);
  }

  public void writeServer() {
    out2.println("SERVER"+" "+
      IndexManager.getHostName2()+":"+AppSettings.getPortNumber());
  }

  public void writeServerName(String serverName) {
    out2.println("SERVER"+" "+serverName);
  }

  public void writeStatus(String status) {
    out2.println(SearchQuery.getProtocolVersion()+" "+status);
  }

  public void writeUrl(int position, String url, int size) {
    out2.println("URL"+" "+
      position+" "+
      url+" "+
      size);
  }

  public boolean search(SearchQuery request) throws DelayedCallbackException {
    server2 = request.getServer();
    callback=new DatabaseSearchListener(this, server2);

    this.request2 = request;

    if (!runSearch()) {
      // The reply always ends with END, also on failure.
      writeStatus("3 Service unavailable");
      writeServer();
      writeEnd();
      return false;
    }

    // Cascades only after the local results are written, and only when both the setting and the
    // CASCADE scope allow it.
    if (AppSettings.isCascadeEnabled()&&
       (request.getScope().equals("CASCADE"))) {
      cascadeSearch();
    }
    writeEnd();

    return true;

  }

  public abstract String getSearcherName();

  private void fetchUrl(SearchResults searcher) throws java.net.MalformedURLException {

      searcher.replaceInResults(AppSettings.getReplaceFrom(),AppSettings.getReplaceTo());
  }

  public void setLease(FormatThread2 lease) {
    this.lease=lease;
  }

}
