/*
 * Runs each group of admin commands in its own child JVM. A JUnit test copies etc/ and HTML/ from
 * the current folder into a fresh temporary folder, starts this class's main there with the case
 * name, and fails unless the child exits with 0 within three minutes. In the child, main finds the
 * static case method of that name by reflection and runs it. The cases send request lines
 * in-process and compare the reply reason and data lines. The run, main, ask and get helpers are
 * package-visible, so other test classes reuse them by passing their own class as owner.
 */
package itm.nr.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.search.SearchState;
import itm.nr.nradmin.LocalClient;
import itm.nr.nradmin.NetworkResult;
import itm.nr.nradmin.VectorReceiver;

/**
 * The admin commands, sent in-process through LocalClient as the admin GUI sends them. Their paths
 * (etc/, database/, HTML/) are relative to the working folder, so each case runs in a child JVM in
 * a fresh folder holding a copy of etc/ and HTML/.
 */
public class AdminInterface2Test {

	/**
	 * Each test gets a new root; run makes one subfolder of it per child, and JUnit deletes the
	 * root after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void databaseCatalog() throws Exception {
		run(folder, "databases");
	}

	@Test
	public void fileListsAndMaps() throws Exception {
		run(folder, "files");
	}

	@Test
	public void stopTermsAndFields() throws Exception {
		run(folder, "fields");
	}

	@Test
	public void formatTemplates() throws Exception {
		run(folder, "formats");
	}

	@Test
	public void alternateServers() throws Exception {
		run(folder, "alt");
	}

	@Test
	public void serviceControl() throws Exception {
		run(folder, "service");
	}

	@Test
	public void scheduleCommands() throws Exception {
		run(folder, "schedule");
	}

	@Test
	public void adminCommands() throws Exception {
		run(folder, "admin");
	}

	/** The build is waited on, not the limit checks that follow it. */
	@Test
	public void invertStartThenUpdate() throws Exception {
		// The folder that start built and indexed is returned, so update runs in a second child
		// against the same database/ and docs/.
		File dir = run(folder, "start");
		run(dir, AdminInterface2Test.class, "update");
	}

	@Test
	public void errorPaths() throws Exception {
		run(folder, "errors");
	}

	static File run(TemporaryFolder folder, String job) throws Exception {
		return run(folder, AdminInterface2Test.class, job);
	}

	/**
	 * Copies only the top level of etc/ and HTML/ from the folder the runner started in.
	 * Files.copy turns a subfolder into an empty folder, without its contents. listFiles returns
	 * null, and the loop then throws, if either source folder is missing.
	 */
	static File run(TemporaryFolder folder, Class owner, String job) throws Exception {
		File dir = folder.newFolder();
		for (String d : new String[] {"etc", "HTML"}) {
			new File(dir, d).mkdir();
			for (File f : new File(d).listFiles())
				Files.copy(f.toPath(), new File(dir, d + "/" + f.getName()).toPath());
		}
		run(dir, owner, job);
		return dir;
	}

