/*
 * Joins two Hashtables into one Enumeration that yields every key, or every value, of the first
 * table and then those of the second.
 */
package app.resource;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Enumerates the keys or elements of the first table, then those of the second.
 */
class ChainedEnumeration implements Enumeration {
  Enumeration firstEnum, secondEnum;
  /**
   * Starts true and turns false once the first enumeration is exhausted; it never turns back.
   */
  boolean useFirst;

  ChainedEnumeration(Hashtable first, Hashtable second, boolean keys) {
    if (keys) {
      firstEnum = first.keys();
      secondEnum = second.keys();
    }
    else {
      firstEnum = first.elements();
      secondEnum = second.elements();
    }
    useFirst = true;
  }

  public boolean hasMoreElements() {
    boolean out;
    if (useFirst) {
      out = firstEnum.hasMoreElements();
      if (out) {
        return true;
      }
      else {
        // Only this switch moves nextElement to the second table, so callers must call
        // hasMoreElements before each nextElement.
        useFirst = false;
        return secondEnum.hasMoreElements();
      }
    }
    else {
      return secondEnum.hasMoreElements();
    }
  }

  public Object nextElement() {
    if (useFirst) {
      return firstEnum.nextElement();
    }
    else {
      return secondEnum.nextElement();
    }
  }
}
