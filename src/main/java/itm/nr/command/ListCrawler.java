/*
 * Runs one crawl as a thread. It takes the start URL and output name from a UrlExpandCrawlerThread
 * context, or from CommandHandler static fields when there is none, and waits for earlier crawls
 * to finish. It then walks the pages that Spider2 yields and writes one line per parseable file to
 * UrlExpandCrawlerThread.out. Crawlers coordinate through the shared static urlSession: listening,
 * monitorCount, the page counters and crawlerState.paused. Stop terms come from a per-URL file,
 * and Spider2 also gets a per-URL list file opened by openOutput. A crawler with no context stops
 * after the wait and writes nothing.
 */
package itm.nr.command;

import app.resource.Spider2;
import itm.nr.crawler.Utils;
import search.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.Vector;

/*
*   Crawler class
*   this starts and configures a new instance of The Crawler. 
*/
public class ListCrawler extends Thread
{
    /**
     * Supplies file-name building, tokenizing and the job id; when it is null, loadSettings only
     * logs an error and the fields stay null.
     */
    private ThreadEventCommand config;
    /**
     * Source of the start URL, index path, extensions, priority and crawl limit; null means the
     * run ends right after the waiting phase.
     */
    private UrlExpandCrawlerThread context;
    private String listFile;
    private String label;
    private String listPath;
    private String url;

    /**
     * URL prefixes loaded from the stop-term file; loadStopTermsFile replaces it with null when
     * nothing was loaded.
     */
    private Vector stopTerms = new Vector();
    /**
     * Per-URL list file passed to Spider2; run closes it and sets it to null when the crawl loop
     * ends.
     */
    private PrintStream output;

    public ListCrawler (ThreadEventCommand config, UrlExpandCrawlerThread context)
    {
        super ();
        this.config = config;
        this.context = context;
    }

    private static String tag () {
        return "List_C";
    }

    /**
     * Needs a successful openOutput first, since output is used without a null check.
     */
    public void closeOutput () {
        output.close();
        output = null;
    }


    /**
     * Keeps each line that isAllowed accepts. A missing file leaves the list unchanged, and a read
     * error counts as end of file. Trace: empty list, lines "a", "ab", "b": "a" is stored inside
     * isAllowed, "ab" starts with "a" and is dropped, and "b" is kept, giving {"a", "b"}.
     */
    public void loadStopTerms (String  listname) {

        FileInputStream fin;
        DataInputStream in;
        try {
            // read in stop terms
            fin = new FileInputStream (listname);
            in = new DataInputStream (fin);
        } catch (FileNotFoundException fnfex) {
            return;
        }

        String line = null;

        try {
            for (;;) {
                try {
                    line = in.readLine ();
                } catch (IOException ioexc) { line = null; }

                if (line == null) break;
                if (isAllowed (line)) {
                    stopTerms.addElement (line);
                }
            }
        } finally {
            try {
                fin.close ();
            } catch (IOException ioexc) {}
        }
    }

    /**
     * Builds <indexPath>/<name>, with the name made by config from this URL and the Selected
     * command, and loads it only if the file exists.
     */
    public void loadStopTermsFile(String fileName) {
        String stopTermsFile = config.buildStopTermFileName(fileName, 
                                   "Crawler_Url_StopTerm_Selected");
        String listFile = new StringBuffer (String.valueOf (context.getIndexPath()))
                                  .append (File.separator)
                                  .append (stopTermsFile)
                                  .toString ();
        File f = new File (listFile);
        if (f.exists()) {
            loadStopTerms(listFile);
        }
        if (stopTerms.size() <= 0) {
            stopTerms = null;
        }
    }


    public String getLabel () {
        return label;
    }

    /**
     * Any existing file with the same name is deleted first, so each crawl starts a fresh list;
     * the name comes from url, so loadSettings must run before this.
     */
    public void openOutput()
            throws IOException {
        String cmdname = config.buildStopTermFileName(url, "Crawler_Url_StopTerm_List");
        String crawlerStatusFile = new StringBuffer (String.valueOf (context.getIndexPath()))
                    .append (File.separator)
                    .append (cmdname)
                    .toString ();


        File statusFile = new File (crawlerStatusFile);
        if (statusFile.exists()) {
            statusFile.delete();
        }
        FileOutputStream fos = new FileOutputStream(crawlerStatusFile);
        output = new PrintStream(fos);
    }


    public String getListPath()
    {
        return this.listPath;
    }

    public String getUrl()
    {
        return this.url;
    }

