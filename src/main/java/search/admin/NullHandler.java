package search.admin;

import java.io.PrintStream;

/**
 * A handler that takes no effect.
 */
class NullHandler extends CrawlerCommandTable implements CommandHandler {
	public NullHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(NrcpRequest request) {}
}
