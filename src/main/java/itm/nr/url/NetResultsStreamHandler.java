package itm.nr.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A java.net.URLStreamHandler subclass whose connections
 * are not implemented.
 *
 */
public class NetResultsStreamHandler extends URLStreamHandler {
	// create a connection
	protected URLConnection openConnection(URL url) throws IOException {
		// URLs using this handler still parse; only opening a connection fails, always with this
		// IOException.
		throw new IOException( "class URLStreamHandlerNetResults is not implemented" );
	}
}
