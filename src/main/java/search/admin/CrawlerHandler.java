/*
 * Dispatches crawler-control requests and writes line-oriented protocol replies to a PrintStream.
 * handle splits the request's client id on "|", looks up a handler in the handlers table by the
 * first field, gives it this object's stream and delegates to it; an unknown first field gets a
 * syntax-error reply. Crawl progress is kept in public static fields that every instance and
 * FileListProcessor read and write. FileListProcessor sets directory and fileListName before
 * readFileEntries can find the list. Each print method emits one fixed reply line, and flushOutput
 * pushes the buffered lines out.
 */
package search.admin;

import search.util.ItemNotFoundException;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CrawlerHandler
    implements ErrorCodes
{

    public CrawlerHandler(PrintStream printstream)
    {
        out = printstream;
    }

    /**
     * Builds a string of name=value pairs from the file list, newest line first. Reading stops at
     * end of file, at a read error, at a line that does not tokenize into exactly six fields, or
     * at a line whose sixth field is "null". Each accepted line joins field 1 and field 5 with "="
     * and puts the pair in front of the result followed by ">". For example, lines giving a/x and
     * then b/y produce "b=y>a=x>". The result is "" when directory is null.
     */
    public String readFileEntries()
    {
        String s = "";
        if(directory == null)
            return s;
        FileInputStream fileinputstream = null;
        try
        {
            // If the open fails, fileinputstream stays null, the first readLine then throws, the
            // loop breaks and the method returns "".
            fileinputstream = new FileInputStream(directory + "/" + fileListName);
        }
        catch(Exception exception) { }
        DataInputStream datainputstream = new DataInputStream(fileinputstream);
        try
        {
            while(true)
            {
                String s2;
                try
                {
                    s2 = datainputstream.readLine();
                }
                catch(Exception exception1)
                {
                    break;
                }
                if(s2 == null)
                    break;
                Vector vector1 = Tokenizer.tokenize(s2);
                if(vector1 == null || vector1.size() != 6)
                    break;
                String s1 = (String)vector1.elementAt(1);
                String s3 = (String)vector1.elementAt(5);
                if(s3.equals("null"))
                    break;
                s3 = s1 + "=" + s3;
                s = s3 + ">" + s;
            }
            return s;
        }
        finally
        {
            try
            {
                if(fileinputstream != null)
                    fileinputstream.close();
            }
            catch(IOException ioexception) { }
        }
    }

    /**
     * StringTokenizer drops empty tokens, so "a||b" gives [a, b]. A null argument gives an empty
     * vector rather than null.
     */
    public Vector splitFields(String s)
    {
        Vector vector = new Vector();
        String s1 = "";
        if(s != null)
        {
            for(StringTokenizer stringtokenizer = new StringTokenizer(s, "|"); stringtokenizer.hasMoreTokens();)
                vector.addElement(stringtokenizer.nextToken());

            return vector;
        } else
        {
            return vector;
        }
    }

    // Builds the stop-term file name for the host of an http URL
    public String saveToFile(String s, String s1)
    {
        String s2 = "http://";
        String s3 = s.trim();
        if(s3.startsWith(s2))
        {
            String s4 = s3.substring(s2.length());
            int i = s4.indexOf('/');
            if(i > 0)
                s4 = s4.substring(0, i);
            s4 = s4.replace('.', '_');
            if(s1.equals("Crawler_Url_StopTerm_List"))
                return s4 + "$" + "." + "lst";
            if(s1.equals("Crawler_Url_StopTerm_Selected") || s1.equals("Crawler_StopTerm_Selected_Open"))
                return s4 + "$" + "." + "sel";
            // The type key returns the prefix ending in ".", so the caller appends "lst" or "sel"
            // itself, as StopTermCheckHandler does.
            if(s1.equals("Crawler_Url_StopTerm_Type"))
                return s4 + "$" + ".";
        }
        return null;
    }

    public void handle(NrcpRequest nrcprequest)
    {
        request = nrcprequest;
        Vector vector = splitFields(request.getClientId());
        // The first "|"-separated field of the client id selects the handler. That handler is
        // given this object's output stream before it handles the same request.
        CommandHandler commandhandler = (CommandHandler)handlers.get((String)vector.elementAt(0));
        if(commandhandler == null)
        {
            printResult("1 Syntax Error");
            return;
        } else
        {
            ((CrawlerHandler)commandhandler).setOutput(out);
            commandhandler.handle(request);
            return;
        }
    }

    protected void printCaseLine(String s)
    {
        out.println(request.getRequestId() + " " + s);
    }

    protected void printHandlerLine(int i)
    {
        out.println("CRAWLER_HANDLER " + i);
    }

    /**
     * Announces what is running. A running crawler produces "LISTEN CRAWLER" followed by the
     * readFileEntries string and sets listening. Otherwise a running NR produces "LISTEN NR". When
     * neither is running, nothing is written.
     */
    protected void startListen()
        throws IOException, ItemNotFoundException
    {
        if(state.getCrawlerRunning2())
        {
            String s = readFileEntries();
            String s1 = "INVERT_CRAWLER LISTEN CRAWLER " + s;
            out.println(s1);
            listening = true;
        } else
        if(state.getNrRunning2())
            out.println("INVERT_CRAWLER LISTEN NR");
    }

    /**
     * NR is checked first, so if both report running the reply is NEXT END. The monitor line
     * carries the status name and target, then crawled count, error count and last event index,
     * separated by "|".
     */
    protected void printMonitor()
    {
        if(state.getNrRunning2())
            out.println("INVERT_CRAWLER NEXT END");
        else
        if(state.getCrawlerRunning2())
            out.println("INVERT_CRAWLER MONITOR " + currentStatusName + " " + currentTarget + "|" + crawledCount + "|" + errorCount + "|" + lastEventIndex);
        else
            out.println("INVERT_CRAWLER NEXT END");
    }

    protected void printNextEnd()
    {
        out.println("INVERT_CRAWLER NEXT END");
    }

    protected void printNextNext()
    {
        out.println("INVERT_CRAWLER NEXT NEXT");
    }

    protected void printHandlerError(String s)
    {
        out.println("CRAWLER_HANDLER_ERROR : " + s);
    }

    protected void tokenize(String s)
    {
        out.println(s);
    }

    protected void printRaw(String s)
    {
        out.println(s);
    }

    protected void printStopTermType(String s)
    {
        out.println("Crawler_Url_StopTerm_Type " + s);
    }

    protected void printEnd()
    {
        out.println("END");
    }

    protected void printEventOk()
    {
        out.println("EVENT_OK");
    }

    protected void printEventResume()
    {
        out.println("EVENT_RESUME");
    }

    protected void resumeEvent()
    {
        printEventResume();
    }

    protected void printEventStop()
    {
        out.println("EVENT_STOP");
    }

    protected void printEventSuspend()
    {
        out.println("EVENT_SUSPEND");
    }

    protected void flushOutput()
    {
        out.flush();
    }

    /**
     * Prefixes the protocol version to a status such as "0 OK" or "1 Syntax Error".
     */
    protected void printResult(String s)
    {
        out.println(NrcpRequest.getProtocolVersion() + " " + s);
    }

    protected void printStop()
    {
        out.println("STOP");
    }

    public void setOutput(PrintStream printstream)
    {
        out = printstream;
    }

    public boolean canHandle(NrcpRequest nrcprequest)
    {
        return true;
    }

    public boolean accepts(NrcpRequest nrcprequest)
    {
        return true;
    }

    public static final String SYNC_PREFIX = "SY";
    public static final String ASYNC_PREFIX = "ASY";
    public static final String STOPTERM_TYPE_KEY = "Crawler_Url_StopTerm_Type";
    public static final String STOPTERM_LIST_KEY = "Crawler_Url_StopTerm_List";
    public static final String STOPTERM_SELECTED_KEY = "Crawler_Url_StopTerm_Selected";
    public static final String STOPTERM_SELECTED_SET_KEY = "Crawler_StopTerm_Selected_Set";
    public static final String STOPTERM_SELECTED_OPEN_KEY = "Crawler_StopTerm_Selected_Open";
    /**
     * Static crawl state is shared by all instances and other admin classes. FileListProcessor
     * sets lastEventIndex to the 1-based list line being crawled, waits for pendingCount to reach
     * zero, and finally sets stopRequested.
     */
    public static String currentIndex = null;
    public static String status = null;
    public static String currentUrl = null;
    public static String currentType = null;
    public static String currentSelected = null;
    public static String currentSetType = null;
    public static int currentPort = -1;
    public static String currentTarget = null;
    public static String currentStatusName = null;
    public static String currentFileName = null;
    public static int pendingCount = 0;
    public static CrawlerState state = new CrawlerState();
    public static boolean listening = false;
    public static boolean stopRequested = false;
    public static int crawledCount = 0;
    public static int errorCount = 0;
    public static String directory = null;
    public static String fileListName = null;
    public static String sTemp = "";
    public static int lastEventIndex = 0;
    public static int listPort;
    protected NrcpRequest request;
    /**
     * Keyed by the first client-id field, as read in handle.
     */
    protected Hashtable handlers;
    /**
     * Replaced by setOutput, which handle calls on the delegate and HandlerRegistry.getHandler
     * calls before returning a handler.
     */
    private PrintStream out;

}
