/*
 * Checks that OldFileCleaner, running on its own thread, removes only the hour-old time-stamped
 * .htm page, and that its constructor refuses a folder that does not exist.
 */
package search.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class OldFileCleanerTest {

  @Test
  public void deletesOnlyOldResultPages() throws Exception {
    File dir = Files.createTempDirectory("tmp").toFile();
    long now = System.currentTimeMillis();
    // The name starts with a millisecond time stamp one hour back, in the form
    // stamp_number_page.htm.
    File old = new File(dir, (now - 3600000) + "_1_000.htm");
    File fresh = new File(dir, now + "_2_000.htm");
    // This file has the same old stamp but is not .htm, so it must stay.
    File other = new File(dir, (now - 3600000) + "_3.txt");
    File unnamed = new File(dir, "page_000.htm");
    for (File f : new File[] { old, fresh, other, unnamed })
      assertTrue(f.createNewFile());
    OldFileCleaner cleaner = new OldFileCleaner(dir.getPath(), 1, 30, Thread.MIN_PRIORITY);
    // The deletion happens on the cleaner's thread, so the test polls up to 50 × 100 ms = 5 s.
    for (int i = 0; i < 50 && old.exists(); i++)
      Thread.sleep(100);
    assertFalse(old.exists());
    assertTrue(fresh.exists());
    assertTrue(other.exists());
    assertTrue(unnamed.exists());
  }

  @Test(expected = java.io.IOException.class)
  public void refusesAFolderThatIsMissing() throws Exception {
    // The constructor throws IOException here.
    new OldFileCleaner("no/such/folder", 1, 30, Thread.MIN_PRIORITY);
  }
}
