/*
 * Controls a list crawl from pipe-separated event fields. handle parses the label, key, command,
 * log name and process id, plus start URL, job id, maximum and release mode for START. It then
 * validates the alias and URL arguments, records the session and finds or creates the UrlEntry.
 * Last it starts, stops, suspends or resumes the ListCrawler registered under the entry's path.
 * Crawl limit, log, pid and status are static fields of CommandHandler, and the maps are in
 * NrcpFile, so every instance shares them.
 */
package itm.nr.command;

import itm.nr.url.ResultFileLocator;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class ThreadEventCommand extends NrcpFile implements CommandHandler2 {
	public static int instanceCount = 0;

	/**
	 * Static, so the entry last handled by any instance is visible to all of them.
	 */
	public static UrlEntry currentEntry = null;

	private int jobId;

	/**
	 * Each constructor overwrites the shared crawl limit: -1 here, otherwise the parsed limit
	 * string, whose NumberFormatException reaches the caller.
	 */
	public ThreadEventCommand(final PrintStream output) {
		super(output, 0);
		CommandHandler.crawlLimit = -1;
		jobId = -1;
	}

	public ThreadEventCommand(final PrintStream output, String limit) {
		super(output, 0);
		CommandHandler.crawlLimit = Integer.parseInt(limit);
		jobId = -1;
	}

	public ThreadEventCommand(final PrintStream output, String limit, String id) {
		super(output, 0);
		CommandHandler.crawlLimit = Integer.parseInt(limit);
		jobId = Integer.parseInt(id);
	}

	public int getJobId() {
		return this.jobId;
	}

	public void handle(final Request request) {
		this.request = request;
		String dbLabel = null, dbKey = null, cmd = null;
		int pid = 0;
		Vector logVector = new Vector();
		String logName = null;
		String startUrl = null, maxUrl = null, releaseMode = null;

		logVector = splitPipeFields(this.request.getSecondArg());
		if (logVector.size() > 4 && (!"START".equals(logVector.elementAt(2)) || logVector.size() > 8)) {
			dbLabel = (String) logVector.elementAt(0);
			dbKey = (String) logVector.elementAt(1);
			cmd = (String) logVector.elementAt(2);
			logName = (String) logVector.elementAt(3);
			pid = Integer.parseInt((String) logVector.elementAt(4));
			if (cmd.equals("START")) {
				startUrl = (String) logVector.elementAt(5);
				jobId = Integer.parseInt((String) logVector.elementAt(6));
				maxUrl = (String) logVector.elementAt(7);
				releaseMode = (String) logVector.elementAt(8);
			}
			CommandHandler.crawlerLogFile = logName;
			CommandHandler.crawlerPid = pid;
		} else {
			printError("1 Syntax Error");
			return;
		}

		Vector args = this.request.getArguments();
		String alias = null;
		String path = null;
		try {
			alias = (String) args.elementAt(0);
			path = ResultFileLocator
					.toUrl((String) args.elementAt(1));
			// The URL object is built only so that a malformed path is rejected.
			URL url = new URL(path);
		} catch (ArrayIndexOutOfBoundsException ex) {
			printError("1 Syntax Error");
			return;
		} catch (MalformedURLException ex) {
			printError("1 Syntax Error");
			return;
		}

		startSession(dbLabel, dbKey, cmd, alias, path);
		
		// An existing entry is looked up by dbKey and gets its alias set from cmd via setMapAlias;
		// a new entry is stored under its path.
		if (!NrcpFile.mapHandlers.containsKey(dbKey)) {
			currentEntry = new UrlEntry(dbLabel, dbKey, cmd, alias, path);
			NrcpFile.mapHandlers.put(currentEntry.getPath(), currentEntry);
		} else {
			currentEntry = (UrlEntry) NrcpFile.mapHandlers.get(dbKey);
			this.setMapAlias(currentEntry.getPath(), cmd);
		}
		printError("0 OK");
		Thread thread = null;
		// START always creates, registers and starts a new crawler under the entry's path; every
		// other alias acts on the registered one.
		if (currentEntry.getAlias().equals("START")) {
			thread = new ListCrawler(this, null);
			NrcpFile.listCHandlers.put(currentEntry.getPath(), thread);
			thread.start();
		} else {
			thread = (ListCrawler) NrcpFile.listCHandlers.get(currentEntry
					.getPath());
			if (null == thread) {
				// When the crawler status is END, the request ends after the OK with no event
				// reply.
				if (CommandHandler.crawlerStatus.equals("END")) {
					return;
				}
				sendEventStop();
				sendEnd();
				flushOutput();
				resetSession();
			} else if (currentEntry.getAlias().equals("STOP")) {
				thread.stop();
				sendEventStop();
				sendEnd();
				flushOutput();
				resetSession();
				this.removeListCHandler(currentEntry.getPath());
				this.removeMapHandler(currentEntry.getPath());
				System.out.println("End of replyEventStop() -- List_C");
			} else if (currentEntry.getAlias().equals("SUSPEND")) {
				if (CommandHandler.crawlerStatus.equals("END")) {
					return;
				}
				if (thread.isAlive()) {
					thread.suspend();
					updateListC("List_C", currentEntry.getPath(), cmd);
					sendEventSuspend();
					flushOutput();
					System.out.println("End of replyEventSuspend() -- List_C");
				}
			} else if (currentEntry.getAlias().equals("RESUME")) {
				if (CommandHandler.crawlerStatus.equals("END")) {
					return;
				}
				thread = (ListCrawler) NrcpFile.listCHandlers
						.get(currentEntry.getPath());
				if (thread.isAlive()) {
					thread.resume();
					updateListC("List_C", currentEntry.getPath(), cmd);
				}

			} else if (currentEntry.getAlias().equals("GO")) {
				if (CommandHandler.crawlerStatus.equals("END")) {
					return;
				}
				thread = (ListCrawler) NrcpFile.listCHandlers
						.get(currentEntry.getPath());
				if (thread.isAlive()) {
					thread.resume();
					updateListC("List_C", currentEntry.getPath(), cmd);
					System.out.println("GO() -- List_C");
				}
			} else {
				sendEventStop();
				sendEnd();
				flushOutput();
				resetSession();
			}
		}
	}
}
