/*
 * Accepts any request and writes nothing back, not even a status or end line.
 */
package itm.nr.command;

import java.io.PrintStream;

class NoOpCommand extends CrawlerCommands implements CommandHandler2 {
    public NoOpCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
    }
}
