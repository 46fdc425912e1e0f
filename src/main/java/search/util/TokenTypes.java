/*
 * Holds public, reassignable int fields in three tiers, each set from a private value of 6, 5 or
 * 4.
 */
package search.util;

/**
 * Shared integer values in three tiers.
 */

public class TokenTypes{

    /**
     * These values are read once at class initialisation, so later changes do not reach the public
     * fields.
     */
    private static int HIGH = 6, MEDIUM = 5, LOW = 4;

    /**
     * Passed by ConnectionMaker2 to DelayedCallback.
     */
    public static int highAlpha = HIGH;
    public static int highBeta = HIGH;

    public static int mediumElse = MEDIUM;
    public static int mediumChar = MEDIUM;
    public static int mediumVoid = MEDIUM;
    public static int mediumNew = MEDIUM;
    public static int mediumLong = MEDIUM;
    public static int mediumIf = MEDIUM;
    public static int mediumByte = MEDIUM;
    public static int mediumDo = MEDIUM;
    public static int mediumInt = MEDIUM;
    public static int mediumNull = MEDIUM;

    public static int lowAlpha = LOW;
    public static int lowTry = LOW;
}
