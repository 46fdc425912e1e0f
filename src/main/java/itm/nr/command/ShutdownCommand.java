package itm.nr.command;

import java.io.PrintStream;

/**
 * Sends the listen response to the client
 */
class ShutdownCommand extends CrawlerProtocol implements CommandHandler2 {

    /**
     * Constructor
     */
    public ShutdownCommand(PrintStream logStream) {
        super(logStream, 0);
    }


    /**
     * Handle this command
     * <p>
     *
     * @param request the parsed request information
     */
    public void handle(Request request) {
        //Save the request
        this.request = request;

        // OK - everything looks good, send response of "0 OK" to client
        printError("0 OK");

        // "0 OK" goes out first, and any exception from sendListenResponse is ignored, so the
        // client always gets OK and the end marker.
        try {
            sendListenResponse();
        } catch (Exception exception) {
            // failures are ignored
        }
        sendEnd();
        return;
    }
}
