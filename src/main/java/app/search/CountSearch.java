/*
 * Stores an integer state, default 0, boxed into the inherited value field, and sets count to 2.
 */
package app.search;

public class CountSearch extends QueryStringUtil {
    public CountSearch() {
        this(0);
    }
    
    public CountSearch(int state) {
        setValue(state);
        this.count = 2;
    }
    
    public void setValue(int state) {
        value = new Integer(state);
    }
}
