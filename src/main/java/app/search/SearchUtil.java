package app.search;

import java.io.File;
import java.io.IOException;
import itm.nr.index3.NRIndexCatalog;
import search.util.Extent;
import search.util.OldFileCleaner;
import search.util.AppSettings;

/**
 * Performs required tasks to start a Search Engine.
 * <p>
 * The initialization tasks includes:
 * <ul>
 * <li>Loading the Settings.
 * <li>Loading the IndexCatalog.
 * <li>Creating the temporary directory if needed.
 * <li>Create an OldFileCleaner.
 * </ul>
 * <p>
 */
public class SearchUtil {

  // Constructor tries to read config file and start up the
  // OldFileCleaner.
  public SearchUtil() {
    failed = false;

    try {
      AppSettings.load( "etc/Server.cfg" );
      NRIndexCatalog.getInstance();
    } catch ( IOException e ) {
      System.out.println( "SearchUtil(): Cannot load server.cfg properly." );
      failed = true;
    }

    try {
      if ( failed == false ) {
        File tmpDir = new File( AppSettings.getTempDir() );
        if ( !tmpDir.exists() )
          tmpDir.mkdirs();
        cleaner = new OldFileCleaner( AppSettings.getTempDir(), AppSettings.getCleanupInterval(),
            AppSettings.getMaxFileAge(), Extent.byteLow );
      }
    } catch ( IOException e ) {}
  }

  public boolean hasFailed() {
    return failed;
  }

  // True if server.cfg could not be loaded.
  private static boolean failed;

  private static OldFileCleaner cleaner;

}
