/*
 * Character constants for the query operators plus three type codes; OPERATORS lists all five
 * operator characters, and OR_XOR and AND_NOT group them in pairs.
 */
package app.search;

public interface QueryOperators
{

    public static final String OPERATORS = "&|!^~";
    public static final String OR_XOR = "|^";
    public static final String AND_NOT = "&!";
    /**
     * ASCII codes: 38 is '&', 124 '|', 33 '!', 94 '^', 126 '~' and 32 a space, matching the
     * strings above.
     */
    public static final char AND = 38;
    public static final char OR = 124;
    public static final char NOT = 33;
    public static final char XOR = 94;
    public static final char NEAR = 126;
    public static final char SPACE = 32;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

}
