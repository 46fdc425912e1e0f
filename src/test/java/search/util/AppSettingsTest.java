/*
 * Writes small settings files, loads them into the static AppSettings and checks typed getters,
 * fallback values and the rootPreset flag. It also checks a set-save-reload round trip, listing by
 * line kind, and the shipped etc/Server.cfg.
 */
package search.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Test;

public class AppSettingsTest {

  private File write(String text) throws Exception {
    File f = File.createTempFile("Server", ".cfg");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  @Test
  public void readsValuesAndFallsBackToDefaults() throws Exception {
    File f = write("# comment\n"
        + "G \"HTTP port\" INTEGER \"7018\" \"1\" \"65535\" \"\" \"Port\"\n"
        + "G \"Highlighting\" BOOLEAN \"F\" \"On\" \"Off\" \"Highlight\"\n"
        + "A \"Temp directory\" STRING \"tmp dir\" \"Folder\"\n");
    // AppSettings keeps its values statically, so each test loads its own file first.
    AppSettings.load(f.getPath());
    assertEquals(7018, AppSettings.getServerPort());
    assertFalse(AppSettings.isHighlighting());
    assertEquals("tmp dir", AppSettings.getTempDir());
    // Search port and build type are absent from the file, so these are the values the class falls
    // back to.
    assertEquals(6019, AppSettings.getSearchPort());
    assertEquals("None", AppSettings.getBuildType());
    assertFalse(AppSettings.rootPreset);
  }

  @Test
  public void setSaveAndReloadKeepTheValue() throws Exception {
    File f = write("G \"Hits per page\" INTEGER \"10\" \"1\" \"100\" \"hits\" \"Hits\"\n"
        + "M \"Root path\" STRING \"/cd\" \"Root\"\n");
    AppSettings.load(f.getPath());
    // The M line for Root path sets rootPreset; the first test's file has none.
    assertTrue(AppSettings.rootPreset);
    AppSettings.setProperty("Hits per page", "25");
    AppSettings.save();
    AppSettings.reload();
    assertEquals(25, AppSettings.getHitsPerPage());
    Vector g = AppSettings.listValues("G");
    assertEquals(1, g.size());
    // Listed lines quote every field, the type included, and carry the new value 25.
    assertEquals("\"Hits per page\" \"INTEGER\" \"25\" \"1\" \"100\" \"hits\" \"Hits\"", g.elementAt(0));
    try {
      AppSettings.setProperty("No such property", "1");
      fail();
    } catch (ItemNotFoundException e) {
    }
  }

  @Test
  public void shippedConfigurationLoads() throws Exception {
    AppSettings.load("etc/Server.cfg");
    assertEquals(6018, AppSettings.getServerPort());
    assertEquals("127.0.0.1", AppSettings.getServerHost());
    assertFalse(AppSettings.listValues("F").isEmpty());
  }
}
