/*
 * Command table for crawler stop-term settings. The one-argument constructor maps three command
 * names to handlers that write to the same stream, while the two-argument one only passes the
 * stream up. pause sleeps for the given milliseconds and returns early, without notice, if
 * interrupted.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

public class CrawlerCommandSet extends CommandHandler {

    public CrawlerCommandSet (PrintStream ps) {
        super (ps);
        handlers = new Hashtable ();

        handlers.put ("Crawler_Url_StopTerm_Type", 
                      new CheckListFilesCommand(ps));

        handlers.put ("Crawler_Url_StopTerm_List", 
                      new AddStopTermsCommand (ps)
                      );

        handlers.put("Crawler_Url_StopTerm_Selected", 
                     new ReadFileCommand(ps)
                     );

    }

    public CrawlerCommandSet (PrintStream ps, 
            int monitor)
    {
        super (ps);
    }

    public void pause (int ms) {
        try {
            Thread.sleep (ms);
        } catch (InterruptedException ex) {
        }
    }
}
