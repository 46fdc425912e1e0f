/*
 * Runs the admin protocol for one output stream. The constructor loads server settings and fills
 * the shared handler registry with one handler per request id. Each process call then parses a
 * line, finds its handler, and either handles the request locally or forwards it to another
 * server. The forwarding connection is kept between calls and replaced once it is no longer alive.
 */
package search.admin;

import search.util.Log;
import search.util.Settings;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The runtime administrative interface.
 */
public class AdminInterface implements ErrorCodes {
	protected PrintStream out_;
	/**
	 * Created on the first relay and kept across process calls while it stays alive.
	 */
	protected ProxyConnection proxy_;
	protected HandlerRegistry handlerTable_;
	/**
	 * Settings load before any handler is built. If etc/Server.cfg, resolved against the working
	 * directory, cannot be read, the error is logged and the JVM exits with status 1.
	 */
	public AdminInterface(PrintStream out) {
		out_ = out;

		// Load the server settings, then register the command handlers
		String fileName = new StringBuffer("etc")
			.append(File.separator).append("Server.cfg")
			.toString();
		try {
			Settings.load(fileName);
		}
		catch(IOException e) {
			logError(e, fileName);
			Log.toScreen(e.toString());
			System.exit(1);
		}

		handlerTable_ = HandlerRegistry.getInstance();
		handlerTable_.put("ALT_SERVER", new CatalogAdminHandler(out_));
		handlerTable_.put("DATABASE", new IndexCommandTable(out_));
		handlerTable_.put("FILE", new FileMapCommand(out_));
		handlerTable_.put("FORMAT", new ContentsWriter(out_));
		handlerTable_.put("FIELDS", new ConfigCommandHandler(out_));
		handlerTable_.put("INVERT", new AdminCommandHandler(out_));
		handlerTable_.put("SEARCH", new SwitchCommand(out_));
		handlerTable_.put("SERVER_PROP", new PropertyCommandSet(out_));
		handlerTable_.put("SCHEDULE", new ScheduleCommandTable(out_));
		handlerTable_.put("STAT", new ReadOnlyAdminHandler(out_));
		handlerTable_.put("STOP_TERM", new StopTermHandler(out_));
		handlerTable_.put("URL", new AdminHandler(out_));
		handlerTable_.put("USERFIELDS", new EntryStore(out_));
		handlerTable_.put("INVERT_CRAWLER", new CrawlerAdminHandler(out_));
		handlerTable_.put("CRAWLER_GET", new CrawlerCommandTable(out_));
		handlerTable_.put("CRAWLER_URL_STOPTERM", new StopTermAdminHandler(out_));
	}

	private void logError(Exception e, String msg) {
		Log.log("AdminInterface", e, msg);
	}

	protected void log(String s, int level) {
		Log.log("AdminInterface", s, level);
	}

	public void process(String line) throws IOException {
		NrcpRequest request = new NrcpRequest(line);

		if (!request.isValid()) {
			out_.println(NrcpRequest.getProtocolVersion() + " " + "1 Syntax Error");
		}
		else {
			String requestId = request.getRequestId();
			// This class accepts every request here; a subclass override that returns false makes
			// process return without writing a reply.
			if (!supportLogin(request, requestId))
				return;
			CrawlerHandler handler = handlerTable_.getHandler(requestId, out_);
			if (handler == null) {
				out_.println(NrcpRequest.getProtocolVersion() + " " + "2 Not supported");
			}
			else {
				// accepts only controls whether the line is logged; the request is relayed or
				// handled either way.
				if (handler.accepts(request)) {
					log(line, 0);
				}

				// A relay IOException sends code 41 to the client and is logged, not rethrown.
				if (request.getServerName().length() > 0) {
					log("Act as proxy for " + request.getServerName() + ":" + request.getServerPort(), 2);
					try {
						relay(request.getServerName(), request.getServerPort(), request.getNormalizedLine());
					}
					catch (IOException e) {
						out_.println(NrcpRequest.getProtocolVersion() + " " + PROXY_CONNECTION_FAILED);
						logError(e, "Unable to relay request");
					}
				}
				else {
					handler.handle(request);
				}
			}
		}
	}

	/**
	 * Opens a ProxyConnection to host on port alt when none exists or the last one is no longer
	 * alive, then sends the line over it.
	 */
	private void relay(String host, int alt, String query) throws IOException {
		if (proxy_ == null) {
			proxy_ = new ProxyConnection(host, alt, out_);
		}
		else {
			if (!proxy_.isAlive()) {
				proxy_ = new ProxyConnection(host, alt, out_);
			}
		}

		proxy_.sendLine(query);
	}

	protected boolean supportLogin(NrcpRequest request, String requestId) {
		return true;
	}
}
