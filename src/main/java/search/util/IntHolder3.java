/*
 * Mutable int box with a public value, zero by default, and a getter.
 */
package search.util;

/**
 * Class IntHolder3.
 */
public class IntHolder3 {
    
    public int value;

    public IntHolder3() {
        value = 0;
    }

    public IntHolder3(int vl) {
        value = vl;
    }

    public int getValue() {
        return value;
    }

}
