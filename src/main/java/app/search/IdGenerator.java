package app.search;

/*** this class is intended to be used as a source for distinct ids.   */
public class IdGenerator {

    private static int counter = 0;

    public synchronized static String nextId() {
        counter++;
        // The counter wraps to 0 instead of reaching Integer.MAX_VALUE, so ids repeat after the
        // wrap.
        if (counter == Integer.MAX_VALUE) {
            counter = 0;
        }
        return String.valueOf(counter);
    }

}
