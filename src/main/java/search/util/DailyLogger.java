/*
 * Writes timestamped messages to standard output, to a per-weekday file, or to both, as the level
 * bit mask chooses. The file name is baseName plus a weekday suffix, and the open file is kept
 * between calls. When log sees a weekday other than the stored one, it closes the file and starts
 * that day's file empty. log never reads the enabled flag.
 */
package search.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Daily logger class.
 */
public class DailyLogger {

  /**
   * Bit values for level; 3 sends entries to both outputs.
   */
  public static final int LEVEL_CONSOLE = 1;
  public static final int LEVEL_FILE    = 2;

  private static String[] DAY_NAMES = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };

  private String baseName;
  private int day;
  private int level = LEVEL_CONSOLE;
  private RandomAccessFile file;
  private boolean enabled;

  public DailyLogger(String baseName) {
    this.baseName = baseName;
    // getDay gives 0 for Sunday through 6, the indexes of DAY_NAMES.
    day = new Date().getDay();
  }
  public void closeFile() {
    if(file != null) {
      try {
        file.close();
      } catch(IOException ioe) {
        // ignored
      }
      file = null;
    }
  }
  public void finalize() {
    closeFile();
  }
  public boolean isEnabled() {
    return enabled;
  }
  public void log(String info) {
    String outMessage;
    int currentDay;
    // Stays true on the same weekday, so a reopened file, including on the first call, continues
    // at its end.
    boolean append = true;

    outMessage = new Date().toString() + ":" + info;
    if((level & LEVEL_CONSOLE) != 0) {
      System.out.println(outMessage);
    }
    if((level & LEVEL_FILE) != 0) {
      currentDay = new Date().getDay();
      if(currentDay != day) {
        append = false;
        closeFile();
        day = currentDay;
      }
      if(file == null) {
        // Deleting the old file means last week's entries for this weekday are dropped.
        if(append == false) {  // start new?
          (new File(baseName + "." + DAY_NAMES[currentDay])).delete();
        }
        try {
          file = new RandomAccessFile(baseName + "." + DAY_NAMES[currentDay], "rw");
          if(append) {
            file.seek(file.length());
          }
        } catch(IOException ioe) {
          // The file stays null on failure, so the next call retries the open.
          return;
        }
      }
      try {
        // writeBytes keeps only the low byte of each char.
        file.writeBytes(outMessage + "\r\n");
      } catch(IOException ioe) {
        // ignored
      }
    }
  }
  public void setLevel(int level) {
    this.level = level;
  }
  public void setEnabled(boolean state) {
    enabled = state;
  }
}
