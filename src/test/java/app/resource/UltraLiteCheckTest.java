/*
 * Tests two expiry checks: the message UltraLiteCheck.main prints, and ExpiryTwo.isExpiredTwo.
 * isExpiredTwo reports expiry both with no test.dat in the working folder and with one made of
 * three zero-padded numeric fields.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UltraLiteCheckTest {
  private File file = new File("test.dat");

  @Test
  public void mainReportsExpired() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      UltraLiteCheck.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertEquals("You better buy a new UltraLite!", printed.toString().trim());
  }

  /** Without test.dat, and with one whose fields are plain numbers of a valid licence, it refuses. */
  @Test
  public void expiryTwoRefusesWithAndWithoutItsFile() throws Exception {
    // The test needs test.dat to be absent at the start. The finally block below deletes the file
    // written here, so the next run starts the same way.
    assertFalse(file.exists());
    assertTrue(ExpiryTwo.isExpiredTwo());
    FileOutputStream data = new FileOutputStream(file);
    // The three fields are joined with no separator, each padded to the length of its tag constant
    // from ExpiryBase. They are written as ISO-8859-1 bytes, one byte per character.
    data.write((field("4102444800000", ExpiryBase.tagA) + field("0", ExpiryBase.tagB)
                + field("4102444800000", ExpiryBase.tagC)).getBytes("ISO-8859-1"));
    data.close();
    try {
      assertTrue(ExpiryTwo.isExpiredTwo());
    } finally {
      file.delete();
    }
  }

  // the number with leading zeros, as wide as the field's tag
  private static String field(String number, String tag) {
    // Prepends zeros until the lengths match; a number as long as the tag or longer is returned
    // unchanged. For example, "0" with a four-character tag becomes "0000".
    while (number.length() < tag.length())
      number = "0" + number;
    return number;
  }
}
