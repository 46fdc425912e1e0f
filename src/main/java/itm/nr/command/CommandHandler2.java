package itm.nr.command;

/** Handler for a single command request. **/
public interface CommandHandler2 {
    /**
     * Called once per request. Shown implementations store the request and reply through
     * printError, followed by any listing lines.
     */
    public void handle(Request request);
}
