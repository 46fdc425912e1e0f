package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * 읽기전용인 관리자 Command핸들러
 */
public class ReadOnlyAdminHandler extends CrawlerHandler
        implements ErrorCodes
{

    /**
     * Create a new ReadOnlyAdminHandler with the stats command.
     */
    public ReadOnlyAdminHandler(PrintStream output)
    {
        super(output);

        // add the commands to the handler-table
        handlers = new Hashtable();
        handlers.put("GET", new StatsCommand(output));
    }

    public ReadOnlyAdminHandler(PrintStream output, int events)
    {
        super(output);
    }
}
