/*
 * Loads the server configuration and index catalog on construction, then creates the data
 * directory if needed and opens an IndexStore there. The failure flag and the store are static, so
 * every construction resets and overwrites state shared by all instances.
 */
package app.search;

import itm.nr.index3.IndexCatalog;
import search.util.AppSettings;
import search.util.IndexStore;
import search.util.TokenTypes;

import java.io.File;
import java.io.IOException;

public class SearchUtil {

    private static boolean loadFailed = false;
    private static IndexStore indexStore;

    /**
     * Constructor for SearchUtil.
     */
    public SearchUtil() {

        super();
        // Cleared on each construction, so the flag reflects only the latest load attempt.
        loadFailed = false;

        try {
            AppSettings.load("etc/Server.cfg");
            IndexCatalog.getInstance();
        } catch (IOException e) {
            System.out.println(
                "SearchUtil(): Cannot load server.cfg properly.");
            loadFailed = true;
        }
 
        try {
            // The store is opened only after a successful configuration load.
            if (!loadFailed) {
                File dir = new File(AppSettings.getDataDirectory());

                if (!dir.exists())
                    dir.mkdirs();
                // An IOException while opening the store is caught without touching loadFailed, so
                // isLoadFailed reports only configuration loading.
                indexStore =
                    new IndexStore(
                        AppSettings.getDataDirectory(),
                        AppSettings.getStoreName(),
                        AppSettings.getStoreOptions(),
                        TokenTypes.lowTry
                       );
            }
        } catch (IOException e) {}
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    
}
