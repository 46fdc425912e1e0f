/*
 * Background thread that starts itself from the constructor and writes every result page through
 * the writer. It logs failures instead of propagating them.
 */
package app.search;

import search.util.Log;
import search.util.TokenTypes;

public class FormatPagesThread extends Thread {
	private ResultPageWriter writer;

	public FormatPagesThread( ResultPageWriter writer) {
		this.writer = writer;
		setPriority(TokenTypes.highBeta);
		start();
	}

	public void run() {
		try {
			writer.writeAllPages(false);
		} catch ( Exception ex ) {
			Log.log( this.getClass().getName(), ex, "Unable to format multiple pages");
		}
	}
}
