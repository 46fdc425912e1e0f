/*
 * Runs one search request per call to search: runSearch gets a searcher handle through the
 * allocator, builds a result object chosen by the command, runs it, and writes a status line and
 * the result to the output stream. For CASCADE scope with cascading enabled, cascade then forwards
 * the query to alternate servers and writes their results too. Subclasses supply the query text,
 * hit count, logging and result formatting. The handle field is shared state: setSearcherHandle
 * fills it, runSearch waits for it and clears it, and release hands it back and clears it.
 */
package app.search;

import search.util.ItemNotFoundException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Vector;

public abstract class BaseSearchHandler implements TermCollector, SearchCommands {
    protected AbstractSearcher request;
    protected itm.nr.server.SearchAllocator allocator;
    protected ResultSender resultCollector;
    protected PrintStream output;
    /**
     * Null whenever no searcher is held; runSearch loops until this is non-null and resets it to
     * null after the search.
     */
    private SearchResults searcherHandle = null;
    /**
     * Milliseconds from just before allocator.a(this) to the end of the wait in runSearch; stays 0
     * until a search has run.
     */
    private int elapsedMillis = 0;

    public BaseSearchHandler(PrintStream output) {
        this.output = output;
    }

    /**
     * Forwards the query to the alternate servers and writes their results
     * once every connection has finished.
     */
    private void cascade() {
        boolean withStatus = false;
        // Every connection gets this same converted query string together with the original
        // request.
        String localQuery = request.convertCascadeToLocal();
        logMessage(localQuery, 2);
        Vector servers;
        try {
            servers = itm.nr.server.AltServerList.read(allocator);
        } catch (ItemNotFoundException e) {
            logError(e, "Unable to get alt server list");
            return;
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            logError(e, "Unable to get alt server list");
            return;
        }
        // With no alternate servers, nothing is forwarded or written.
        if (servers.size() == 0) {
            return;
        }
        Vector connections = new Vector<CascadeConnection2>();
        for (int i = 0; i < servers.size(); i++) {
            itm.nr.server.AltServer server = (itm.nr.server.AltServer) servers.elementAt(i);
            logMessage(server.toString(), 2);
            // Disabled servers are skipped, and a server whose connection constructor throws
            // IOException is logged and left out, so connections may end up empty.
            if (server.enabled) {
                try {
                    connections.addElement(new CascadeConnection2(server, localQuery, request));
                } catch (IOException e) {
                    logError(e, "Unable to cascade");
                }
            }
        }
        // Polls every 500 ms until no connection reports isAlive; an interrupted sleep is ignored
        // and polling goes on. With an empty connections list the loop ends after one sleep.
        boolean waiting = true;
        while (waiting) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
            boolean anyAlive = false;
            for (int i = 0; i < connections.size(); i++) {
                if (((CascadeConnection2) connections.elementAt(i)).isAlive()) {
                    anyAlive = true;
                }
            }
            waiting = anyAlive;
        }
        // Results are written in server-list order and null results are skipped. Each result is
        // renamed to the request's query and written with withStatus false, unlike the local
        // result. An IOException from writeResult stops the remaining results.
        for (int i = 0; i < connections.size(); i++) {
            SearchBase result = ((CascadeConnection2) connections.elementAt(i)).getSearchResult();
            if (result != null) {
                result.setName(request.getQuery());
                try {
                    applyLimits((FindResult) result);
                } catch (MalformedURLException e) {
                    logError(e, "");
                }
                if (request.getFormat().equals("RAW")) {
                    result.dump(output);
                } else {
                    try {
                        writeResult((FindResult) result, withStatus);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Gives a held handle back through allocator.a and clears the field, so a second call does
     * nothing.
     */
    public void release() {
        if (this.searcherHandle != null) {
            this.allocator.a(this.searcherHandle);
            this.searcherHandle = null;
        }
    }

    public abstract void writeResult(FindResult result, boolean withStatus) throws IOException;

    public abstract int getHitCount();

    public int getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * Waits on this handler's monitor after the lock request, so it needs a notify on this object
     * to continue. elapsedMillis records that wait. A null handle after an interrupted wait makes
     * the caller write "3 Service unavailable".
     */
    private synchronized boolean runSearch() throws search.util.SearchException {
        // If allocator.a(this) returns false, no wait happens and search answers with status 3.
        long currentTimeMillis = System.currentTimeMillis();
        if (!this.allocator.a(this)) {
            logMessage("Unable to lock searcher; SearchAllocator must be finishing up", 2);
            return false;
        }
        // An interrupt breaks out of the wait with the handle possibly still null, which leads to
        // the null-searcher branch below.
        while (this.searcherHandle == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        this.elapsedMillis = (int) (System.currentTimeMillis() - currentTimeMillis);
        // Commands other than COUNT, FIND, FUZZY and LIST leave result null; result.search then
        // throws NullPointerException, which the generic catch turns into a 4 Search error status.
        SearchBase result = null;
        if (this.request.getCommand().equals("COUNT")) {
            result = new CountSearch("", getQueryText());
        }
        if (this.request.getCommand().equals("FIND")) {
            result = new FindResult("", getQueryText());
        }
        if (this.request.getCommand().equals("FUZZY")) {
            result = new SearchEntry("", getQueryText());
        }
        if (this.request.getCommand().equals("LIST")) {
            result = new ExactPhraseMatcher("", getQueryText());
        }
        if (this.searcherHandle != null) {
            try {
                result.search(this.request, this.searcherHandle);
            } catch (search.util.SearchException e) {
                throw e;
            } catch (Exception e2) {
                logError(e2, "");
                writeStatus("4 Search error");
                writeServer();
                return true;
            } finally {
                this.allocator.a(this.searcherHandle);
                this.searcherHandle = null;
            }
            if (this.request.getCommand().equals("FIND") || this.request.getCommand().equals("FUZZY")) {
                try {
                    applyLimits((FindResult) result);
                } catch (MalformedURLException e3) {
                    logError(e3, "");
                }
            }
            // Only non-RAW output outside CONVERTED_LOCAL scope goes through writeResult; RAW or
            // CONVERTED_LOCAL requests get a 0 OK status followed by the raw dump.
            if (!this.request.getFormat().equals("RAW") && !this.request.getScope().equals("CONVERTED_LOCAL")) {
                try {
                    writeResult((FindResult) result, true);
                    return true;
                } catch (IOException e5) {
                    writeStatus("5 Result formatting error; Server may be configured incorrectly");
                    writeServer();
                    return true;
                }
            }
            writeStatus("0 OK");
            result.dump(this.output);
            return true;
        } else {
            logMessage("null searcher", 1);
            return false;
        }
    }

    public abstract void logError(Exception e, String message);

    public abstract void logMessage(String message, int level);

    public void writeLine(String line) {
        this.output.println(line);
    }

    public void writeEnd() {
        this.output.println("END");
    }

    public void setFrequency(int frequency) {
        this.output.println(new StringBuffer("FREQ ").append(frequency).toString());
    }

    public void writeServer() {
        this.output.println(new StringBuffer("SERVER ").append(search.util.HostUtil.getLocalHostName()).append(":").append(search.util.ServerConfig.getPort()).toString());
    }

    public void writeServerName(String name) {
        this.output.println(new StringBuffer("SERVER ").append(name).toString());
    }

    public void writeStatus(String status) {
        // Prefixes the status with the protocol version, so with version 2 writeStatus("0 OK")
        // would print "2 0 OK".
        this.output.println(new StringBuffer(String.valueOf(AbstractSearcher.getProtocolVersion())).append(" ").append(status).toString());
    }

    public void writeUrl(int index, String url, int value) {
        this.output.println(new StringBuffer("URL ").append(index).append(" ").append(url).append(" ").append(value).toString());
    }

    public boolean search(AbstractSearcher request) throws search.util.SearchException {
        // allocator and request must be set before runSearch, which reads both.
        this.allocator = request.getServer();
        this.resultCollector = new ResultSender(this, this.allocator);
        this.request = request;
        // A false result writes status 3, the server line and END, and skips the cascade.
        // Cascading runs only after a successful local search and before the final END.
        if (!runSearch()) {
            writeStatus("3 Service unavailable");
            writeServer();
            writeEnd();
            return false;
        }
        if (search.util.ServerConfig.isCascadeEnabled() && request.getScope().equals("CASCADE")) {
            cascade();
        }
        writeEnd();
        return true;
    }

    public abstract String getQueryText();

    private void applyLimits(FindResult result) throws MalformedURLException {
        // Delegates to resolveUrls with the URL prefix and replacement from ServerConfig; both
        // callers only log a MalformedURLException.
        result.resolveUrls(search.util.ServerConfig.getUrlPrefix(), search.util.ServerConfig.getUrlReplacement());
    }

    /**
     * Supplies the handle that the wait loop in runSearch needs; that loop ends only once this
     * field is non-null.
     */
    public void setSearcherHandle(SearchResults handle) {
        this.searcherHandle = handle;
    }
}
