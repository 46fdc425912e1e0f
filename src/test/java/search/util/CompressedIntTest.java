/*
 * Checks that CompressedInt writes a non-negative int in one to five bytes and that its three
 * readers (plain array, array with a Holder, DataInputStream) each give the value back.
 */
package search.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class CompressedIntTest {

  @Test
  public void roundTripsAtEveryLengthBoundary() throws Exception {
    // Each pair is the largest value of one length and the smallest of the next. For example, 0x7F
    // fits one byte and 0x80 needs two, so each byte holds seven bits of the value.
    int[] values = { 0, 0x7F, 0x80, 0x3FFF, 0x4000, 0x1FFFFF, 0x200000, 0xFFFFFFF, 0x10000000,
        Integer.MAX_VALUE };
    int[] lengths = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
    for (int i = 0; i < values.length; i++) {
      // Five bytes is the longest encoding, reached by Integer.MAX_VALUE.
      byte[] b = new byte[5];
      int n = CompressedInt.encode(values[i], b);
      assertEquals(lengths[i], n);
      assertEquals(n, CompressedInt.encodedLength(values[i]));
      assertEquals(values[i], CompressedInt.decodeEncodedInt(b));
      Holder pos = new Holder();
      // This form returns the byte count and leaves the value in pos.value.
      assertEquals(n, CompressedInt.decodeEncodedInt(pos, b));
      assertEquals(values[i], pos.value);
      // The stream holds only the n written bytes, so reading past them would end the stream.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 0, n));
      assertEquals(values[i], CompressedInt.readEncodedInt(in));
    }
  }

  @Test
  public void negativeNumberIsNotEncoded() {
    byte[] b = new byte[5];
    // A negative value gets a length of 0.
    assertEquals(0, CompressedInt.encode(-1, b));
  }
}
