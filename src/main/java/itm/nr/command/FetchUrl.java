package itm.nr.command;

import app.doc.HttpSource;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Command to cause the server to fetch a Web page.
 */
class FetchUrl extends NrcpFile implements CommandHandler2 {
	/** initialize */
	public FetchUrl(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		// Get the arguments

		Vector args = this.request.getArguments();

		URL url = null;

		try {
			url = new URL((String) (args.elementAt(0)));
		}

		catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		catch (MalformedURLException e) {
			printError("1 Syntax Error");
			return;
		}

		// Requires http

		if (!(url.getProtocol().toLowerCase().equals("http"))) {
			printError(ErrorCodes2.UNSUPPORTED_PROTOCOL);
			return;
		}

		// Fetch the URL

		HttpSource http = new HttpSource();

		try {
			http.fetch(url);
		}

		catch (Exception e) {
			// The source is closed on both the failure and success paths. The error reply appends
			// the exception text after code 8.
			http.close();

			printError(ErrorCodes2.INVALID_URL + " " + e.toString());
			return;
		}

		// The fetched content is not returned; the reply is only a status line.
		http.close();

		// return the results

		printError("0 OK");
	}
}
