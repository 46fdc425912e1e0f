/*
 * Tests the trial check. main prints a result ending in Expired when etc/Parameters.sk is absent,
 * and isExpired refuses a file written in plain text, showing a dialog that needs a display.
 */
package app.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentario.tooltray.DialogButton;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

public class TrialTreeCheckTest {
  private File file = new File("etc/Parameters.sk");

  @Test
  public void mainReportsExpiredWithoutItsFile() {
    // This precondition requires that the working folder holds no such file. refusesWithItsFile
    // deletes the file in finally so the precondition holds on later runs.
    assertFalse(file.exists());
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      TrialTreeCheck.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().trim().endsWith("Expired"));
  }

  /** A file whose lines 5 and 6 are plain text of a long, current trial is refused. */
  @Test
  public void refusesWithItsFile() throws Exception {
    FileWriter writer = new FileWriter(file);
    writer.write("1\n2\n3\n4\n36500\nJan 1, 2020\n");
    writer.close();
    try {
      // Without a display the dialog cannot be built, so the HeadlessException shows that the
      // refusal path was taken.
      if (GraphicsEnvironment.isHeadless()) {
        try {
          TrialTreeCheck.isExpired();
          fail("the expired message is not shown");
        } catch (HeadlessException e) {
          // the "trial period has expired" dialog
        }
      } else {
        new DialogButton("OK");
        assertTrue(TrialTreeCheck.isExpired());
      }
    } finally {
      // Deleted even when the test fails, because mainReportsExpiredWithoutItsFile asserts that
      // the file is absent.
      file.delete();
    }
  }
}