	/**
	 * Starts the same Java installation with the same class path in dir. Standard output and error
	 * are merged into job.out inside dir.
	 */
	static void run(File dir, Class owner, String job) throws Exception {
		File out = new File(dir, job + ".out");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), owner.getName(), job)
				.directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		// a case that never ends (a crawl, a build) is a failure too
		if (!p.waitFor(3, TimeUnit.MINUTES))
			p.destroyForcibly();
		// The child's whole output is the failure message, so a failing case shows its stack
		// trace. A forcibly killed child leaves a non-zero exit code and fails the same way.
		assertEquals(new String(Files.readAllBytes(out.toPath())), 0, p.waitFor());
	}

	/** Runs the case named by the argument, in the working folder. */
	public static void main(String[] args) throws Exception {
		// Entry point of the child JVM: args[0] is the case name that run passed.
		main(AdminInterface2Test.class, args[0]);
	}

	/**
	 * The case must be a static method with no parameters, declared on owner; getDeclaredMethod
	 * also finds package-private ones. A failed assertion arrives wrapped in
	 * InvocationTargetException, so its cause is printed to the output file, and exit code 1 fails
	 * the parent.
	 */
	static void main(Class owner, String job) throws Exception {
		try {
			owner.getDeclaredMethod(job).invoke(null);
		} catch (java.lang.reflect.InvocationTargetException e) {
			e.getCause().printStackTrace();
			System.exit(1);
		}
		// Exits at once, even if threads the case started are still running.
		System.exit(0);
	}

	/** The reason of the reply to a request answered by a status line alone. */
	static String ask(String request) {
		// Each request uses a new LocalClient, so any state that spans requests, such as a map
		// opened by NEW_MAP and then filled by SET_MAP, lives outside the client. Without a
		// receiver, only the reason of the status line is returned.
		return new LocalClient().interaction(null, 0, request, null, null, false, false).getReason();
	}

	/** The reason of the reply, then its data lines up to END, one a line. */
	static String get(String request) {
		// getLineAt returns null past the last data line, which ends the loop. Example: a reason
		// of OK and one line DATABASE 1 give "OK", a newline, then "DATABASE 1".
		VectorReceiver lines = new VectorReceiver();
		NetworkResult result = new LocalClient().interaction(null, 0, request, null, lines, false, false);
		String reply = result.getReason();
		for (int i = 0; lines.getLineAt(i) != null; i++)
			reply += "\n" + lines.getLineAt(i);
		return reply;
	}

	/**
	 * Overwrites the file, relative to the working folder, with text plus the platform line
	 * separator.
	 */
	static void write(String name, String text) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(name));
		out.println(text);
		out.close();
	}

	static void databases() throws Exception {
		assertEquals("OK", ask("DATABASE CREATE \"My Docs\""));
		assertEquals("NRindex already exists", ask("DATABASE CREATE \"My Docs\""));
		assertEquals("OK", ask("DATABASE CLONE \"My Docs\" \"Copy\""));
		String catalog = get("DATABASE GET_CATALOG");
		// indexOf greater than zero requires each entry to come after the status line, in either
		// order.
		assertTrue(catalog, catalog.indexOf("\nDATABASE \"Copy\"") > 0 && catalog.indexOf("\nDATABASE \"My Docs\"") > 0);
		// A clone that was never built reports state 1; after a build, start expects state 4.
		assertEquals("OK\nDATABASE 1", get("DATABASE GET_STATE \"Copy\""));
		assertEquals("OK", ask("DATABASE SET_COMMENT \"Copy\" \"old letters\""));
		assertEquals("OK\nDATABASE \"old letters\"", get("DATABASE GET_COMMENT \"Copy\""));
		// a clone reads the comment back from the file
		assertEquals("OK", ask("DATABASE SET_COMMENT \"My Docs\" \"C:\\old caf\u00e9\""));
		assertEquals("OK", ask("DATABASE CLONE \"My Docs\" \"Copy 2\""));
		// The backslash and the accented letter must survive the write to the comment file and the
		// read back by the clone.
		assertEquals("OK\nDATABASE \"C:\\old caf\u00e9\"", get("DATABASE GET_COMMENT \"Copy 2\""));
		assertEquals("OK", ask("DATABASE DELETE \"Copy 2\""));
		assertEquals("OK", ask("DATABASE SET_TUNING \"Copy\" 2 6 100 900"));
		assertEquals("OK\nDATABASE 2 6 100 900", get("DATABASE GET_TUNING \"Copy\""));
		// An index that was never built cannot be activated, so GET_ACTIVE and GET_INVERTING
		// return no data lines.
		assertEquals("NRindex is incomplete", ask("DATABASE ACTIVATE \"Copy\""));
		assertEquals("OK", get("DATABASE GET_ACTIVE"));
		assertEquals("OK", get("DATABASE GET_INVERTING"));
		assertEquals("OK", ask("DATABASE DELETE \"Copy\""));
		// DELETE removes the index's folder under database/ in the working folder.
		assertTrue(!new File("database/Copy").exists());
		assertEquals("OK\nDATABASE \"My Docs\"", get("DATABASE GET_CATALOG"));
	}

	static void files() throws Exception {
		File docs = new File("docs");
		new File(docs, "sub").mkdirs();
		write("docs/a.html", "<html><title>A</title>apples</html>");
		write("docs/sub/b.txt", "pears");
		write("docs/c.xyz", "not indexed");
		// This file: prefix ends in a slash and is shared by SET_MAP, GET_MAP, LIST and the URL
		// line below.
		String url = "file:" + docs.getAbsolutePath() + "/";
		ask("DATABASE CREATE Docs");
		assertEquals("OK", ask("FILE NEW_MAP Docs"));
		assertEquals("OK", ask("FILE SET_MAP " + url + " " + docs.getAbsolutePath()));
		// A folder that does not exist is refused; GET_MAP shows that the valid mapping set before
		// is what SAVE_MAP stored.
		assertEquals("Invalid directory", ask("FILE SET_MAP " + url + " " + docs.getAbsolutePath() + "/none"));
		assertEquals("OK", ask("FILE SAVE_MAP"));
		assertEquals("OK\nFILE " + url + " " + docs.getAbsolutePath(), get("FILE GET_MAP Docs"));
		String list = get("FILE LIST Docs " + url);
		// LIST marks a file with F and a subfolder with T, each after the status line.
		assertTrue(list, list.indexOf("FILE F a.html FILE ") > 0 && list.indexOf("FILE T sub FILE ") > 0);
		File a = new File(docs, "a.html");
		// The expected line carries the file's length in bytes, which includes the separator that
		// write added, and its modification day as yyyy/MM/dd in the default time zone.
		String day = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(a.lastModified()));
		assertTrue(list, list.indexOf("FILE F a.html FILE " + a.length() + " " + day) > 0);
		assertTrue(get("FILE GET_DEFAULT_EXT").indexOf("FILE .html \"HTML\"") > 0);
		assertTrue(get("FILE GET_PARSERS").indexOf("FILE \"Text\"") > 0);
		assertEquals("OK", ask("FILE NEW_EXT Docs"));
		// SET_EXT checks the parser name against the known parsers and refuses one it does not
		// know.
		assertEquals("Invalid parser", ask("FILE SET_EXT .xyz \"Nothing\""));
		assertEquals("OK", ask("FILE SET_EXT .txt \"Text\""));
		assertEquals("OK", ask("FILE SET_EXT .html \"HTML\""));
		assertEquals("OK", ask("FILE SAVE_EXT"));
		assertTrue(get("FILE GET_EXT Docs").startsWith("OK\nFILE ."));
		assertEquals("OK", ask("URL NEW Docs"));
		// The single-letter fields are checked: Z in place of A is a syntax error.
		assertEquals("OK", ask("URL SET T " + url + " A P F null"));
		assertEquals("Syntax Error", ask("URL SET T " + url + " Z P F null"));
		assertEquals("OK", ask("URL SAVE"));
		assertEquals("OK\nURL T " + url + " A P F null", get("URL GET Docs"));

		// An http URL is fetched: a local listener answers it.
		final ServerSocket web = new ServerSocket(0);
		// Answers one connection with a minimal HTTP/1.0 reply and ignores errors. VALIDATE passes
		// when the URL can be fetched from it.
		new Thread() {
			public void run() {
				try {
					Socket s = web.accept();
					s.getInputStream().read(new byte[1000]);
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nhello".getBytes());
					s.close();
				} catch (Exception e) { }
			}
		}.start();
		assertEquals("OK", ask("FILE VALIDATE http://127.0.0.1:" + web.getLocalPort() + "/a.html"));
		// An ftp URL gets a reason of its own, not a connection error.
		assertEquals("Unsupported internet protocol", ask("FILE VALIDATE ftp://127.0.0.1/a"));
	}

	static void fields() throws Exception {
		ask("DATABASE CREATE Docs");
		assertTrue(get("STOP_TERM GET_DEFAULT").startsWith("OK\nSTOP_TERM \""));
		assertEquals("OK", ask("STOP_TERM NEW Docs"));
		// Quoted terms are accepted: the quoted term with spaces reads back as and, so the spaces
		// are trimmed.
		assertEquals("OK", ask("STOP_TERM SET the \" and \""));
		assertEquals("OK", ask("STOP_TERM SAVE"));
		assertEquals("OK\nSTOP_TERM \"the\"\nSTOP_TERM \"and\"", get("STOP_TERM GET Docs"));
		assertEquals("OK", ask("FIELDS NEW Docs"));
		assertEquals("OK", ask("FIELDS SET author"));
		// The T given to SAVE is what GET_STATE returns afterwards.
		assertEquals("OK", ask("FIELDS SAVE T"));
		// Field names read back in upper case: author was stored as AUTHOR.
		assertTrue(get("FIELDS GET Docs").indexOf("FIELDS \"AUTHOR\"") > 0);
		assertEquals("OK\nFIELDS T", get("FIELDS GET_STATE Docs"));
		assertEquals("OK", ask("USERFIELDS NEW Docs admin"));
		// The last number is range-checked: 4 is refused and 1 is accepted.
		assertEquals("Syntax Error", ask("USERFIELDS SET au Author 4"));
		assertEquals("OK", ask("USERFIELDS SET au Author 1"));
		assertEquals("OK", ask("USERFIELDS SAVE"));
		assertEquals("OK\nUSERFIELDS au Author 1", get("USERFIELDS GET Docs admin"));
	}

	static void formats() throws Exception {
		ask("DATABASE CREATE Docs");
		assertTrue(get("FORMAT GET_CATALOG").indexOf("FORMAT simple.html") > 0);
		assertTrue(get("FORMAT GET_TAGS").indexOf("FORMAT \"<!NR_TITLE>\"") > 0);
		assertEquals("OK", ask("FORMAT NEW_CONTENTS mine.html"));
		// The rest of the line, tags included, becomes the template's single line.
		assertEquals("OK", ask("FORMAT SET_CONTENTS <p><!NR_TITLE></p>"));
		assertEquals("OK", ask("FORMAT SAVE_CONTENTS"));
		assertEquals("OK\nFORMAT <p><!NR_TITLE></p>", get("FORMAT GET_CONTENTS mine.html"));
		assertEquals("OK", ask("FORMAT SET Docs CUSTOM mine.html"));
		assertTrue(get("FORMAT GET Docs").indexOf("FORMAT CUSTOM \"mine.html\"") > 0);
		assertEquals("Format template does not exist", ask("FORMAT SET Docs CUSTOM none.html"));
		// Saving no lines deletes a template, except a default one or one in use.
		ask("FORMAT NEW_CONTENTS simple.html");
		assertEquals("Cannot delete default template", ask("FORMAT SAVE_CONTENTS"));
		ask("FORMAT NEW_CONTENTS mine.html");
		assertEquals("Unable to delete referenced format template", ask("FORMAT SAVE_CONTENTS"));
		// A name with a relative path out of the templates folder gets the same reply as a missing
		// template.
		assertEquals("No such format template", get("FORMAT GET_CONTENTS ../etc/Password"));
	}

	/** GET_ALL is relayed to the enabled alternate servers, without a login, and merged. */
	static void alt() throws Exception {
		ask("DATABASE CREATE Docs");
		// The fake peer answers one connection with one server line and END, then holds the socket
		// for half a second before closing it.
		final ServerSocket peer = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = peer.accept();
					s.getInputStream().read(new byte[1000]);
					s.getOutputStream().write("ALT_SERVER 127.0.0.9 7100 7101 5 10 T\nEND\n".getBytes());
					Thread.sleep(500);
					s.close();
				} catch (Exception e) { }
			}
		}.start();
		// The catalog line for the peer; GET_ALL must return it together with the line that the
		// peer sent back.
		String self = "ALT_SERVER 127.0.0.1 " + peer.getLocalPort() + " 7001 5 10 T";
		assertEquals("OK", ask("ALT_SERVER SET_CATALOG 127.0.0.1 " + peer.getLocalPort() + " 7001 5 10 T"));
		assertEquals("OK\n" + self, get("ALT_SERVER GET_CATALOG"));
		assertEquals("OK", ask("ALT_SERVER SET Docs 127.0.0.1 " + peer.getLocalPort()));
		// SET accepts only a server that is already in the catalog; port 1 is not in it.
		assertEquals("Unknown alternate server", ask("ALT_SERVER SET Docs 127.0.0.1 1"));
		assertEquals("OK\n" + self, get("ALT_SERVER GET Docs"));
		String all = get("ALT_SERVER GET_ALL");
		assertTrue(all, all.indexOf(self) > 0 && all.indexOf("ALT_SERVER 127.0.0.9 7100 7101 5 10 T") > 0);
		assertEquals("OK", ask("ALT_SERVER DELETE Docs 127.0.0.1 " + peer.getLocalPort()));
		assertEquals("OK", get("ALT_SERVER GET Docs"));
		assertEquals("OK", ask("ALT_SERVER DELETE_CATALOG 127.0.0.1 " + peer.getLocalPort()));
		assertEquals("OK", get("ALT_SERVER GET_CATALOG"));
	}

	static void service() throws Exception {
		assertEquals("OK", ask("SEARCH DISABLE"));
		assertEquals("OK\nSEARCH F", get("SEARCH IS_ENABLED"));
		assertEquals("OK", ask("SEARCH ENABLE"));
		// ENABLE changes SearchState in this same JVM, because the request was handled in-process.
		assertTrue(SearchState.getInstance().isEnabled());
		// X is not a property group. G is one, and it lists each property as name, type and value.
		assertEquals("Syntax Error", get("SERVER_PROP GET X"));
		assertTrue(get("SERVER_PROP GET G").indexOf("SERVER_PROP \"Hits per page\" \"INTEGER\" \"10\"") > 0);
		assertEquals("OK", ask("SERVER_PROP SET \"Hits per page\" 25"));
		assertEquals("Unknown property", ask("SERVER_PROP SET \"No such\" 1"));
		assertEquals("OK", ask("SERVER_PROP RELOAD"));
		// Each request reads etc/Server.cfg again: the new value was saved.
		assertTrue(get("SERVER_PROP GET G").indexOf("SERVER_PROP \"Hits per page\" \"INTEGER\" \"25\"") > 0);
		assertTrue(get("STAT GET").indexOf("STAT \"Free memory\"") > 0);
		assertEquals("OK\nHELP help/P_WELCOME.html", get("HELP GET P_WELCOME"));
	}

	/** The schedule is loaded as the server start does; SET keeps the NRCP line of the request. */
	static void schedule() throws Exception {
		// A missing schedule file only means that the schedule starts empty.
		try {
			Scheduler.loadSchedule("etc/Schedule.lst");
		} catch (java.io.FileNotFoundException e) { }
		ask("DATABASE CREATE Docs");
		// Strips the 12 characters of OK, the newline and "SCHEDULE ", which leaves a time in the
		// same 14-character form as the entries, such as 20991231235900.
		String time = get("SCHEDULE GET_TIME").substring(12);
		assertEquals(14, time.length());
		// A time far in the future, so the entry stays pending for the whole case.
		String entry = "20991231235900 2 Docs NRCP/1.0 INVERT UPDATE T Docs";
		assertEquals("OK", ask("SCHEDULE SET " + entry));
		assertEquals("Specified time has passed", ask("SCHEDULE SET 20000101000000 0 Docs NRCP/1.0 STAT GET"));
		// The index name comes back quoted, and the same line, without the SCHEDULE prefix, is
		// written to etc/Schedule.lst.
		assertEquals("OK\nSCHEDULE 20991231235900 2 \"Docs\" NRCP/1.0 INVERT UPDATE T Docs", get("SCHEDULE GET"));
		assertEquals("20991231235900 2 \"Docs\" NRCP/1.0 INVERT UPDATE T Docs",
				new String(Files.readAllBytes(new File("etc/Schedule.lst").toPath())).trim());
		assertEquals("OK", ask("SCHEDULE DELETE " + entry));
		assertEquals("OK", get("SCHEDULE GET"));
		// Deleting an index cancels its scheduled messages.
		ask("SCHEDULE SET " + entry);
		ask("DATABASE DELETE Docs");
		assertEquals(0, Scheduler.getEntries().size());
		assertEquals("", new String(Files.readAllBytes(new File("etc/Schedule.lst").toPath())).trim());
	}

	static void admin() throws Exception {
		assertEquals("Access denied", ask("ADMIN LOGIN nradmin \"wrong\""));
		assertEquals("OK", ask("ADMIN LOGIN nradmin \"nradmin\""));
		assertEquals("OK\nADMIN 1.20", get("ADMIN GET_VERSION"));
		assertEquals("OK", ask("ADMIN PING"));
		assertEquals("Access denied", ask("ADMIN PASSWORD nradmin \"wrong\" \"pears\""));
		assertEquals("OK", ask("ADMIN PASSWORD nradmin \"nradmin\" \"pears\""));
		assertEquals("OK", ask("ADMIN LOGIN nradmin \"pears\""));
		// The case passes only if SHUTDOWN ends the JVM with code 0 itself; if the call returns,
		// exit code 3 fails the parent.
		ask("ADMIN SHUTDOWN");
		System.exit(3);
	}

	/** Waits until the build has left the file, the index is the default and the status says done. */
	static void waitForBuild(String file) throws Exception {
		// Polls every half second for up to 120 rounds, about a minute, then fails with the last
		// status as the message.
		for (int i = 0; i < 120; i++) {
			if (new File(file).exists() && get("DATABASE GET_ACTIVE").equals("OK\nDATABASE \"Docs\"")
					&& get("INVERT GET_STATUS").equals("OK\nINVERT PROGRESS 5 100"))
				return;
			Thread.sleep(500);
		}
		throw new AssertionError(get("INVERT GET_STATUS"));
	}

	static void start() throws Exception {
		new File("docs").mkdir();
		write("docs/a.html", "<html><title>Apples</title>red apples</html>");
		write("docs/b.txt", "green pears");
		String url = "file:" + new File("docs").getAbsolutePath() + "/";
		ask("DATABASE CREATE Docs");
		ask("FILE NEW_MAP Docs");
		ask("FILE SET_MAP " + url + " " + new File("docs").getAbsolutePath());
		ask("FILE SAVE_MAP");
		ask("URL NEW Docs");
		ask("URL SET T " + url + " A P F null");
		ask("URL SAVE");
		// The build runs in the background, so the index files are checked only after
		// waitForBuild.
		assertEquals("OK", ask("INVERT START T 1 Docs F"));
		waitForBuild("database/Docs/index.fl");
		assertEquals("OK\nDATABASE 4", get("DATABASE GET_STATE Docs"));
		// Two documents give two lines in the file list.
		assertEquals(2, Files.readAllLines(new File("database/Docs/index.fl").toPath()).size());
		assertTrue(new File("database/Docs/index.idx").exists());
		// An active index cannot be deleted. Deactivating it and activating it again leaves Docs
		// active, which the waitForBuild in update requires.
		assertEquals("Cannot delete active NRindex", ask("DATABASE DELETE Docs"));
		assertEquals("OK", ask("DATABASE DEACTIVATE"));
		assertEquals("OK", get("DATABASE GET_ACTIVE"));
		assertEquals("OK", ask("DATABASE ACTIVATE Docs"));
	}

	/** An update reads the modification list: one file added. */
	static void update() throws Exception {
		write("docs/c.txt", "yellow bananas");
		// MOD opens the modification list instead of the file list; its + line adds c.txt.
		ask("URL NEW Docs MOD");
		ask("URL SET + file:" + new File("docs/c.txt").getAbsolutePath() + " A P F Text");
		ask("URL SAVE");
		assertEquals("OK", ask("INVERT UPDATE T Docs"));
		// The update is done once it has written a second index file; the modification list is
		// removed once it has been read.
		waitForBuild("database/Docs/index2.idx");
		assertTrue(!new File("database/Docs/index.mod").exists());
		assertEquals("OK", ask("INVERT STOP"));
	}

	static void errors() throws Exception {
		// Each pair is a request and the exact reason expected. The request is the assertion
		// message, so a failure names the request. FILE SAVE_MAP comes with no map opened before
		// it.
		String[][] cases = {
			{"BOGUS GET", "Not supported"},
			{"DATABASE BOGUS", "Syntax Error"},
			{"garbage", "Syntax Error"},
			{"DATABASE GET_STATE", "Syntax Error"},
			{"DATABASE GET_STATE Nowhere", "No such NRindex"},
			{"DATABASE CLONE Nowhere Other", "No such NRindex"},
			{"DATABASE SET_COMMENT Nowhere x", "No such NRindex"},
			{"DATABASE DELETE Nowhere", "No such NRindex"},
			{"FILE NEW_MAP Nowhere", "No such NRindex"},
			{"FILE SAVE_MAP", "Unable to save map"},
			{"URL NEW Nowhere", "No such NRindex"},
			{"URL SET T http://127.0.0.1/", "Syntax Error"},
			{"STOP_TERM GET Nowhere", "No such NRindex"},
			{"FIELDS GET_STATE Nowhere", "No such NRindex"},
			{"USERFIELDS GET Nowhere admin", "No such NRindex"},
			{"FORMAT GET_CONTENTS", "Syntax Error"},
			{"ALT_SERVER SET_CATALOG 127.0.0.1 x 1 1 1 T", "Syntax Error"},
			{"INVERT START T 1 Nowhere F", "No such NRindex"},
			{"INVERT UPDATE T", "Syntax Error"},
			{"SCHEDULE SET 20991231235900 2 Nowhere NRCP/1.0 STAT GET", "No such NRindex"},
			{"SCHEDULE SET tomorrow 2 Docs NRCP/1.0 STAT GET", "Syntax Error"},
			{"ADMIN LOGIN nradmin", "Syntax Error"},
			{"SERVER 127.0.0.1 1 ADMIN PING", "Unable to establish connection to remote server"},
		};
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][0], cases[i][1], ask(cases[i][0]));
	}
}
