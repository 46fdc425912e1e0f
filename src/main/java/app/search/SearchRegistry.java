/*
 * Keeps a static list of active searchers so their average search time can be computed.
 */
package app.search;

import java.util.Vector;

public class SearchRegistry {
    private static Vector activeSearches = new Vector();

    public static void register(AbstractSearcher handler) {
        activeSearches.addElement(handler);
    }

    public static synchronized void unregister(AbstractSearcher handler) {
        // Removes only the first entry equal to handler; an absent handler is ignored.
        for (int i = 0; i < activeSearches.size(); i++) {
            if (activeSearches.elementAt(i).equals(handler)) {
                activeSearches.removeElementAt(i);
                return;
            }
        }
    }

    public static synchronized int averageElapsed() {
        int totalMillis = 0;
        int counted = 0;
        for (int i = 0; i < activeSearches.size(); i++) {
            int elapsedMillis = ((AbstractSearcher) activeSearches.elementAt(i)).getSearchMillis();
            // Zero times are skipped, so 100, 0 and 250 give 350 / 2 = 175; with no non-zero times
            // it returns 0.
            if (elapsedMillis != 0) {
                totalMillis += elapsedMillis;
                counted++;
            }
        }
        if (counted == 0) {
            return 0;
        }
        return totalMillis / counted;
    }
}
