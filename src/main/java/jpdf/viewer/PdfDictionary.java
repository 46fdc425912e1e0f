/*
 * Hashtable of PDF dictionary entries keyed by name strings, starting at capacity 8 with load
 * factor 0.8. isType compares the "/Type" entry by reference, getValue resolves FontFile values
 * through ObjectResolver, and toString prints entries unresolved. main builds a sample dictionary
 * and prints its lookups, a missing key printing null.
 */
package jpdf.viewer;

import java.util.Enumeration;
import java.util.Hashtable;

/***
 * PdfDictionary is an internal representation of a PDF
 * /Type <<>>  object, supporting PDF_arrays, PDF_strings,
 * and numbers.
 */
public class PdfDictionary
  extends Hashtable
{
  private static final String TYPE_KEY = "/Type".intern();

  PdfDictionary()
  {
    super(8, 0.8f);
  }

  void setEntry(String key, Object value)
  {
    // Hashtable rejects null, so a null key or value throws NullPointerException.
    put(key, value);
  }

  boolean isType(String type)
  {
    // Compares by reference, so type must be interned like the stored value: in main, after
    // setEntry(t, foo), isType(foo) is true and isType(bar) false.
    return get(TYPE_KEY) == type;
  }

  /**
   * An FontFile value is resolved through ObjectResolver, while getUnresolved returns it unresolved. A
   * missing key gives null.
   */
  public Object getValue(String key)
  {
    Object value = get(key);
    if (value instanceof FontFile) {
      value = ObjectResolver.resolve((FontFile)value);
    }
    return value;
  }

  Object getUnresolved(String key)
  {
    return get(key);
  }

  public static void main(String[]  args)
  {
    String t = "/Type".intern();
    String foo = "/Foo".intern();
    String bar = "/Bar".intern();
    String d = "/D".intern();
    String bogus = "/Bogus".intern();

    PdfDictionary dict = new PdfDictionary();
    dict.setEntry(t,  foo);
    dict.setEntry(foo,  new Integer(123));
    dict.setEntry(bar,  new PdfString("this is a test"));
    PdfArray numbers = new PdfArray();
    numbers.add(new Double(1.0));
    numbers.add(new Double(3.4));
    numbers.add(new Double(2.3));
    numbers.add(new Double(3.141593));
    dict.setEntry(d, numbers);

    System.out.println("is(/Foo): "+dict.isType(foo));
    System.out.println("is(/Bar): "+dict.isType(bar));
    System.out.println("");
    System.out.println(t + ": " + dict.getValue(t));
    System.out.println(foo + ": " + dict.getValue(foo));
    System.out.println(bar + ": " + dict.getValue(bar));
    System.out.println(d + ": " + dict.getValue(d));
    System.out.println(bogus + ": " + dict.getValue(bogus));
    System.out.println("");
    System.out.println("enumeration:");

    Enumeration e = dict.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      System.out.println("  " + key + ": " + dict.getValue(key));
    }
  }

  public String toString()
  {
    // Entries follow the Hashtable's enumeration order, e.g. "<< /Type /Foo >>" for one entry.
    String result = "<<";
    Enumeration keys = keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      result += (" " + key + " " + getUnresolved(key));
    }
    result += " >>";
    return result;
  }
}
