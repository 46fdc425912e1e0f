/*
 * Public static ints in three tiers: high 6, mid 5, low 4.
 */
package search.util;

/**
 * Fixed high, mid and low values.
 */
public class Extent {
  private static int typeHigh = 6;
  private static int typeMid = 5;
  private static int typeLow = 4;

  /**
   * Each public field is a separate copy of its tier value, so assigning one changes neither the
   * tier nor any other field.
   */
  public static int defaultHigh = typeHigh;
  public static int newHigh = typeHigh;
  
  public static int elseMid = typeMid;
  public static int ifMid = typeMid;
  public static int voidMid = typeMid;
  public static int forMid = typeMid;
  public static int intMid = typeMid;
  public static int doMid = typeMid;
  public static int gotoMid = typeMid;
  public static int defaultMid = typeMid;
  public static int bMid =typeMid;
  public static int longMid = typeMid;
  
  public static int nullLow = typeLow;
  public static int byteLow = typeLow;
}
