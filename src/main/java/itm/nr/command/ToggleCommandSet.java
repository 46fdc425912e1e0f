/*
 * Command table for search toggling. The one-argument constructor binds DISABLE, ENABLE and
 * IS_ENABLED to handlers sharing the given stream; the two-argument one registers none.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

public class ToggleCommandSet extends CommandHandler
        implements ErrorCodes2 {

    public ToggleCommandSet (PrintStream ps) {
        super (ps);
        handlers = new Hashtable ();

        handlers.put ("DISABLE",
                      new DisableSearchHandler (ps));

        handlers.put ("ENABLE",
                      new CaseSensitiveCommand (ps));

        handlers.put ("IS_ENABLED",
                      new SearchStatusHandler (ps));
    }

    public ToggleCommandSet (PrintStream ps, int monitor)
    {
        super (ps);
    }
}
