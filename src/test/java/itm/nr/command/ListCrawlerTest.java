package itm.nr.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static itm.nr.command.AdminInterface2Test.run;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.search.CallSearchController;
import app.search.SearchQuery;
import search.util.AppSettings;

/**
 * The crawler: URL lines of an index's file list are crawled on a site of the loopback address
 * while the index is built (INVERT START), the crawler commands, and their error paths. The
 * admin paths (etc/, database/) are relative to the working folder, so each case runs in a child
 * JVM in a fresh folder holding a copy of etc/ and HTML/; a build ends with the limit checks, so
 * each child builds once.
 */
public class ListCrawlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The index is searched by a second program, after the one that built it. */
	@Test
	public void crawlBuildThenSearch() throws Exception {
		File dir = run(folder, ListCrawlerTest.class, "crawl");
		run(dir, ListCrawlerTest.class, "search");
	}

	@Test
	public void crawlerCommands() throws Exception {
		run(folder, ListCrawlerTest.class, "commands");
	}

	@Test
	public void errorPaths() throws Exception {
		run(folder, ListCrawlerTest.class, "errors");
	}

	/** Runs the case named by the argument, in the working folder. */
	public static void main(String[] args) throws Exception {
		AdminInterface2Test.main(ListCrawlerTest.class, args[0]);
	}

	private static ByteArrayOutputStream reply = new ByteArrayOutputStream();

	private static AdminInterface2 admin;

	/** The reply to a request, as the admin port sends it. */
	static String ask(String request) throws IOException {
		if (admin == null)
			admin = new AdminInterface2(new PrintStream(reply, true));
		reply.reset();
		admin.processLine("NRCP/1.0 " + request);
		return reply.toString().replace("\r", "").replace("NRCP/1.0 ", "").trim();
	}

	static void waitForBuild(String index) throws Exception {
		for (int i = 0; i < 120 && !ask("INVERT GET_STATUS").endsWith("PROGRESS 5 100\nEND"); i++)
			Thread.sleep(500);
		assertEquals("0 OK\nDATABASE 4\nEND", ask("DATABASE GET_STATE " + index));
	}

	/** The first field of each line of the index's file list. */
	static Vector listed(String index) throws Exception {
		Vector urls = new Vector();
		for (String line : Files.readAllLines(new File("database/" + index + "/index.fl").toPath()))
			urls.addElement(line.substring(0, line.indexOf(' ')));
		return urls;
	}

	/**
	 * A web site on the loopback address. Pages ending in .txt are plain text, the others HTML;
	 * wait.html is answered only once open() was called.
	 */
	static class Site implements HttpHandler {
		HttpServer server;
		String root;
		Hashtable pages = new Hashtable();
		Vector asked = new Vector();
		boolean open = true;

		Site(String[] paths) throws IOException {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this);
			server.start();
			root = "http://127.0.0.1:" + server.getAddress().getPort() + "/site/";
			for (int i = 0; i < paths.length; i += 2)
				pages.put(paths[i], paths[i + 1]);
		}

		public void handle(HttpExchange x) throws IOException {
			String path = x.getRequestURI().getPath();
			asked.addElement(path);
			synchronized (this) {
				while (path.endsWith("wait.html") && !open)
					try {
						wait();
					} catch (InterruptedException e) {
					}
			}
			byte[] body = pages.containsKey(path) ? ((String) pages.get(path)).getBytes() : new byte[0];
			x.getResponseHeaders().set("Content-Type", path.endsWith(".txt") ? "text/plain" : "text/html");
			x.sendResponseHeaders(pages.containsKey(path) ? 200 : 404, body.length);
			OutputStream out = x.getResponseBody();
			out.write(body);
			out.close();
		}

		synchronized void open(boolean open) {
			this.open = open;
			notifyAll();
		}
	}

	static void crawl() throws Exception {
		Site site = new Site(new String[] {
			"/site/index.html", "<html><title>Garden</title><body>Tulips grow here. <a href=\"a.html\">a</a>"
				+ " <a href='sub/b.html'>b</a> <a href=notes.txt>notes</a> <a href=\"missing.html\">gone</a>"
				+ " <a href=\"/outside.html\">out</a> <a href=\"mailto:x@example.com\">mail</a></body></html>",
			"/site/a.html", "<html><body>Red roses. <a href=\"../outside.html\">out</a></body></html>",
			"/site/sub/b.html", "<html><title>Zebras</title><body>A striped zebra grazes here.</body></html>",
			"/site/notes.txt", "Marigolds and <a href=\"hidden.html\">compost</a>",
			"/site/hidden.html", "<html><body>Hidden walrus.</body></html>",
			"/outside.html", "<html><body>Outside walrus.</body></html>"});
		ask("DATABASE CREATE Site");
		ask("URL NEW Site");
		assertEquals("0 OK", ask("URL SET T " + site.root + "index.html A P F LIST_C|x|x|x|Site.lst|100"));
		ask("URL SAVE");
		assertEquals("0 OK", ask("INVERT START T 1 Site F"));
		waitForBuild("Site");
		Vector urls = listed("Site");
		assertEquals(urls.toString(), 4, urls.size());
		for (String page : new String[] {"index.html", "a.html", "sub/b.html", "notes.txt"})
			assertTrue(page + " " + urls, urls.contains(site.root + page));
		// the broken link was tried; links outside the prefix and in a text page were not
		assertTrue(site.asked.contains("/site/missing.html"));
		assertTrue(!site.asked.contains("/outside.html") && !site.asked.contains("/site/hidden.html"));
		String host = site.root.substring(7, site.root.indexOf('/', 7)).replace('.', '_');
		assertEquals(site.root + "sub/", Files.readAllLines(new File("database/Site/" + host + "$.lst").toPath()).get(0));
	}

	static void search() throws Exception {
		AppSettings.load("etc/Server.cfg");
		String[][] cases = {{"zebra", "/site/sub/b.html"}, {"tulips", "/site/index.html"},
				{"marigolds", "/site/notes.txt"}, {"walrus", null}};
		for (int i = 0; i < cases.length; i++) {
			SearchQuery query = new SearchQuery("NRSP/1.0 FIND RAW LOCAL DATABASE=Site QUERY \"" + cases[i][0] + "\"");
			assertTrue(query.process());
			ByteArrayOutputStream hits = new ByteArrayOutputStream();
			new CallSearchController(new PrintStream(hits, true)).search(query);
			String text = hits.toString();
			if (cases[i][1] == null)
				assertTrue(text, text.indexOf("HITS") < 0);
			else
				assertTrue(cases[i][0] + text, text.indexOf("HITS 1 1") > 0 && text.indexOf(cases[i][1]) > 0);
		}
	}

	static void commands() throws Exception {
		Site site = new Site(new String[] {
			"/site/index.html", "<a href=\"a.html\">a</a> <a href=\"sub/b.html\">b</a> <a href=\"wait.html\">w</a>",
			"/site/a.html", "Roses", "/site/sub/b.html", "Zebras",
			"/site/wait.html", "Lilies <a href=\"after.html\">after</a>", "/site/after.html", "Irises"});
		String root = site.root, host = root.substring(0, root.indexOf('/', 7) + 1);
		ask("DATABASE CREATE Site");
		assertEquals("0 OK\nCRAWLER_HANDLER -1\nEND", ask("CRAWLER_GET CRAWLER_GET Site"));
		ask("URL NEW Site");
		ask("URL SET T " + root + "index.html A P F LIST_C|x|x|x|Site.lst|100");
		ask("URL SAVE");
		assertEquals("0 OK\nCRAWLER_HANDLER 1\nEND", ask("CRAWLER_GET CRAWLER_GET Site"));
		assertEquals("", ask("CRAWLER_GET CRAWLER_SET"));

		// the stop terms of the site's host: URLs under sub/ are not crawled
		assertEquals("0 OK", ask("URL NEW_CRAWLER Site " + host));
		assertEquals("0 OK", ask("URL SET_CRAWLER " + root + "sub/"));
		assertEquals("0 OK", ask("URL SAVE_CRAWLER"));
		assertEquals("0 OK\nCrawler_Url_StopTerm_Type ONE\nEND", ask("CRAWLER_URL_STOPTERM Crawler_Url_StopTerm_Type Site " + root));
		assertEquals("0 OK\n" + root + "sub/\nEND", ask("CRAWLER_URL_STOPTERM Crawler_Url_StopTerm_Selected Site " + root));

		// a crawl job: start, suspend, resume, stop
		String job = "FILE LIST_C|job|%s|log|1%s Site " + root;
		assertEquals("0 OK", ask(String.format(job, "START", "|" + root + "|-1|10|R")));
		assertEquals("0 OK\nEVENT_SUSPEND", ask(String.format(job, "SUSPEND", "")));
		assertEquals("0 OK", ask(String.format(job, "RESUME", "")));
		assertEquals("0 OK\nEVENT_STOP\nEND", ask(String.format(job, "STOP", "")));

		// the crawl of a build, watched until NEXT skips the rest of its URL line
		site.open(false);
		ask("INVERT START T 1 Site F");
		String listen = "";
		for (int i = 0; i < 100 && listen.indexOf("LISTEN CRAWLER") < 0; i++, Thread.sleep(100))
			listen = ask("INVERT_CRAWLER CRAWLER_LISTEN");
		assertEquals("0 OK\nINVERT_CRAWLER LISTEN CRAWLER " + root + "index.html=LIST_C|x|x|x|Site.lst|100>\nEND", listen);
		for (int i = 0; i < 100 && !site.asked.contains("/site/wait.html"); i++)
			Thread.sleep(100);
		assertEquals("0 OK\nINVERT_CRAWLER MONITOR Site.lst Site.lst|2|2|1\nEND", ask("INVERT_CRAWLER CRAWLER_MONITOR"));
		new Thread() {
			public void run() {
				UrlFileCommand.sleep(1000);
				site.open(true);
			}
		}.start();
		// NEXT END while the list is still being read, NEXT NEXT once it was read
		String next = ask("INVERT_CRAWLER CRAWLER_NEXT");
		assertTrue(next, next.startsWith("0 OK\nINVERT_CRAWLER NEXT ") && next.endsWith("\nEND"));
		waitForBuild("Site");
		assertEquals("[" + root + "index.html, " + root + "a.html, " + root + "wait.html]", listed("Site").toString());
		assertEquals("0 OK\nCrawler_Url_StopTerm_Type THREE\nEND", ask("CRAWLER_URL_STOPTERM Crawler_Url_StopTerm_Type Site " + root));
		assertEquals("0 OK\n" + root + "sub/\nEND", ask("CRAWLER_URL_STOPTERM Crawler_Url_StopTerm_List Site " + root));
		assertEquals("0 OK\nINVERT_CRAWLER NEXT END\nEND", ask("INVERT_CRAWLER CRAWLER_STOP"));
	}

	static void errors() throws Exception {
		Site site = new Site(new String[] {"/site/index.html", "Roses"});
		ask("DATABASE CREATE Site");
		String[][] cases = {
			{"URL NEW Site", "0 OK"},
			{"URL SET T notaurl A P F LIST_C|x|x|x|Site.lst|100", "1 Syntax Error"},
			{"CRAWLER_GET CRAWLER_GET Nowhere", "0 OK\nCRAWLER_HANDLER_ERROR : 12 No such NRindex\nEND"},
			{"CRAWLER_URL_STOPTERM Crawler_Url_StopTerm_List Site " + site.root, "0 OK\nCRAWLER_HANDLER_ERROR : 58 Empty File\nEND"},
			{"CRAWLER_URL_STOPTERM Crawler_Url_StopTerm_Selected Nowhere " + site.root, "0 OK\nCRAWLER_HANDLER_ERROR : 12 No such NRindex\nEND"},
			{"FILE LIST_C|job START " + site.root, "1 Syntax Error"},
			{"FILE LIST_C|job|STOP Site " + site.root, "1 Syntax Error"},
			{"FILE LIST_C|job|START|log|1|" + site.root + "|-1|10|R Site", "1 Syntax Error"},
			{"FILE VALIDATE notaurl", "1 Syntax Error"},
		};
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][0], cases[i][1], ask(cases[i][0]));
		// a server that is down
		ServerSocket down = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String gone = "http://127.0.0.1:" + down.getLocalPort() + "/site/";
		down.close();
		assertTrue(ask("FILE VALIDATE " + gone).startsWith("8 Invalid URL"));

		// a list line of a bad URL and one of a server that is down are passed over
		PrintStream list = new PrintStream(new File("database/Site/FileList.int"));
		list.println("T notaurl A P F LIST_C|x|x|x|Site.lst|100");
		list.println("T " + gone + " A P F LIST_C|x|x|x|Site.lst|100");
		list.println("T " + site.root + "index.html A P F LIST_C|x|x|x|Site.lst|100");
		list.close();
		ask("INVERT START T 1 Site F");
		waitForBuild("Site");
		assertEquals("[" + site.root + "index.html]", listed("Site").toString());
	}
}
