/*
 * Runs the real server in a child JVM and talks to it over loopback sockets. buildIndex() copies
 * etc/ and HTML/ into a temporary work folder once and builds the index there in a child. Each
 * test then writes a Server.cfg with its own ports through start(), waits for the server to answer
 * and exchanges HTTP, search-protocol or admin text with it; stop() then kills the child. This
 * class's main runs inside the child for jobs that need the test classes. All child output lands
 * in out.txt, which failing assertions print.
 */
package brilavel.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import com.rentario.tooltray.CheckBrilaVel;
import itm.nr.index3.NRIndexCatalogTest;
import itm.nr.nradmin.KAdminUI;
import search.util.AppSettings;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's jobs. Its paths are relative to the working folder, so each server runs in a child
 * JVM in a folder holding a copy of etc/ and HTML/ and an index built there; the HTTP and search
 * ports are free loopback ports written into its etc/Server.cfg.
 */
public class NRServerTest {
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /**
   * The work folder shared by every child: child() runs there, and output() reads its out.txt.
   */
  private static File dir;
  /**
   * The child started by the current test, or null. stop() destroys it and waits for it to end.
   */
  private Process server;
  /**
   * Picked fresh in each start() and written into Server.cfg as the search port.
   */
  private int searchPort;

  @BeforeClass
  public static void buildIndex() throws Exception {
    dir = folder.newFolder("work");
    for (String d : new String[] {"etc", "HTML"}) {
      new File(dir, d).mkdir();
      // Copies from the test's own working folder, which must hold etc/ and HTML/. Files.copy
      // throws if a target already exists, so this runs only once per class.
      for (File f : new File(d).listFiles())
        Files.copy(f.toPath(), new File(dir, d + "/" + f.getName()).toPath());
    }
    Process build = child(NRServerTest.class.getName(), "build");
    // The child's output is the assertion message, so a failed build shows what the child printed.
    assertEquals(output(), 0, build.waitFor());
  }

  @After
  public void stop() throws Exception {
    if (server != null) {
      server.destroy();
      server.waitFor();
    }
  }

