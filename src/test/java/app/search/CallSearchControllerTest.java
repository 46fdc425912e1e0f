/*
 * Searches a real index in-process. Once for the whole class, buildIndex() writes seven documents,
 * adds the AUTHOR field and its HTMLEntries.usr mapping, builds with field data and marks the
 * index available. search() sends an NRSP FIND line through SearchQuery and CallSearchController
 * and checks the reply's OK header and END trailer. hits() turns a RAW reply into the sorted names
 * of the matching files. The tests cover words, wildcards, phrases, boolean operators, a field
 * query, timing statistics and the SIMPLE result page. removeIndex() marks the index complete,
 * removes it and loads the server settings again.
 */
package app.search;

import static org.junit.Assert.*;

import app.index.invert.SAInverter;
import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import app.doc.HtmlParser;
import search.util.AppSettings;
import search.util.PropertyFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds an index of an HTML, a second HTML and a text file with the index builder, then searches
 * it in-process as the search port does behind its trial check.
 */
public class CallSearchControllerTest {

  private static final String INDEX = "searchtest";

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static Database db;

  private static void write(File dir, String name, String text) throws Exception {
    FileWriter w = new FileWriter(new File(dir, name));
    w.write(text);
    w.close();
  }

  @BeforeClass
  public static void buildIndex() throws Exception {
    // The new instance is discarded; only the constructor's run matters here.
    new SearchUtil();
    File docs = folder.newFolder("docs");
    write(docs, "cats.html", "<html><head><title>All about cats</title></head><body>\n"
        + "<p>The black cat sleeps on the warm mat.</p></body></html>\n");
    write(docs, "dogs.html", "<html><head><title>Dogs and cats</title><meta name=\"author\" content=\"Rex Walker\">"
        + "</head><body>\n"
        + "<p>A loyal dog guards the house. The dog and the cat are friends.</p></body></html>\n");
    // The four short text files give the phrase tests word orders to tell apart: "ripe apples"
    // joined or split, a capitalised "Sweet", and the repeated "Fresh fresh".
    write(docs, "notes.txt", "Shopping notes: buy fish and milk.\nThe quick brown fox jumps over the lazy dog.\n");
    write(docs, "one.txt", "We had sweet ripe pears, then ripe apples.\n");
    write(docs, "two.txt", "Our apples are ripe now.\n");
    write(docs, "three.txt", "Sweet ripe apples here.\n");
    write(docs, "four.txt", "Fresh fresh ripe figs.\n");

    NRIndexCatalog.getInstance().createIndex(INDEX);
    db = NRIndexCatalog.getInstance().getIndex(INDEX);
    // the author meta tag is a user field (HTMLEntries.usr), indexed as field AUTHOR
    PropertyFile fields = db.getFieldList();
    // Registers AUTHOR in the field list and saves it with setFields before the build reads the
    // fields.
    fields.put("AUTHOR", "39");
    db.setFields(fields);
    // Maps the author meta tag to the Author field. The mapping is written into the index folder
    // before SAInverter runs.
    write(new File(db.getPath()), "HTMLEntries.usr", "Author = author 2\n");
    // Sets the private static flag initPending on HtmlParser by reflection before the build.
    // setBoolean with a null target works only because the field is static.
    java.lang.reflect.Field pending = HtmlParser.class.getDeclaredField("initPending");
    pending.setAccessible(true);
    pending.setBoolean(null, true);
    PrintStream list = new PrintStream(new File(db.getPath(), "FileList.lst"));
    // docs.list() gives no set order, so the row order in the index is not fixed. hits() sorts the
    // names so the assertions do not depend on it.
    String[] names = docs.list();
    for (int i = 0; i < names.length; i++)
      list.println(new File(docs, names[i]).toURI().toURL() + " 0 1 0");
    list.close();
    // SAInverter records that the words were indexed with their fields, which the search needs
    assertEquals(0, SAInverter.build(new String[] {"true", INDEX}));
    // Marked available after a successful build and before any test searches it; removeIndex()
    // later calls setComplete before removing it.
    db.setAvailable();
  }

  @AfterClass
  public static void removeIndex() throws Exception {
    db.setComplete();
    NRIndexCatalog.getInstance().removeIndex(INDEX);
    AppSettings.load("etc/Server.cfg");
  }

  private static String search(String format, String query) throws Exception {
    // The request line names the protocol, the FIND verb, the reply format, LOCAL and this index,
    // followed by the query text.
    SearchQuery request = new SearchQuery("NRSP/1.0 FIND " + format + " LOCAL DATABASE=" + INDEX + " QUERY " + query);
    assertTrue(request.process());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The autoflushing PrintStream writes into the buffer, which is read as soon as search
    // returns.
    assertTrue(new CallSearchController(new PrintStream(out, true)).search(request));
    String reply = out.toString();
    assertTrue(reply, reply.startsWith("NRSP/1.0 0 OK"));
    assertTrue(reply, reply.trim().endsWith("END"));
    return reply;
  }

