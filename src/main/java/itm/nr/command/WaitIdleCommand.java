/*
 * Waits until the shared crawler state reads IDLE before replying. If the state is already IDLE,
 * it first sets the pause flag and spins until another thread clears it. It then marks the crawler
 * as not running. After the wait it replies OK. If the NR side is running, it requests a stop,
 * sends the next-end marker and resets pagesDone; otherwise it sends the next-next marker. End
 * follows in both cases.
 */
package itm.nr.command;

import java.io.PrintStream;

class WaitIdleCommand extends CrawlerProtocol implements CommandHandler2 {
    public WaitIdleCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        int state = CommandHandler.crawlerState.getSetByWhich();
        if (state == CrawlerStatus.IDLE) {
            CrawlerStatus.paused = true;

            // Busy-wait until the pause flag is cleared
            do {
            } while(CrawlerStatus.paused);

            // Runs only after the pause flag has been cleared elsewhere.
            CommandHandler.crawlerState.setCrawlerRunning(false, CrawlerStatus.NO_STATE);
        }

        int currentState;
        // Also spins without sleeping or a timeout, so the handler blocks for as long as the state
        // differs from IDLE.
        do {
            currentState = CommandHandler.crawlerState.getSetByWhich();
        } while(currentState != CrawlerStatus.IDLE);

        this.printError("0 OK");
        if (CommandHandler.crawlerState.getNrRunning()) {
            CommandHandler.crawlerState.setCrawlerStop(true);
            this.sendNextEnd();
            // The page counter restarts at zero after a stop request.
            CommandHandler.pagesDone = 0;
        } else {
            this.sendNextNext();
        }

        this.sendEnd();
    }
}
