/*
 * Runs PdfDictionary's own main with standard output captured and checks its printed results for a
 * name test, a number array and a missing key.
 */
package jpdf.viewer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PdfDictionaryTest
{
  @Test
  public void selfTest() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      PdfDictionary.main(new String[0]);
    }
    finally
    {
      // Restored in finally so a failing main still leaves System.out usable for later tests.
      System.setOut(out);
    }
    String text = printed.toString();
    assertTrue(text.indexOf("is(/Foo): true") >= 0 && text.indexOf("is(/Bar): false") >= 0);
    assertTrue(text.indexOf("/D: [ 1.0 3.4 2.3 3.141593 ]") >= 0);
    assertTrue(text.indexOf("/Bogus: null") >= 0);
  }
}
