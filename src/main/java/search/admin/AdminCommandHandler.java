package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/** 
 * AdminCommandHandler -- handles all the NRCP .
 * 
 * <p>
 */ 

public class AdminCommandHandler extends CrawlerHandler implements ErrorCodes {
    protected static InversionThread inversionThread; // cmd thread instance 
    private static final String STATUS_COMMAND = "GET_STATUS";

 /**
 * Registers the GET_STATUS, START, UPDATE and STOP command handlers.
 * @param out PrintStream used for replying to commands.
 */
  public AdminCommandHandler (PrintStream out) {
    super(out);

    handlers = new Hashtable();
    handlers.put(STATUS_COMMAND, new ProgressCommand(out));
    handlers.put ("START", new StartIndexCommand(out));
    handlers.put ("UPDATE", new StartSimpleIndexCommand(out));
    handlers.put ("STOP", new StopIndexCommand(out));
  }

 /**
 * Creates the handler without registering any command handlers.
 * @param out PrintStream used for replying to commands.
 */
  public AdminCommandHandler (PrintStream out, int i) {
    super(out);
  }

   /**
   * @param request  a request instance 
   * @return The boolean for yes(true) and no(false)
   */

  public boolean accepts (NrcpRequest request) {
    return !request.getClientId().equals(STATUS_COMMAND);
  }

}
