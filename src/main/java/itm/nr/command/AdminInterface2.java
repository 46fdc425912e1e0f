/*
 * Reads one protocol line at a time, parses it into a Request and dispatches it by its first
 * argument to a handler in the shared CommandRegistry, which the constructor fills. Replies go to
 * the shared output stream as the protocol name followed by a numeric status and text. A line that
 * names a remote server is forwarded there over a ProxyConnection, which is kept and reused for
 * later lines while it stays alive and the host and port stay the same.
 */
package itm.nr.command;

import search.util.AppSettings;
import search.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class AdminInterface2 implements CommandSink {
	protected PrintStream out;

	protected ProxyConnection proxy;

	private String proxyServer;

	private int proxyPort;

	protected CommandRegistry registry;

	/**
	 * Loading etc/Server.cfg must succeed before any handler is built; on failure the error is
	 * logged and printed and the process exits with status 1.
	 */
	public AdminInterface2(PrintStream out) {
		this.out = out;
		String serverConfig = "etc" + File.separator + "Server.cfg";
		try {
			AppSettings.load(serverConfig);
		} catch (IOException ie) {
			logException(ie, serverConfig);
			Log.toScreen(ie.toString());
			System.exit(1);
		}
		registry = CommandRegistry.getInstance();
		registry.put("ALT_SERVER", new CommandDispatcher(this.out));
		registry.put("DATABASE", new NrCommands(this.out));
		registry.put("FILE", new NrcpFile(this.out));
		registry.put("FORMAT", new ContentsCommands(this.out));
		registry.put("FIELDS", new NrIndexCommandHandler(this.out));
		registry.put("INVERT", new StatusCommandTable(this.out));
		registry.put("SEARCH", new ToggleCommandSet(this.out));
		registry.put("SERVER_PROP", new ConfigCommand(this.out));
		registry.put("SCHEDULE", new ItemCommandTable(this.out));
		registry.put("STAT", new ReadConfigCommand(this.out));
		registry.put("STOP_TERM", new StopWordCommandTable(this.out));
		registry.put("URL", new UrlFileCommand(this.out));
		registry.put("USERFIELDS", new FormatTemplateCommands(this.out));
		registry.put("INVERT_CRAWLER", new CrawlerProtocol(this.out));
		registry.put("CRAWLER_GET", new CrawlerCommands(this.out));
		registry.put("CRAWLER_URL_STOPTERM", new CrawlerCommandSet(this.out));
		registry.put("ADMIN", new AdminCommands(this.out));
		registry.put("HELP", new HelpCommands(this.out));
	}

	private void logException(Exception e, String msg) {
		Log.log("AdminInterface", e, msg);
	}

	protected void log(String msg, int priority) {
		Log.log("AdminInterface", msg, priority);
	}

	/**
	 * Validity, the isAllowed check and the handler lookup all run before relaying, so an unknown
	 * first argument gets 2 Not supported even when a remote server is named. State-changing lines
	 * are logged at priority 0 whether they are then handled locally or relayed.
	 */
	public void processLine(String line) throws IOException {
		Request request = new Request(line);
		if (!request.isValid()) {
			out.println(String.valueOf(Request.getProtocolName()) + " " + "1 Syntax Error");
			return;
		}
		String cmd = request.getFirstArg();
		if (!isAllowed(request, cmd))
			return;
		CommandHandler handler = registry.lookup(cmd, out);
		if (handler == null) {
			out.println(String.valueOf(Request.getProtocolName()) + " " + "2 Not supported");
			return;
		}
		if (handler.isStateChanging(request))
			log(line, 0);
		if (request.getServerName().length() > 0) {
			log("Act as proxy for " + request.getServerName() + ":"
					+ request.getServerPort(), 2);
			try {
				relay(request.getServerName(), request.getServerPort(),
						request.stripServerPrefix());
			} catch (IOException e) {
				out.println(String.valueOf(Request.getProtocolName()) + " " + "41 Unable to establish connection to remote server");
				logException(e, "Unable to relay request");
			}
			return;
		}
		handler.handle(request);
	}

	/**
	 * Opens a new connection when none exists, the old one is dead, or host or port differ; in the
	 * last two cases the old connection is first closed with a zero close delay.
	 */
	private void relay(String server, int port, String line)
			throws IOException {
		if (proxy == null) {
			proxy = new ProxyConnection(server, port, out);
		} else if (!proxy.isAlive() || !server.equals(proxyServer)
				|| port != proxyPort) {
			proxy.setCloseDelay(0);
			proxy.closeConnection();
			proxy = new ProxyConnection(server, port, out);
		}
		proxyServer = server;
		proxyPort = port;
		proxy.sendLine(line);
	}

	/**
	 * Returns true for every request in this class, so no line is refused here.
	 */
	protected boolean isAllowed(Request request, String command) {
		return true;
	}
}
