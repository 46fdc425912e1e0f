/*
 * Runs catalog scenarios, each in a child JVM whose working folder is a fresh temporary folder
 * seeded with etc/Ext.lst, Alt.cat and Server.cfg. Each JUnit method starts this class's main with
 * a job name, and main dispatches to one static job that asserts against the catalog and exits
 * with 0. A failed assertion escapes main and makes the child exit nonzero, and run then reports
 * the child's captured output as the failure message. The build job leaves a built default index
 * "Docs" on disk, and two cases run further jobs in that same folder.
 */
package itm.nr.index3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.index.invert.JavaInverter;
import app.search.SearchActiveState;
import search.util.ConsoleProgress;
import search.util.ItemNotFoundException;
import search.util.PathNotFoundException;
import search.util.PropertyFile;

/**
 * The catalog jobs. Their paths (database/, etc/, HTML/) are relative to the working folder, so
 * each case runs in a child JVM in a fresh folder holding a copy of etc/Ext.lst, Alt.cat and Server.cfg.
 */
public class NRIndexCatalogTest {

	/**
	 * Gives each case its own empty folder, deleted after the test, so no index or catalog file
	 * leaks between cases.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createListStateCloneDelete() throws Exception {
		run("catalog");
	}

	@Test
	public void alternateServers() throws Exception {
		run("alt");
	}

	@Test
	public void resultTemplates() throws Exception {
		run("templates");
	}

	@Test
	public void defaultClearEnableDisable() throws Exception {
		// The default job runs in a second JVM in the folder that build filled, so the catalog it
		// opens comes only from what build wrote to disk.
		File dir = run("build");
		run(dir, "default");
	}

	/**
	 * SAInverter on a catalog whose default index runs its searcher pool ends when it fails and when
	 * its build is done, and records the build as the admin build does.
	 */
	@Test
	public void standAloneBuildEnds() throws Exception {
		File dir = run("build");
		// An index that does not exist makes SAInverter exit with 1, and the test expects it to
		// end rather than wait on the searcher pool.
		assertEquals(1, runInverter(dir, "false", "Nowhere"));
		assertEquals(0, runInverter(dir, "true", "Docs"));
		Properties info = new Properties();
		InputStream in = new FileInputStream(new File(dir, "database/Docs/db.inf"));
		info.load(in);
		in.close();
		// The first argument was "true", and the build record is expected to show it as
		// FIELD_STATUS T with a non-empty DATE.
		assertEquals("T", info.getProperty("FIELD_STATUS"));
		assertTrue(info.getProperty("DATE").length() > 0);
	}