    /**
     * Points the shared monitor at this crawl, so status shows its URL and list name, with the
     * page count starting again from zero.
     */
    public void applySettings () {
        /*
         * Reset the monitor for this crawl.
         */
        UrlExpandCrawlerThread.urlSession.monitorTarget = this.url;
        UrlExpandCrawlerThread.urlSession.monitorName = this.listFile;
        UrlExpandCrawlerThread.urlSession.pagesDone = 0;

    }

    public boolean isAllowed (String url) {
        int sz = stopTerms.size();
        if (sz > 0) {
            for (int i=0; i<sz; i++) {
                String term = (String)stopTerms.elementAt(i);
                if ( url.startsWith ( term ) ) {
                    return false;
                }
            }
            return true;
        } else {
            stopTerms.addElement(url);
            return false;
        }
    }

    /**
     * Settings are loaded before the wait so url and listFile are ready; the thread then waits its
     * turn, claims the monitor and crawls.
     */
    public void run ()
    { 
        loadSettings();
        // let multiple crawlers wait until one at a time finishes
        int i = 0;
        try {
            // Polls every 500 ms for at most 10 rounds, about five seconds, while listening is
            // false, then sets it true either way; an interrupt ends the thread before that.
            while ((!UrlExpandCrawlerThread.urlSession.listening ) && i < 10) {
                Thread.sleep (500);
                i++;
            }
        } catch (InterruptedException ex) {
            return;
        }

        UrlExpandCrawlerThread.urlSession.listening = true;

        try {
            // Waits with no time limit until monitorCount drops to zero, that is, until a crawl
            // holding the monitor resets it.
            while (UrlExpandCrawlerThread.urlSession.monitorCount > 0) {
                Thread.sleep (500);
            }
        } catch (InterruptedException ex) {
            return;
        }

        // a job started by FILE LIST_C has no list to expand: it crawls nothing
        if (context == null) {
            return;
        }

        /*
         * Set "Monitor" flag.
         */
        UrlExpandCrawlerThread.urlSession.monitorCount = 1;

        Log.log(tag(), "Start Crawler", Log.EVENT);

        Spider2 spider = null;
        String startUrlStr = url;
        Vector v = new Vector();
        String baseUrlStr = Utils.baseUrlStr (startUrlStr);
        // Stop terms are loaded and output opened before Spider2 is built, because both go to its
        // constructor; a failed open leaves output null.
        try {
            this.loadStopTermsFile(startUrlStr);
            try { 
                this.openOutput(); 
            } catch (IOException e) {}

            // A job id of zero or below uses the constructor without an id.
            if (config.getJobId() <= 0) {
                spider = new Spider2 (startUrlStr, stopTerms, output, context);
            }
            else if (config.getJobId() > 0) {
                spider = new Spider2 (startUrlStr, config.getJobId(), stopTerms, output, context);
            }
        } catch (MalformedURLException ex) {
            // A malformed start URL clears the running flag and the monitor so that waiting
            // crawlers can go ahead.
            UrlExpandCrawlerThread.urlSession.crawlerState.setCrawlerRunning (false, CrawlerStatus.RUNNING);
            UrlExpandCrawlerThread.urlSession.monitorCount = 0;
            Log.log(tag(), ex, "Bad URL in crawler");
            return;
        } 

        String headParser = null;

        int contentLength;
        long lastModified;

        if (context != null) {
            applySettings();
            String lastloc = null;

            try 
            {
                UrlExpandCrawlerThread.urlSession.monitorValue = listFile;
                // The loop ends when a pause is requested or the spider has no more URLs.
                while ( (! UrlExpandCrawlerThread.urlSession.crawlerState.paused) && spider.hasMoreElements() ) {

                    URLConnection thisUrl = (URLConnection) spider.nextElement();
                    String thisUrlStr = spider.current.name;

                    // Parsed again from the context parameter on every page, so a change takes
                    // effect during the crawl.
                    UrlExpandCrawlerThread.urlSession.crawlLimit = 
                            Integer.parseInt(context.getParameter());

                    // Only URLs that the spider returned and that lie under its current prefix are
                    // recorded.
                    if (thisUrl != null 
                            &&  
                            thisUrlStr.startsWith(spider.current.prefix)
                            ) {
                        String fileLoc = thisUrl.getURL().toExternalForm();
                        if (fileLoc.startsWith(baseUrlStr)) {
                            fileLoc = fileLoc.substring(baseUrlStr.length());
                            if (fileLoc.length() == 0) {
                                fileLoc = ".";
                            }
                        }

                        // A trailing slash marks a directory; directories are still read below but
                        // produce no output line.
                        boolean isDirectoryURL = true;
                        if (!fileLoc.endsWith("/")) {
                            isDirectoryURL = false;
                        }
                        /*
                         * Don't process the base URL itself
                         */
                        if (!fileLoc.equals(".")) {
                            // The last "/"-separated token is matched by findParser against the
                            // context's extensions; a null parser skips the output line.
                            String name = 
                                (String) config.tokenize(fileLoc, "/").lastElement();
                            String url = itm.nr.url.ResultFileLocator.normalize(
                                             new StringBuffer(String.valueOf(baseUrlStr))
                                                     .append(fileLoc)
                                                     .toString());


                            String parser = UrlFileCommand.findParser 
                                                (name, context.extensions);

                            if (!isDirectoryURL && parser != null) {
                                contentLength = thisUrl.getContentLength();
                                lastModified = thisUrl.getLastModified();

                                // Line format: <normalized url> <parser> <priority>
                                // <length>_<lastModified>; URLConnection reports -1 and 0 when
                                // length or date are unknown.
                                UrlExpandCrawlerThread.out.println(
                                        new StringBuffer(String.valueOf(url))
                                                  .append(" ")
                                                  .append(parser)
                                                  .append(" ")
                                                  .append(
                                                          context.priority)
                                                  .append(" ")
                                                  .append(contentLength)
                                                  .append("_")
                                                  .append(lastModified)
                                                  .toString());
                                // pagesDone counts this crawl only, since applySettings resets it,
                                // while pagesTotal is not reset here and keeps growing across
                                // crawls.
                                UrlExpandCrawlerThread.urlSession.pagesDone++;
                                UrlExpandCrawlerThread.urlSession.pagesTotal++;
                            }    
                        }
                        // The body is read to the end, or until a pause, before the URL goes into
                        // spider.seen; a read failure skips that step and moves to the next URL.
                        try {
                            InputStream is = thisUrl.getInputStream();

                            try {
                                while (is.read() != -1) {
                                    if (UrlExpandCrawlerThread.urlSession.crawlerState.paused == true) {
                                        break;
                                    }
                                }
                            } finally {
                                is.close();
                            }
                            spider.seen.put(thisUrlStr, thisUrlStr);
                        } catch (IOException ioexc) {
                            continue;
                        }
                    }
                }

                if (output != null) {
                    output.close();
                    output =null;
                }

                // Clears paused and the running flag only when getSetByWhich reports IDLE;
                // otherwise both are left as they are.
                if (UrlExpandCrawlerThread.urlSession.crawlerState.getSetByWhich ( ) 
                        == CrawlerStatus.IDLE) {
                    UrlExpandCrawlerThread.urlSession.crawlerState.paused =false;
                    UrlExpandCrawlerThread.urlSession.crawlerState.setCrawlerRunning 
                        (false, CrawlerStatus.RUNNING);
                }

                /*
                 * Reset "Monitor" flag.
                 */
                UrlExpandCrawlerThread.urlSession.monitorCount = 0;
                Log.log(tag(),"The end of Crawler : exit(2)", Log.EVENT); 
            } catch (OutOfMemoryError e) {    

                // Running out of memory releases the running flag, the output file and the monitor
                // in the same way, so later crawls are not left waiting on monitorCount.
                UrlExpandCrawlerThread.urlSession.crawlerState. setCrawlerRunning (false, CrawlerStatus.RUNNING);
                if (output != null) {
                    output.close();
                    output = null;
                }
                UrlExpandCrawlerThread.urlSession.monitorCount = 0;
                Log.log(tag(), "Crawler exit" + e, Log.ERROR);
            }
        }
    }

    public void setLabel (String label) {
        this.label = label;
    }

    public void setListPath(String listPath)
    {
        this.listPath = listPath;
    }

    /**
     * Without a context, all four fields come from CommandHandler static fields; with one, only
     * listFile and url are set, and label and listPath stay as the setters left them.
     */
    public void loadSettings ()
    {
        if (config != null) {

            if (context == null) {
                listFile = CommandHandler.crawlerName;
                label = CommandHandler.crawlerUrl;
                listPath = CommandHandler.crawlerStatus;
                url = CommandHandler.crawlerHost;
            }

            else {
                listFile = context.getOutputPath();
                url = context.getUrl();
            }
        }
        else
            Log.log(tag(),"Error in List_C.updateList_c()!", Log.ERROR);
    }
}
