package itm.nr.nradmin;

import static itm.nr.nradmin.Gui.click;
import static itm.nr.nradmin.Gui.select;
import static itm.nr.nradmin.Gui.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentario.tooltray.DialogButton;

import java.io.File;

import org.junit.Test;

/**
 * The "Build index" card builds the selected index and shows its progress; the limit checks after
 * the build end the program, so the admin runs in a program of its own, as SDCDBuild does. A
 * second program then enables, disables and makes default the built index in the Index Manager.
 */
public class BuildIndexTest {
  static final String DB = "guibuild";

  @Test
  public void buildEndsInTheLimitCheckThenTheManagerSetsTheIndexState() throws Exception {
    Gui.assumeDisplay();
    assertEquals(255, run("build"));
    assertTrue(new File("database/" + DB + "/index.idx").exists());
    assertEquals(0, run("manage"));
  }

  static int run(String job) throws Exception {
    return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), BuildIndexTest.class.getName(), job)
        .inheritIO().start().waitFor();
  }

  /** build: builds the index from a folder of its own; manage: sets its states, deletes it. */
  public static void main(String[] args) {
    try {
      CDAdminUI ui = Gui.cdAdmin();
      NRCPClient net = ui.getNRCPClient();
      if (args[0].equals("build")) {
        File cd = new File("target/gui-build").getAbsoluteFile();
        cd.mkdirs();
        Gui.write(cd + "/notes.txt", "giraffes and zebras\n".getBytes());
        net.db().delete(null, 0, DB);
        net.db().create(null, 0, DB);
        net.files().open(null, 0, DB);
        net.files().set(null, 0, "file://" + cd, cd.getPath());
        net.files().close(null, 0);
        net.url().open(null, 0, DB);
        net.url().set(null, 0, "T", "file://" + cd, "A", "D", "F", null);
        net.url().close(null, 0);
        ui.setDatabase(new ConfigObject(DB));
        click(show(ui, ui.buildindex), "Build index");
        // the limit check's message is answered OK, and then it ends the program
        for (int i = 0; i < 120; i++) {
          new DialogButton("OK").join();
          Thread.sleep(1000);
        }
        System.exit(2);
      }
      ConfigPanel p = (ConfigPanel) show(ui, ui.configpanel);
      String[] clicks = { "Set Default !", "Clear Default !", "Disable !", "Enable  !", "Disable !" };
      String[] states = { "Default Index", "Enabled", "Completed", "Enabled|Default Index", "Completed" };
      for (int i = 0; i < clicks.length; i++) {
        select(p.displayed_, "\"" + DB + "\"");
        click(p, clicks[i]);
        String entry = p.displayed_.getSelectedItem();
        assertTrue(clicks[i] + ": " + entry, entry.matches("\"" + DB + "\" +(" + states[i] + ")"));
      }
      click(p, "Delete");
      click(ui.dialog_.ok);
      System.exit(new File("database/" + DB).exists() ? 1 : 0);
    } catch (Throwable e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
}
