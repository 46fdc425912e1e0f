package app.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import search.util.ProgressReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A word tree built from a sorted word list, read back in memory (CharTable) and from the file. */
public class WordTreeBuilderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private WordTreeBuilder buildAndRead(int count, Class reader) throws Exception {
    TreeSet words = new TreeSet();
    words.add("\u0001app");
    words.add("\u0001apple");
    words.add("\u0001apples");
    Random random = new Random(count);
    while (words.size() < count) {
      StringBuffer word = new StringBuffer("\u0001");
      for (int i = 2 + random.nextInt(9); i > 0; i--) {
        word.append((char) ('a' + random.nextInt(26)));
      }
      words.add(word.toString());
    }
    String base = new File(folder.getRoot(), "tree" + count).getPath();
    PrintStream list = new PrintStream(new FileOutputStream(base + ".lst"));
    Object[] sorted = words.toArray();
    for (int i = 0; i < sorted.length; i++) {
      list.println("\"" + sorted[i] + "\" " + (i % 300 + 1) + " " + i * 17);
    }
    // a word listed twice (a URL of several records) keeps its first line
    list.println("\"" + sorted[sorted.length - 1] + "\" 999 999");
    list.close();
    WordTreeBuilder builder = new WordTreeBuilder(base, base + ".lst", new FileBase(base + ".lst", true), 1, count,
        new ProgressReporter() { public void reportProgress(int stage, int percent) {} });
    builder.build((short) 1);

    DocumentParser tree = ReaderFactory.open(base);
    assertEquals(reader, tree.getClass());
    tree.loadAccelerator();
    for (int i = 0; i < sorted.length; i++) {
      TreeNode node = new TreeNode();
      node.word = (String) sorted[i];
      tree.match(node);
      assertTrue(node.word, node.found && tree.matches((String) sorted[i]));
      assertEquals(i % 300 + 1, node.count);
      assertEquals(i * 17, node.position);
    }
    assertFalse(tree.matches("\u0001ap0"));
    assertFalse(tree.matches("\u0001applesauce"));
    TreeNode prefix = new TreeNode();
    prefix.word = "\u0001appl";
    Vector hits = tree.search(prefix, true);
    assertEquals(2, hits.size());
    assertEquals("\u0001apples", ((SearchHit) hits.elementAt(1)).word);
    tree.close();
    return builder;
  }

  @Test
  public void smallTreeInMemory() throws Exception {
    buildAndRead(50, CharTable.class);
  }

  /** Each of the 24 segment files is built with its own span, which its header holds. */
  @Test
  public void accSegmentsOfEachSpan() throws Exception {
    buildAndRead(50, CharTable.class).buildAccSegments();
    for (int k = 1; k <= 24; k++) {
      RandomAccessFile segment = new RandomAccessFile(new File(folder.getRoot(), "tree50" + k + "_HK.acc"), "r");
      segment.seek(2);
      assertEquals(k * 512, (segment.readUnsignedByte() << 16) | segment.readUnsignedShort());
      segment.close();
    }
  }

  /** Over 64 KB, so the accelerator's addresses take three bytes. */
  @Test
  public void largeTreeFromTheFile() throws Exception {
    buildAndRead(8000, StreamDocument.class);
    assertTrue(new File(folder.getRoot(), "tree8000.ct").length() > 0xffff);
  }
}
