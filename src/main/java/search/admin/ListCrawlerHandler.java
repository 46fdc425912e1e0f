/*
 * Handles list-crawl control commands by first parsing the client id and the two arguments,
 * checking that the second argument is a URL and recording a session. Then, keyed by the entry's
 * type, it starts, stops, suspends or resumes a CrawlerThread. Entries are kept in mapsByName and
 * threads in listsByName. Every valid request is answered "0 OK" before any event lines such as
 * EVENT_STOP, EVENT_SUSPEND or END.
 */
package search.admin;

import itm.nr.index2.PathUtil;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class ListCrawlerHandler extends FileMapCommand
    implements CommandHandler
{

    public int getListSize()
    {
        return listSize;
    }

	/**
	 * A port or size of -1 means none was given. The string constructors use Integer.parseInt,
	 * which throws NumberFormatException on non-numeric text.
	 */
	public ListCrawlerHandler(PrintStream printstream)
	{
	    super(printstream, 0);
	    listPort = -1;
	    listSize = -1;
	}

    public ListCrawlerHandler(PrintStream printstream, String s)
	{
        super(printstream, 0);
        listPort = Integer.parseInt(s);
        listSize = -1;
    }

	public ListCrawlerHandler(PrintStream printstream, String s, String s1)
	{
        super(printstream, 0);
        listPort = Integer.parseInt(s);
        listSize = Integer.parseInt(s1);
    }

	// Client id fields: prefix, name, command, set type, port; START adds more, the seventh being the list size
	public void handle(NrcpRequest nrcprequest)
	{
        request = nrcprequest;
        Vector vector = new Vector();
        int i = 0;
        Vector vector1 = splitFields(request.getClientId());
        // At least three client-id fields are needed; fewer gets a syntax-error reply.
        if(vector1.size() > 2)
        {
            String s = (String)vector1.elementAt(0);
            String s1 = (String)vector1.elementAt(1);
            String s2 = (String)vector1.elementAt(2);
            String s4 = (String)vector1.elementAt(3);
            int j = Integer.parseInt((String)vector1.elementAt(4));
            // Of the extra START fields, only the list size (field 6) is kept.
            if(s2.equals("START"))
            {
                String s6 = (String)vector1.elementAt(5);
                listSize = Integer.parseInt((String)vector1.elementAt(6));
                String s7 = (String)vector1.elementAt(7);
                String s8 = (String)vector1.elementAt(8);
            }
            // Stored in static fields, so the set type and port of the latest request are seen by
            // every handler.
            currentSetType = s4;
            currentPort = j;
            Vector vector2 = request.getArgs();
            String s3 = "";
            String s5 = "";
            try
            {
                // The URL object is built only to validate the second argument. A missing argument
                // or a malformed URL replies with a syntax error before any session or map change.
                s3 = (String)vector2.elementAt(0);
                s5 = PathUtil.normalizePath((String)vector2.elementAt(1));
                URL url = new URL(s5);
            }
            catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
            {
                printResult("1 Syntax Error");
                return;
            }
            catch(MalformedURLException malformedurlexception)
            {
                printResult("1 Syntax Error");
                return;
            }
            startSession(s, s1, s2, s3, s5);
            // Presence is tested by name (s1), while storage uses the entry's type. A new entry is
            // created on first sight; otherwise the stored entry is updated with the command s2.
            if(!mapsByName.containsKey(s1))
            {
                currentEntry = new TaggedRecord(s, s1, s2, s3, s5);
                mapsByName.put(currentEntry.getType(), currentEntry);
            } else
            {
                currentEntry = (TaggedRecord)mapsByName.get(s1);
                updateMap(currentEntry.getType(), s2);
            }
            printResult("0 OK");
            Thread thread = null;
            // START always creates a new thread and replaces any earlier one stored for the same
            // type.
            if(currentEntry.getGroup().equals("START"))
            {
                thread = new CrawlerThread(this, null);
                listsByName.put(currentEntry.getType(), thread);
                thread.start();
            } else
            {
                thread = (CrawlerThread)listsByName.get(currentEntry.getType());
                // With no thread for the type, the reply is stop and end with a session reset,
                // unless the status is already "END".
                if(thread == null)
                {
                    if(status.equals("END"))
                        return;
                    printEventStop();
                    printEnd();
                    flushOutput();
                    resetSession();
                } else
                if(currentEntry.getGroup().equals("STOP"))
                {
                    thread.stop();
                    printEventStop();
                    printEnd();
                    flushOutput();
                    resetSession();
                    removeList(currentEntry.getType());
                    loadFromFile(currentEntry.getType());
                    System.out.println("End of replyEventStop() -- List_C");
                } else
                if(currentEntry.getGroup().equals("SUSPEND"))
                {
                    // SUSPEND acts only on a live thread and returns without a reply when the
                    // status is "END".
                    if(status.equals("END"))
                        return;
                    if(thread.isAlive())
                    {
                        thread.suspend();
                        updateList("List_C", currentEntry.getType(), s2);
                        printEventSuspend();
                        flushOutput();
                        System.out.println("End of replyEventSuspend() -- List_C");
                    }
                    return;
                } else
                if(currentEntry.getGroup().equals("RESUME"))
                {
                    // RESUME and GO both resume a live thread and update the list; only GO logs to
                    // standard output.
                    if(status.equals("END"))
                        return;
                    CrawlerThread crawlerthread1 = (CrawlerThread)listsByName.get(currentEntry.getType());
                    if(crawlerthread1.isAlive())
                    {
                        crawlerthread1.resume();
                        updateList("List_C", currentEntry.getType(), s2);
                    }
                } else
                if(currentEntry.getGroup().equals("GO"))
                {
                    if(status.equals("END"))
                        return;
                    CrawlerThread crawlerthread2 = (CrawlerThread)listsByName.get(currentEntry.getType());
                    if(crawlerthread2.isAlive())
                    {
                        crawlerthread2.resume();
                        updateList("List_C", currentEntry.getType(), s2);
                        System.out.println("GO() -- List_C");
                    }
                } else
                {
                    // Any other group is answered like a stop, but the thread itself is left
                    // running.
                    printEventStop();
                    printEnd();
                    flushOutput();
                    resetSession();
                }
            }
        } else
        {
            printResult("1 Syntax Error");
            return;
        }
    }

    public static int listCount = 0;
    public static TaggedRecord currentEntry = null;
    private int listSize;

}