	/**
	 * Output goes to out.txt rather than a pipe, so the child cannot block on an unread pipe while
	 * waitFor waits; after 60 seconds the child is destroyed and the test fails.
	 */
	private static int runInverter(File dir, String fields, String index) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "app.index.invert.SAInverter", fields, index)
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroy();
			fail("SAInverter did not end");
		}
		return p.exitValue();
	}

	/**
	 * The three etc files are copied from the etc folder of the test JVM's own working directory.
	 */
	private File run(String job) throws Exception {
		File dir = folder.newFolder();
		new File(dir, "etc").mkdir();
		for (String name : new String[] {"Ext.lst", "Alt.cat", "Server.cfg"})
			Files.copy(new File("etc", name).toPath(), new File(dir, "etc/" + name).toPath());
		run(dir, job);
		return dir;
	}

	/**
	 * The merged output is read to end of stream before waitFor, so the child never stalls on a
	 * full pipe; the text becomes the assertion message, so a failing job shows its stack trace.
	 */
	private static void run(File dir, String job) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), NRIndexCatalogTest.class.getName(), job)
				.directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		for (int c; (c = in.read()) >= 0;)
			out.write(c);
		assertEquals(out.toString(), 0, p.waitFor());
	}

	/**
	 * Any job name not matched here, including "templates", runs templates.
	 */
	public static void main(String[] args) throws Exception {
		if (args[0].equals("catalog"))
			catalog();
		else if (args[0].equals("alt"))
			alt();
		else if (args[0].equals("build"))
			build();
		else if (args[0].equals("default"))
			makeDefault();
		else
			templates();
		// Ends the child JVM even while threads started by a job, such as a searcher pool, are
		// still running.
		System.exit(0);
	}

	private static void catalog() throws Exception {
		NRIndexCatalog catalog = NRIndexCatalog.getInstance();
		// The name is trimmed and its inner space becomes a hyphen in the folder, as the path
		// check shows, yet lookup by "My Docs" still finds it.
		catalog.createIndex(" My Docs ");
		catalog.createIndex("Other");
		Database db = catalog.getIndex("My Docs");
		assertEquals("database/My-Docs", db.getPath());
		assertTrue(db.isEdit());
		assertTrue(new File("database/My-Docs/Ext.lst").exists());
		assertTrue(new File("database/My-Docs/Format.lst").exists());

		db.setComment("letters");
		PropertyFile fields = new PropertyFile();
		fields.getFieldNumber("author");
		fields.setExclusive(true);
		db.setFields(fields);
		db.setInverting();
		assertEquals(db, catalog.findInvertingIndex());
		// An index found inverting when it is opened had its build cut short: it goes back to edit.
		assertTrue(new Database("database/My-Docs", false).isEdit());
		// Phase 2 at 40% is what setEdit records as the last completed phase, "Parsing (40%)".
		db.setProgress(2, 40);
		db.setEdit();
		assertTrue(db.getStatusMessages().contains("\"Last completed indexing phase\" \"Parsing (40%)\""));
		db.setInverting();
		db.setComplete();
		// A completed index is usable but not searchable until it is enabled or made the default.
		assertTrue(db.isUsable());
		assertFalse(db.isSearchable());

		// After the clone and the removal of Other, two indexes remain, My Docs and Copy, which is
		// why listDatabases returns 2 below.
		Database copy = catalog.copyIndex(db, "Copy");
		catalog.removeIndex("Other");
		assertFalse(new File("database/Other").exists());
		try {
			catalog.getIndex("Other");
			fail("removed index found");
		} catch (PathNotFoundException e) { }
		try {
			// No index has been made the default yet, so the lookup throws.
			catalog.getDefaultIndex();
			fail("default without one");
		} catch (PathNotFoundException e) { }

		// A fresh object reads back the clone's db.inf and Fields.lst.
		Database reread = new Database("database/Copy", false);
		// The clone keeps the completed state, read back as 3, along with the comment and the
		// exclusive field list.
		assertEquals(3, reread.getState());
		assertEquals("letters", reread.getComment());
		// The field was added as "author" and is stored upper-cased.
		assertTrue(reread.getFieldListSnapshot().containsKey("AUTHOR"));
		assertTrue(reread.getFieldListSnapshot().isExclusive());
		assertEquals("database/Copy", DatabaseCatalog2.getDatabasePath("Copy"));
		assertEquals(2, DatabaseCatalog2.listDatabases().size());
		assertEquals("Copy", catalog.getNameOf(copy));
	}

	private static void alt() throws Exception {
		NRIndexCatalog.getInstance().createIndex("Docs");
		Database db = NRIndexCatalog.getInstance().getIndex("Docs");
		try {
			// A new index has no Alt.srv, so loading its servers throws FileNotFoundException.
			AltServerStore.loadForItem(db);
			fail("Alt.srv without servers");
		} catch (FileNotFoundException e) { }
		// The server is added to the catalog first, and only then attached to Docs; saving the
		// same entry with true below empties the catalog.
		AltServerStore.saveServer(new ServerEntry("127.0.0.1", 6100, 5, 1, 30, true), false);
		AltServerStore.updateServer("Docs", "127.0.0.1", 6100, false);
		Vector servers = AltServerStore.loadForItem(db);
		// An entry prints as host, port, three numbers and T for the true flag.
		assertEquals("127.0.0.1 6100 5 1 30 T", servers.elementAt(0).toString());
		assertTrue(AltServerStore.hasServer("127.0.0.1", 6100));
		AltServerStore.saveServer((ServerEntry) servers.elementAt(0), true);
		assertEquals(0, AltServerStore.getEntries().size());
		try {
			AltServerStore.updateServer("Nowhere", "127.0.0.1", 6100, false);
			fail("unknown index");
		} catch (ItemNotFoundException e) { }

		// One alternate server answers a collect request with two records, one of them bad.
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Reads the one request line, answers with one well-formed STATE record, one malformed
		// STATE record, a record of another kind and END, then holds the socket open for a second
		// before closing.
		new Thread() {
			public void run() {
				try {
					Socket s = listener.accept();
					new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					PrintStream reply = new PrintStream(s.getOutputStream());
					reply.print("STATE 127.0.0.1 7000 5 1 30\nSTATE bad\nOTHER h 1 2 3 4\nEND\n");
					reply.flush();
					Thread.sleep(1000);
					s.close();
				} catch (Exception e) { }
			}
		}.start();
		// The collector sends "ALT_SERVER GET_ALL" and keeps replies of the STATE kind; join waits
		// at most 10 seconds for it to finish.
		AltServerCollector collector = new AltServerCollector("STATE",
				new ServerEntry("127.0.0.1", listener.getLocalPort(), 5, 1, 10, true), "ALT_SERVER GET_ALL");
		collector.join(10000);
		Hashtable results = collector.getResults();
		// Only the well-formed STATE line survives, keyed as host:port; "STATE bad" and the OTHER
		// line are dropped.
		assertEquals(1, results.size());
		assertEquals("127.0.0.1 7000 5 1 30 T", results.get("127.0.0.1:7000").toString());
	}

	/** A built index made the default: its searcher pool starts. */
	public static void build() throws Exception {
		NRIndexCatalog catalog = NRIndexCatalog.getInstance();
		catalog.createIndex("Docs");
		Database db = catalog.getIndex("Docs");
		File text = new File("a.txt");
		PrintStream out = new PrintStream(new FileOutputStream(text));
		out.println("apples and pears");
		out.close();
		out = new PrintStream(new FileOutputStream("database/Docs/FileList.lst"));
		// Each FileList line holds the file's URL, two numbers and then its size and modification
		// time joined by an underscore.
		out.println(text.getAbsoluteFile().toURI().toURL() + " 2 3 " + text.length() + "_" + text.lastModified());
		out.close();
		db.setInverting();
		new JavaInverter(false, false).start(new ConsoleProgress(), db);
		db.setComplete();
		// Making the built index the default starts its searcher pool, which the default job then
		// expects to find active.
		catalog.setDefaultIndex(db);
		assertTrue(db.isDefault());
	}

	/** The catalog opened at the next start serves the default; then clear, disable, enable. */
	private static void makeDefault() throws Exception {
		NRIndexCatalog catalog = NRIndexCatalog.getInstance();
		Database db = catalog.getDefaultIndex();
		assertEquals("Docs", catalog.getNameOf(db));
		assertTrue(SearchActiveState.getInstance().isSearchActive());
		// Closing the default leaves the index in state 5; setComplete then makes it unsearchable,
		// and setAvailable lets chooseDefault pick it again.
		catalog.closeDefaultIndex();
		assertEquals(5, db.getState());
		db.setComplete();
		assertFalse(db.isSearchable());
		db.setAvailable();
		catalog.chooseDefault();
		assertEquals(db, catalog.getDefaultIndex());
	}

	private static void templates() throws Exception {
		NRIndexCatalog.getInstance().createIndex("Docs");
		Database db = NRIndexCatalog.getInstance().getIndex("Docs");
		// A new index starts with simple.html for SIMPLE and custom.html for CUSTOM.
		assertEquals("simple.html", db.getFormat("SIMPLE"));
		assertEquals("custom.html", db.getFormat("CUSTOM"));
		assertTrue(CustomFormatTemplateCatalog.isTemplateInUse("expanded.html"));
		try {
			// A template that does not exist in HTML/ is rejected; once an empty file of that name
			// exists the same call is accepted.
			db.getLookup().setFormat("SIMPLE", "mine.html");
			fail("template not in HTML/");
		} catch (ItemNotFoundException e) { }
		new FileOutputStream("HTML/mine.html").close();
		db.getLookup().setFormat("SIMPLE", "mine.html");
		assertEquals("mine.html", new FormatList("database/Docs").getFormat("SIMPLE"));
		assertTrue(CustomFormatTemplateCatalog.listTemplateFiles().contains("mine.html"));
		// Once SIMPLE points at mine.html, simple.html no longer counts as in use.
		assertFalse(CustomFormatTemplateCatalog.isTemplateInUse("simple.html"));
		// A blank template name removes the style's entry, so the lookup then returns null.
		db.getLookup().setFormat("SIMPLE", " ");
		assertNull(db.getLookup().get("SIMPLE"));
	}
}
