/*
 * Tests the index builder from start to finish. build() writes three documents into a temporary
 * folder and creates a catalog index. It then lists the documents and two stop words in the index
 * folder, runs SAInverter.build and reads each row's URL back from the master vector. The tests
 * check which files the build leaves, look words up in the index and stop-word trees, delete one
 * row, and check the report for a missing index. The field base holds the index folder from
 * build() until removeIndex() drops the catalog entry after each test.
 */
package app.index.invert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.doc.DocumentParser;
import app.doc.ReaderFactory;
import app.doc.TreeNode;
import itm.nr.index.DeleteList;
import itm.nr.index.MasterVector;
import itm.nr.index3.NRIndexCatalog;
import search.util.SectionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaInverterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The catalog name shared by build() and removeIndex(). Because removeIndex() drops it after
   * each test, every build() creates it anew.
   */
  private static final String NAME = "inverter test";

  /**
   * The index folder path, ending in a separator. It stays null until build() runs, which lets
   * removeIndex() skip tests such as reportsAnUnknownIndex that never create the index.
   */
  private String base;

  private static void write(File file, String text) throws Exception {
    PrintStream out = new PrintStream(new FileOutputStream(file));
    out.print(text);
    out.close();
  }

  @After
  public void removeIndex() throws Exception {
    if (base != null)
      NRIndexCatalog.getInstance().removeIndex(NAME);
  }

  /** Builds a catalog index over an HTML, a text and an XML file with SAInverter. */
  private String[] build() throws Exception {
    File docs = folder.newFolder("docs");
    String[] names = {"apples.html", "bananas.txt", "cherries.xml"};
    write(new File(docs, names[0]), "<html><head><title>Apples</title></head><body>Red apples grow on trees</body></html>");
    write(new File(docs, names[1]), "Bananas are yellow and grow in bunches");
    write(new File(docs, names[2]), "<?xml version=\"1.0\"?><note><body>Cherries are small and red</body></note>");
    NRIndexCatalog.getInstance().createIndex(NAME);
    // Every file the build reads or writes sits under this path, so it is set before FileList.lst
    // is written.
    base = NRIndexCatalog.getInstance().getIndex(NAME).getPath() + File.separator;
    PrintStream list = new PrintStream(new FileOutputStream(base + "FileList.lst"));
    for (int i = 0; i < names.length; i++) {
      // Each list line is the document's file URL followed by three more fields. The test expects
      // rows 0 to 2 to follow this order, as the endsWith checks show.
      list.println(new File(docs, names[i]).toURI().toURL() + " 0 1 filler");
    }
    list.close();
    // Two quoted stop words, each followed by two numeric fields. The test later expects "are" in
    // the StopWord tree and not in the index tree.
    write(new File(base + "StopWord.lst"), "\"and\" 1 1\n\"are\" 1 1\n");
    // A return of 0 means the build succeeded; reportsAnUnknownIndex shows that a missing index
    // gives 1.
    assertEquals(0, SAInverter.build(new String[] {"false", NAME}));
    String[] urls = new String[names.length];
    for (int i = 0; i < names.length; i++) {
      urls[i] = readUrl(i);
    }
    return urls;
  }

  /**
   * Opens the master vector anew on each call and closes it in finally, so each call reads the
   * file as it stands on disk. Returns null when readEntry finds no entry for the row.
   */
  private String readUrl(int row) throws Exception {
    MasterVector vector = new MasterVector(base + "index");
    try {
      SectionInfo key = new SectionInfo();
      key.setFromInt(row, (byte) 4);
      ReaderFactory document = new ReaderFactory();
      return vector.readEntry(key, document) ? document.toString() : null;
    } finally {
      vector.close();
    }
  }

  /**
   * Looks a word up in the named tree file, index or StopWord, after loading its accelerator.
   * match sets node.found, and the parser is closed before the result is returned.
   */
  private boolean inTree(String tree, String word) throws Exception {
    DocumentParser parser = ReaderFactory.open(base + tree);
    parser.loadAccelerator();
    TreeNode node = new TreeNode();
    node.word = word;
    parser.match(node);
    parser.close();
    return node.found;
  }

  @Test
  public void buildsTheIndexFilesFromDocumentsOfSeveralFormats() throws Exception {
    String[] urls = build();
    // The files a complete build leaves in the index folder. Each failed assertion's message names
    // the missing file.
    String[] files = {"index.mv", "index.idx", "index.ct", "index.acc", "StopWord.ct", "valid.ct", "urllist.srt"};
    for (int i = 0; i < files.length; i++) {
      assertTrue(files[i], new File(base + files[i]).exists());
    }
    assertTrue(urls[0].endsWith("apples.html"));
    assertTrue(urls[1].endsWith("bananas.txt"));
    assertTrue(urls[2].endsWith("cherries.xml"));
    assertTrue(inTree("index", "apples"));
    assertTrue(inTree("index", "yellow"));
    assertTrue(inTree("index", "cherries"));
    assertFalse(inTree("index", "plums"));
    // The stop word "are" from StopWord.lst is kept out of the index and is found in the stop-word
    // tree instead.
    assertFalse(inTree("index", "are"));
    assertTrue(inTree("StopWord", "are"));
  }

  @Test
  public void deletesTheEntriesOfAnUpdate() throws Exception {
    String[] urls = build();
    // Queues the bananas URL for deletion and rewinds the list before deleteEntries reads it. Rows
    // 0 and 2 keep their URLs, and row 1 reads back as null.
    DeleteList deletions = new DeleteList(base);
    deletions.addEntry(urls[1]);
    deletions.rewind();
    MasterVector.deleteEntries(base, "index.mv", deletions);
    assertEquals(urls[0], readUrl(0));
    assertEquals(null, readUrl(1));
    assertEquals(urls[2], readUrl(2));
  }

  @Test
  public void reportsAnUnknownIndex() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // Captures standard output so the build's printed error can be compared. The finally block
    // restores the console even when the assertion fails.
    System.setOut(new PrintStream(out));
    try {
      assertEquals(1, SAInverter.build(new String[] {"false", "no such index"}));
    } finally {
      System.setOut(console);
    }
    assertEquals("Couldn't find a database called no such index", out.toString().trim());
  }
}
