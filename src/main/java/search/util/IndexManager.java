package search.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/* Manages the single index worker of this JVM through static methods.
*/

public class IndexManager {
  
  public static final String EXT_LIST_NAME = "Ext.lst";

  private static OldFileCleaner fileCleaner = null;
  
  private static boolean done = false;

  /**
   * Stage numbers are 1-based: stage 1 is "Master Vector" and stage 5 is "Character Tree".
   */
  private static String[] STAGE_NAMES =
          {"Master Vector", "Parsing", "Merging", "Indexing", "Character Tree"};

  
/**
	Copies the extension list etc/Ext.lst into the directory
	pointed to by the String argument.

	@param directoryString name of directory to copy Ext.lst into.
*/

  public static void copyExtListTo (String directoryString) throws IOException {
    EscapingProperties extTokenizer = new EscapingProperties();
    // Both paths are relative to the working directory.
    extTokenizer.loadFromFile("etc" + File.separator + EXT_LIST_NAME);
    extTokenizer.saveToFile(directoryString + File.separator + EXT_LIST_NAME, "");
  }

  
  public static void startFileCleaner() {
    try {
      // An IOException is ignored, so fileCleaner keeps its earlier value, which is null on first
      // use.
      fileCleaner = new OldFileCleaner(AppSettings.getCleanupDirectory(), AppSettings.getCleanupInterval(),
			      AppSettings.getCleanupAge(), Extent.byteLow);
    } catch (IOException ioe) {}
  }

/**
	Use InetAddress to try and find the host name

	@return host name of the machine or string "Unknown"
*/
  public static String getHostName () {

    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException uhe) {}
    return "Unknown";
  }

/**
	Checks if indexing is done yet.
*/

  public static boolean isDone() {
    return done;
  }

/**
	Returns the name of the stage.
*/

  public static String getStageName(int stage) {
    try {
      // Any stage outside 1..5, such as 0 or 6, gives an empty name.
      return STAGE_NAMES[stage - 1];
    } catch (IndexOutOfBoundsException ibe) { return ""; }
  }

/**
	Destroys old fileCleaner object and reconstructs a new one.

*/ 

  public static void restartFileCleaner() {
    if (fileCleaner != null) {
      // The running worker is stopped before its replacement is built.
      fileCleaner.stop();
    }
    try {
      // On IOException the stopped worker stays referenced.
      fileCleaner = new OldFileCleaner(AppSettings.getCleanupDirectory(), AppSettings.getCleanupInterval(),
			      AppSettings.getCleanupAge(), Extent.byteLow);
      } catch (IOException ioe) {}
  }

/**
	Sets the indexer to be done.
*/

  public static void markDone() {
    // Nothing in this class resets the flag once it is set.
    done = true;
  }

}
