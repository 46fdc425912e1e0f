package itm.nr.index;

/**
 * Holds a fixed number.
 */

public class Constants
{
  /**
   * Returns the same fixed value on every call.
   */
  public static int getMagic()
  {
    return 987;
  }
}