  /** The files the reply's URL lines name, sorted, e.g. "cats.html dogs.html". */
  private static String hits(String query) throws Exception {
    String reply = search("RAW", query);
    java.util.TreeSet names = new java.util.TreeSet();
    String[] lines = reply.split("\n");
    for (int i = 0; i < lines.length; i++)
      if (lines[i].startsWith("URL "))
        names.add(lines[i].substring(lines[i].lastIndexOf('/') + 1).split("[ ?]")[0]);
    // TreeSet.toString gives "[cats.html, dogs.html]". The brackets are cut and the commas
    // removed, leaving "cats.html dogs.html", or "" when there are no hits.
    String list = names.toString();
    return list.substring(1, list.length() - 1).replace(",", "");
  }

  @Test
  public void word() throws Exception {
    assertEquals("dogs.html notes.txt", hits("\"dog\""));
    assertEquals("cats.html", hits("\"mat\""));
    // A trailing asterisk matches words that begin with the prefix, and only notes.txt has one
    // ("fox").
    assertEquals("notes.txt", hits("\"fo*\""));
    assertEquals("", hits("\"zebra\""));
    // the index holds its words in lower case
    assertEquals("dogs.html notes.txt", hits("\"DOG\""));
  }

  @Test
  public void phrase() throws Exception {
    assertEquals("notes.txt", hits("# \"the lazy dog\""));
    // Reordered words do not match as a phrase, even though notes.txt holds all three.
    assertEquals("", hits("# \"dog lazy the\""));
    assertEquals("one.txt three.txt", hits("# \"ripe apples\""));
    // one.txt holds "sweet ripe" and "ripe apples", but apart; three.txt's "Sweet" is capitalised
    assertEquals("three.txt", hits("# \"sweet ripe apples\""));
    assertEquals("three.txt", hits("# \"Sweet ripe apples\""));
    // the repeated word starts the phrase again
    assertEquals("four.txt", hits("# \"fresh ripe figs\""));
    // a term after the phrase is kept
    assertEquals("one.txt", hits("# \"ripe apples\" & \"pears\""));
  }

  @Test
  public void andOrNot() throws Exception {
    // & needs both terms, ! drops documents that hold the second term, and | takes either.
    assertEquals("dogs.html", hits("\"cat\" & \"dog\""));
    assertEquals("cats.html", hits("\"cat\" ! \"dog\""));
    assertEquals("cats.html notes.txt", hits("\"fox\" | \"mat\""));
  }

  @Test
  public void field() throws Exception {
    // Only dogs.html has the author meta tag. "loyal" is in its body, not in its author field, so
    // the field search finds the file only for "walker".
    assertEquals("dogs.html", hits("\"author=walker\""));
    assertEquals("", hits("\"author=loyal\""));
  }

  @Test
  public void searchStatistics() throws Exception {
    SearchQuery request = new SearchQuery("NRSP/1.0 FIND RAW LOCAL DATABASE=" + INDEX + " QUERY \"dog\"");
    assertTrue(request.process());
    CallSearchController searched = new CallSearchController(new PrintStream(new ByteArrayOutputStream()));
    CallSearchController idle = new CallSearchController(new PrintStream(new ByteArrayOutputStream()));
    searched.search(request);
    SearchRegistry.register(searched);
    SearchRegistry.register(idle);
    // a searcher that has not waited yet does not pull the average down
    assertEquals(searched.getSearchMillis(), SearchRegistry.averageElapsed());
    SearchRegistry.unregister(searched);
    SearchRegistry.unregister(idle);
    // With both controllers unregistered, the average falls back to 0.
    assertEquals(0, SearchRegistry.averageElapsed());
  }

  @Test
  public void resultPage() throws Exception {
    String reply = search("SIMPLE", "\"cat\"");
    // Takes the first URL from the reply. In SIMPLE format it names a result page in the result
    // directory, whose name ends in _000.htm.
    String url = reply.substring(reply.indexOf("\nURL 0 ") + 7).split(" ")[0];
    String name = url.substring(url.lastIndexOf('/') + 1);
    assertTrue(url, name.endsWith("_000.htm"));
    File file = new File(AppSettings.getResultDirectory(), name);
    String page = new String(java.nio.file.Files.readAllBytes(file.toPath()));
    // The page is deleted after reading so it does not stay in the shared result directory.
    file.delete();
    // the links to HTML hits carry the terms to highlight
    assertTrue(page, page.indexOf("cats.html?cat") > 0 && page.indexOf("dogs.html?cat") > 0);
    assertTrue(page, page.indexOf("NAME=method VALUE=\"FIND\"") > 0);
  }
}
