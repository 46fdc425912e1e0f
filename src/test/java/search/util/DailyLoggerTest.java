/*
 * Checks that DailyLogger, at file level, appends each message to a file named by the base path
 * plus a three-letter weekday suffix.
 */
package search.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

public class DailyLoggerTest {

  @Test
  public void writesToTheFileOfTheWeekday() throws Exception {
    File dir = Files.createTempDirectory("log").toFile();
    String[] days = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
    DailyLogger logger = new DailyLogger(dir + File.separator + "event");
    logger.setLevel(DailyLogger.LEVEL_FILE);
    logger.log("first");
    logger.log("second");
    logger.closeFile();
    // Date.getDay gives 0 for Sunday through 6 for Saturday, which indexes days.
    File f = new File(dir, "event." + days[new Date().getDay()]);
    String text = new String(Files.readAllBytes(f.toPath()));
    // Each message is expected after a colon and ended by CR LF.
    assertTrue(text.contains(":first\r\n"));
    assertTrue(text.contains(":second\r\n"));
  }
}
