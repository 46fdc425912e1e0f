package app.search;

import java.util.Vector;

public class SearchRegistry {
    private static Vector activeSearches = new Vector();

    public static void register(AbstractSearcher handler) {
        activeSearches.addElement(handler);
    }

    /**
     * Removes only the first entry equal to the handler.
     */
    public static synchronized void unregister(AbstractSearcher handler) {
        for (int i = 0; i < activeSearches.size(); i++) {
            if (activeSearches.elementAt(i).equals(handler)) {
                activeSearches.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Handlers still at zero are left out. Times 300, 400 and 0 give 700 / 2 = 350, rounded down
     * by integer division. Returns 0 when none count.
     */
    public static synchronized int averageElapsed() {
        int i = 0;
        int i2 = 0;
        for (int i3 = 0; i3 < activeSearches.size(); i3++) {
            int elapsedMillis = ((AbstractSearcher) activeSearches.elementAt(i3)).getSearchMillis();
            if (elapsedMillis != 0) {
                i += elapsedMillis;
                i2++;
            }
        }
        if (i2 == 0) {
            return 0;
        }
        return i / i2;
    }
}