  /** The jobs that need the classes of the test run in the child JVM. */
  public static void main(String[] args) throws Exception {
    // build exits at once, so the child's exit code 0 reports success. The other jobs fall through
    // and print the root path and the titles of any showing windows, which printed() waits for.
    if (args[0].equals("build")) {
      NRIndexCatalogTest.build();
      System.exit(0);
    }
    if (args[0].equals("cd")) {
      // The cd job starts from the folder in args[1]. Any other job passes args[1] to
      // WindowsServer and puts args[2] in its path field before install().
      new CdPathFrame(args[1], true);
    } else {
      WindowsServer install = new WindowsServer(args[1], "Install");
      install.pathField.setText(args[2]);
      install.install();
    }
    System.out.println("root " + AppSettings.getRootPath());
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i].isShowing())
        System.out.println("window " + frames[i].getTitle());
    }
  }

  private static Process child(String... args) throws Exception {
    // The java binary, -cp and this JVM's class path fill the first three slots, followed by the
    // given arguments, so the child loads the same classes as this test.
    String[] command = new String[args.length + 3];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    System.arraycopy(args, 0, command, 3, args.length);
    // Standard error is merged into standard output, and both go to out.txt, replacing the
    // previous child's output.
    return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, "out.txt")).start();
  }

  private static String output() throws Exception {
    return new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), "ISO-8859-1");
  }

  private static int freePort() throws Exception {
    // Binding port 0 lets the system pick an unused port, which is then released for the child to
    // bind.
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  /** Starts a server on the given HTTP port and a free search port and waits until it answers (NRServer: its admin port too). */
  private void start(int httpPort, String... main) throws Exception {
    searchPort = freePort();
    File config = new File(dir, "etc/Server.cfg");
    // Only the exact default entries for the HTTP and search ports are replaced. If the file's
    // text differs, replace finds nothing and the defaults stay.
    String settings = new String(Files.readAllBytes(new File("etc/Server.cfg").toPath()), "ISO-8859-1")
        .replace("\"HTTP port\" INTEGER \"6018\"", "\"HTTP port\" INTEGER \"" + httpPort + "\"")
        .replace("\"Search port\" INTEGER \"6019\"", "\"Search port\" INTEGER \"" + searchPort + "\"");
    Files.write(config.toPath(), settings.getBytes("ISO-8859-1"));
    server = child(main);
    // Polls every 100 ms for up to 300 tries, about 30 seconds. A dead child or a timeout fails
    // the test with the child's output.
    for (int i = 0; i < 300; i++) {
      try {
        new Socket("127.0.0.1", httpPort).close();
        if (main[0].equals(NRServer.class.getName())) // an admin connection reloads the settings
          new Socket("127.0.0.1", KAdminUI.DEFAULT_PORT).close(); // opened after the HTTP port
        return;
      } catch (java.io.IOException e) {
        if (!server.isAlive())
          fail(output());
        Thread.sleep(100);
      }
    }
    fail(output());
  }

  private int startServer() throws Exception {
    int port = freePort();
    start(port, NRServer.class.getName());
    return port;
  }

  /** Sends the text and returns all that comes back until the server closes the connection. */
  private static String exchange(int port, String text) throws Exception {
    Socket socket = new Socket("127.0.0.1", port);
    // A 30-second read timeout stops a server that never closes the connection from hanging the
    // test.
    socket.setSoTimeout(30000);
    socket.getOutputStream().write(text.getBytes("ISO-8859-1"));
    InputStream in = socket.getInputStream();
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    // Reads one byte at a time until end of stream, so the reply is complete only once the server
    // closes its side.
    for (int c; (c = in.read()) != -1; )
      reply.write(c);
    socket.close();
    return reply.toString("ISO-8859-1");
  }

  /** Runs one admin command in a session of its own. */
  private static String admin(String command) throws Exception {
    // Each command is wrapped in login and logout lines, so the reply holds an OK line for each of
    // the three, as adminPortAnswersAfterLogin shows.
    return exchange(KAdminUI.DEFAULT_PORT, "NRCP/1.0 ADMIN LOGIN nradmin \"nradmin\"\nNRCP/1.0 " + command
        + "\nNRCP/1.0 ADMIN LOGOUT\n");
  }

  @Test
  public void searchFromABrowserGivesAPageOfHits() throws Exception {
    String page = exchange(startServer(), "GET /?terms=%22apples%22 HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
    // The HTTP/1.1 request is answered as HTTP/1.0 with a text/html header. The single hit is the
    // built index's a.txt, named by its file URL.
    assertTrue(page, page.startsWith("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n"));
    assertTrue(page, page.contains("Results&nbsp;1&nbsp;-&nbsp;1&nbsp;of&nbsp;1"));
    assertTrue(page, page.contains(new File(dir, "a.txt").getAbsoluteFile().toURI().toURL().toString()));
  }

  @Test
  public void searchWithoutHitsGivesTheNoResultsPage() throws Exception {
    String form = "terms=%22plums%22";
    // The form goes in a POST body, with its length given in Content-Length.
    String page = exchange(startServer(), "POST /? HTTP/1.1\r\nContent-Length: " + form.length() + "\r\n\r\n" + form);
    assertTrue(page, page.contains("This server could find no documents matching your request."));
  }

  @Test
  public void searchPortGivesTheDemoExpiredReply() throws Exception {
    startServer();
    Socket socket = new Socket("127.0.0.1", searchPort);
    socket.setSoTimeout(30000);
    // The request names no DATABASE. The reply carries one fixed URL line on the default HTTP port
    // rather than a search hit.
    new PrintStream(socket.getOutputStream(), true).println("NRSP/1.0 FIND RAW LOCAL QUERY \"apples\"");
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    assertEquals("NRSP/1.0 0 OK", in.readLine());
    assertTrue(in.readLine().startsWith("SERVER "));
    assertEquals("URL 0 http://127.0.0.1:6018/ 0", in.readLine());
    assertEquals("END", in.readLine());
    socket.close();
  }

  @Test
  public void adminPortAnswersAfterLogin() throws Exception {
    startServer();
    String reply = admin("DATABASE GET_CATALOG");
    // The catalog holds only the Docs index, whose listing falls between the login's and the
    // logout's OK lines.
    assertEquals("NRCP/1.0 0 OK\nNRCP/1.0 0 OK\nDATABASE \"Docs\"\nEND\nNRCP/1.0 0 OK\n", reply);
  }

  @Test
  public void shutdownRequestStopsTheServer() throws Exception {
    // Uses the fixed port 6018 rather than a free one, because CheckBrilaVelTest shows that
    // CheckBrilaVel contacts that port.
    start(6018, NRServer.class.getName());
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      // The first call sends the shutdown request. The second, made after the child has exited,
      // finds nothing listening, and the lines both calls print are compared below.
      CheckBrilaVel.main(new String[0]);
      assertTrue(server.waitFor(60, TimeUnit.SECONDS));
      CheckBrilaVel.main(new String[0]);
    } finally {
      System.setOut(console);
    }
    assertEquals(0, server.exitValue());
    assertEquals("BrilaVel stopped!!!\nBrilaVel is not running!!!\n", printed.toString());
  }

  @Test
  public void resultPagesAreServedFromTheResultDirectoryAlone() throws Exception {
    int port = startServer();
    String page = exchange(port, "GET /?terms=%22apples%22 HTTP/1.0\r\n\r\n");
    // Result pages go to temp/ under the work folder; the names are sorted and the last one is
    // requested.
    String[] pages = new File(dir, "temp").list();
    Arrays.sort(pages);
    assertEquals(page, exchange(port, "GET /temp/" + pages[pages.length - 1] + " HTTP/1.0\r\n\r\n"));
    // A result page is served both under /temp/ and by its bare name.
    assertEquals(page, exchange(port, "GET /" + pages[pages.length - 1] + " HTTP/1.0\r\n\r\n"));
    String none = exchange(port, "GET /noResults.html HTTP/1.0\r\n\r\n");
    assertTrue(none, none.contains("This server could find no documents matching your request."));
    // Paths outside the result pages, including ones that climb with .., each get a 404.
    for (String path : new String[] {"/etc/Password", "/../etc/Server.cfg", "/temp/../etc/Password"})
      assertTrue(exchange(port, "GET " + path + " HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 404 Not Found\r\n"));
  }

  @Test
  public void disabledSearchServiceRefusesSearches() throws Exception {
    int port = startServer();
    String search = "GET /?terms=%22apples%22 HTTP/1.0\r\n\r\n";
    // Between disable and enable a search gets 503; after enable the same search finds its hit
    // again.
    admin("SEARCH DISABLE");
    assertTrue(exchange(port, search).startsWith("HTTP/1.0 503 Service unavailable\r\n"));
    admin("SEARCH ENABLE");
    assertTrue(exchange(port, search).contains("Results&nbsp;1&nbsp;-&nbsp;1&nbsp;of&nbsp;1"));
  }

  @Test
  public void searchOnAnIndexNotBuiltGivesTheNoResultsPage() throws Exception {
    int port = startServer();
    // The new index exists but has never been built, and searching it gives the no-results page.
    // The finally block deletes it so the catalog again holds only Docs.
    admin("DATABASE CREATE \"Off\"");
    try {
      String page = exchange(port, "GET /?terms=%22apples%22&database=Off HTTP/1.0\r\n\r\n");
      assertTrue(page, page.contains("This server could find no documents matching your request."));
    } finally {
      admin("DATABASE DELETE \"Off\"");
    }
  }

  @Test
  public void garbageRequestLineClosesTheConnection() throws Exception {
    // An unknown request line gets no reply at all; the connection is simply closed.
    assertEquals("", exchange(startServer(), "HELLO THERE\r\n\r\n"));
  }

  @Test
  public void silentClientIsDroppedAfterFiveSeconds() throws Exception {
    long start = System.currentTimeMillis();
    // Sends nothing. The server closes the idle connection, and at least 4.5 seconds must pass
    // before it does.
    assertEquals("", exchange(startServer(), ""));
    assertTrue(System.currentTimeMillis() - start >= 4500);
  }

  /** Waits until the child has printed the line, and returns its output. */
  private static String printed(String line) throws Exception {
    // Checks out.txt every 100 ms for up to 300 tries and returns the output whether or not the
    // line appeared; the callers' assertions catch a missing line.
    for (int i = 0; i < 300 && !output().contains(line + "\n"); i++)
      Thread.sleep(100);
    return output();
  }

  @Test
  public void cdPathFrameStartsTheServerOnTheCdFolder() throws Exception {
    assumeFalse("the server's window needs a display", GraphicsEnvironment.isHeadless());
    File cd = folder.newFolder("cd");
    int port = freePort();
    // The child runs this class's main with the cd job, which prints the root path and the titles
    // of the windows it shows.
    start(port, NRServerTest.class.getName(), "cd", cd.getPath());
    String out = printed("window NetResults Desktop Edition");
    assertTrue(out, out.contains("root " + cd.getPath() + "\n"));
    assertTrue(out, out.contains("window NetResults Desktop Edition\n"));
  }

  @Test
  public void windowsServerInstallsIntoAFolderAndStartsTheServer() throws Exception {
    assumeFalse("the install frame needs a display", GraphicsEnvironment.isHeadless());
    File hd = new File(folder.getRoot(), "hd");
    int port = freePort();
    // hd is not created here; the assertions expect the install to write Server.cfg into it,
    // naming the folder with a trailing slash.
    start(port, NRServerTest.class.getName(), "install", "D:", hd.getPath());
    String out = printed("window NetResults Desktop Edition");
    assertTrue(out, out.contains("window NetResults Desktop Edition\n"));
    String settings = new String(Files.readAllBytes(new File(hd, "Server.cfg").toPath()), "ISO-8859-1");
    assertTrue(settings, settings.contains("\"" + hd.getPath() + "/\""));
  }
}
