/*
 * Walks an index's file list on its own thread, which the constructor starts, and writes one line
 * per usable entry to an output file in the index directory. Each list line must tokenize into six
 * fields. A "T" entry either starts a CrawlerThread2 crawl (sixth field not "null") or is passed
 * to AdminHandler.listFiles. An "F" entry is checked on disk and written with its codes, size and
 * modification time. Between entries the code drives the shared CrawlerHandler state, AdminHandler
 * flags and the static counters. After the list it stops any live crawl, waits for pendingCount to
 * drop to zero and sets stopRequested.
 */
package search.admin;

import itm.nr.index3.Database;
import search.util.DirectoryNotFoundException;
import search.util.ItemNotFoundException;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

public class FileListProcessor extends AdminHandler
    implements FileNameConstants, Runnable
{

    /**
     * The thread starts before the constructor returns, so processing may already be running when
     * the caller continues. indexHandle is static, so a later instance replaces the database an
     * earlier one reads.
     */
    public FileListProcessor(Database database, String s)
    {
        super(null);
        indexHandle = database;
        outputFileName = s;
        thread = new Thread(this);
        thread.start();
    }

    public void processFileList()
        throws IOException, ItemNotFoundException
    {
        FileInputStream fileinputstream = null;
        FileOutputStream fileoutputstream = null;
        String s = indexHandle.getPath();
        // Published before the null check, so CrawlerHandler.readFileEntries reads the same list
        // file; a null path is still stored before the exception.
        CrawlerHandler.directory = s;
        CrawlerHandler.fileListName = "FileList.int";
        if(s == null)
            throw new ItemNotFoundException();
        fileinputstream = new FileInputStream(s + File.separator + "FileList.int");
        fileoutputstream = new FileOutputStream(s + File.separator + outputFileName);
        DataInputStream datainputstream = new DataInputStream(fileinputstream);
        PrintStream printstream = new PrintStream(fileoutputstream);
        DirectoryNotFoundException directorynotfounddialog = FileMapCommand.openExtFile(indexHandle);
        // 1-based line counter, advanced for every line including skipped ones, so it matches the
        // list line number given to lastEventIndex and CrawlerThread2.
        int i = 1;
        try
        {
            String s1;
            while((s1 = datainputstream.readLine()) != null)
            {
                Vector vector = Tokenizer.tokenize(s1);
                if(vector != null && vector.size() == 6)
                {
                    int j;
                    int k;
                    String s2;
                    try
                    {
                        // An unknown type or parser code skips the line, still advancing i.
                        j = AdminHandler.getTypeCode((String)vector.elementAt(2));
                        k = AdminHandler.getParserCode((String)vector.elementAt(3));
                        s2 = (String)vector.elementAt(5);
                    }
                    catch(ItemNotFoundException itemnotfounddialog)
                    {
                        i++;
                        continue;
                    }
                    if(((String)vector.elementAt(0)).equals("T") && !s2.equals("null"))
                    {
                        // The crawl starts only when the shared state reports no crawler stop;
                        // otherwise the entry is passed over.
                        if(!CrawlerHandler.state.getCrawlerStop2())
                        {
                            AdminHandler.setFlags(true, false);
                            CrawlerHandler.state.setSetByWhich2(CrawlerState.INITIAL_SET_BY_WHICH);
                            CrawlerHandler.lastEventIndex = i;
                            // currentSender is replaced for each crawled entry. The wait below
                            // holds the next line until the crawler reports it is no longer
                            // running.
                            currentSender = new CrawlerThread2(printstream, (String)vector.elementAt(1), k, directorynotfounddialog, s2, s, i);
                            currentSender.startCrawl();
                        }
                    } else
                    if(((String)vector.elementAt(0)).equals("T") && s2.equals("null"))
                    {
                        AdminHandler.setMode(0, true);
                        AdminHandler.setFlags(false, true);
                        CrawlerHandler.state.setSetByWhich2(CrawlerState.INITIAL_SET_BY_WHICH);
                        AdminHandler.listFiles(indexHandle, printstream, (String)vector.elementAt(1), k, directorynotfounddialog, j);
                    } else
                    if(((String)vector.elementAt(0)).equals("F"))
                    {
                        String s3 = (String)vector.elementAt(1);
                        String s4 = null;
                        // A type code of 0 means the parser is looked up from the name, and the
                        // line is skipped if none is found. Any other code is written as its
                        // decimal text.
                        if(j == 0)
                        {
                            s4 = AdminHandler.findParser(s3, directorynotfounddialog);
                            if(s4 == null)
                            {
                                i++;
                                continue;
                            }
                        } else
                        {
                            s4 = String.valueOf(j);
                        }
                        String s5 = AdminHandler.resolveFilePath(indexHandle, s3);
                        if(s5 == null)
                        {
                            i++;
                            continue;
                        }
                        File file = new File(s5);
                        if(!file.exists())
                        {
                            i++;
                            continue;
                        }
                        long l = file.length();
                        long l1 = file.lastModified();
                        AdminHandler.setMode(0, true);
                        AdminHandler.setFlags(false, true);
                        CrawlerHandler.state.setSetByWhich2(CrawlerState.INITIAL_SET_BY_WHICH);
                        // The output format is name, parser or type, parser code, then
                        // size_lastModified. For example, j=4, k=2, 120 bytes and a modification
                        // time of 5000 give "a.txt 4 2 120_5000".
                        printstream.println(s3 + " " + s4 + " " + k + " " + l + "_" + l1);
                    }
                    // Busy-wait until the crawler is no longer running
                    while(CrawlerHandler.state.getCrawlerRunning2()) { }
                }
                i++;
            }
            // lastEventIndex is static and not reset here, so a value left from an earlier run
            // also triggers this extra flag update and one-second pause.
            if(CrawlerHandler.lastEventIndex > 0)
            {
                AdminHandler.setFlags(false, true);
                CrawlerHandler.state.setSetByWhich2(CrawlerState.INITIAL_SET_BY_WHICH);
                AdminHandler.sleepMs(1000);
            }
            // Flags, mode and the set-by value are cleared once the whole list has been read.
            AdminHandler.setFlags(false, false);
            AdminHandler.setMode(0, false);
            CrawlerHandler.state.setSetByWhich2(CrawlerState.INITIAL_SET_BY_WHICH);
        }
        finally
        {
            try
            {
                fileinputstream.close();
                fileoutputstream.close();
            }
            catch(IOException ioexception) { }
        }
        // Only a sender that is still alive is stopped and cleared; a finished one stays
        // referenced.
        if(currentSender != null)
            if(currentSender.isAlive())
            {
                currentSender.stop();
                currentSender = null;
            }
        CrawlerHandler.crawledCount = 0;
        try
        {
            // Polls every 500 ms. An interrupt returns at once, skipping the resets below and
            // never setting stopRequested.
            while(CrawlerHandler.pendingCount > 0)
                Thread.sleep(500L);
        }
        catch(InterruptedException interruptedexception)
        {
            return;
        }
        CrawlerHandler.pendingCount = 0;
        CrawlerState.verbose = false;
        AdminHandler.sleepMs(2000);
        CrawlerHandler.stopRequested = true;
    }

    /**
     * Sets stopRequested before stopping the worker thread. Because run calls this on that same
     * thread, the call ends the current run.
     */
    public void abortProcessing()
    {
        CrawlerHandler.stopRequested = true;
        thread.stop();
    }

    /**
     * A null index path (ItemNotFoundException) or any IOException from opening or reading ends in
     * abortProcessing.
     */
    public void run()
    {
        try
        {
            processFileList();
        }
        catch(ItemNotFoundException itemnotfounddialog)
        {
            abortProcessing();
        }
        catch(IOException ioexception)
        {
            abortProcessing();
        }
    }

    public static Database indexHandle = null;
    private String outputFileName;
    private Hashtable fileTable;
    private Hashtable entryTable;
    private Thread thread;
    public static CrawlerThread2 currentSender = null;

}
