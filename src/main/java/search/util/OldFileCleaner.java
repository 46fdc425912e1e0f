/*
 * A daemon thread, started by the constructor, that wakes every cleanInterval minutes. Each time
 * it deletes the .htm or .HTM files in the directory whose name begins with a millisecond time
 * before an underscore and that are at least maxAge minutes old. Names without such a numeric
 * prefix are left alone.
 */
package search.util;

import java.io.File;
import java.io.IOException;

/**
 * The OldFileCleaner periodically erases the .htm files in the given
 * directory whose name starts with a time in milliseconds older than
 * the given number of minutes.
 */
public class OldFileCleaner extends Thread {
  private File dir;
  private long maxAgeMillis;
  private long intervalMillis;

  public OldFileCleaner(String tmpDir, int cleanInterval, long maxAge,
                        int priority) throws IOException {
    dir = new File(tmpDir);
    if(!dir.isDirectory()) {
      throw new IOException(tmpDir + " is not a directory");
    }
    // Computed in int arithmetic, so a cleanInterval above 35791 minutes overflows; maxAge is
    // widened to long first.
    intervalMillis = cleanInterval * 60 * 1000;
    maxAgeMillis = (long)maxAge * 60 * 1000;
    setDaemon(true);
    setPriority(priority);
    start();
  }
  public void run() {
    long now;
    int idx;
    String[] names; 
    String prefix;

    while(true) {
      names = dir.list();
      now = System.currentTimeMillis();
      for(int i = 0; i < names.length; i++) {
        if(names[i].endsWith(".htm") || names[i].endsWith(".HTM")) {
          idx = names[i].indexOf('_');
          // Skips names with no underscore and names that start with one.
          if(idx < 1) {
            continue;
          }
          prefix = names[i].substring(0, idx);
          try {
            // With maxAge 30, maxAgeMillis is 1,800,000, so 1000_a.htm is deleted once now reaches
            // 1,801,000.
            if(now - Long.parseLong(prefix) >= maxAgeMillis) {
              (new File(dir.toString(), names[i])).delete();
            }
          } catch (NumberFormatException e) {
          }
        }
      }
      try {
        sleep(intervalMillis);
      } catch(InterruptedException ie) {
      }
    }
  }
}
