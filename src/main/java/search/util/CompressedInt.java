package search.util;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.RandomAccessFile;

/**
 * Static methods for comparing headers and for encoding and decoding
 * integers in a variable length form of one to five bytes.
 */
public class CompressedInt {

  /**
   * @param headerArray1
   * @param headerArray2
   * @return true if the first five bytes of the arrays are equal, false else
   */
  public static boolean sameHeader(byte[] headerArray1, byte[] headerArray2) {
    // Both arrays must hold at least five bytes, or ArrayIndexOutOfBoundsException is thrown.
    for (int index = 0; index < 5; index++) {
      if (headerArray1[index] != headerArray2[index]) {
        return false;
      }
    }
    return true;
  }

  /**
   * encode
   *
   * @param i the value to encode; if i is negative nothing is encoded
   * @param outVal receives the encoded bytes
   * @return length of byte array encoded.
   */
  public static int encode(final int i, byte[] outVal) {
    // The leading bits of the first byte give the length. 1xxxxxxx is one byte with 7 value bits,
    // 01xxxxxx two bytes with 14, 001xxxxx three with 21 and 0001xxxx four with 28. The byte 0x0F
    // is followed by all four bytes of the value. Value bytes come most significant first.
    // Example: 300 encodes as 0x41 0x2C, and 5 as 0x85.
    int[] ret = new int[4];
    int sz = 0;
    //initialize outVal
    for (int j = 0; j < 4; j++) {
      // Only four bytes are cleared. outVal must hold five for values of 1 << 28 or more, and at
      // least four even for a negative value.
      outVal[j] = 0;
    }
    // A negative value returns length 0 and leaves outVal zeroed.
    if (i < 0) {
      return sz;
    }
    ret[3] = i & 0xFF;
    if (i < (1 << 7)) {
      //1 byte code
      outVal[0] = (byte) (ret[3] | 0x80);
      sz = 1;
    } else {
      ret[2] = (i & 0xFF00) >>> 8;
      if (i < (1 << 14)) {
        outVal[1] = (byte) ret[3];	//least significant
        outVal[0] = (byte) (ret[2] | 0x40);
        sz = 2;
        //2 bytes code
      } else {
        ret[1] = (i & 0xFF0000) >>> 16;
        if (i < (1 << 21)) {
          outVal[2] = (byte) ret[3];	//least significant
          outVal[1] = (byte) ret[2];
          outVal[0] = (byte) (ret[1] | 0x20);
          sz = 3;
          //3 bytes code
        } else {
          ret[0] = (i & 0xFF000000) >>> 24;
          if (i < (1 << 28)) {
            outVal[3] = (byte) ret[3];	//least significant
            outVal[2] = (byte) ret[2]; //2nd least significant
            outVal[1] = (byte) ret[1];
            outVal[0] = (byte) (ret[0] | 0x10);
            sz = 4;
            //4 bytes code
          } else {
            outVal[4] = (byte) ret[3];	//least significant
            outVal[3] = (byte) ret[2];
            outVal[2] = (byte) ret[1];
            outVal[1] = (byte) ret[0];
            outVal[0] = (byte) 0x0F;
            sz = 5;
            //5 bytes code
          }
        }
      }
    }
    return sz;
  }

  /**
   * encodedLength
   *
   * @param i the value to evaluate, as encoded by encode(int, byte[])
   * @return the number of bytes to code the input parameter
   */
  public static int encodedLength(final int i) {
    // Must match the lengths chosen by encode, including 0 for negative values.
    if (i < 0) {
      return 0;
    }
    if (i < (1 << 7)) {
      return 1;
    } else if (i < (1 << 14)) {	//2 bytes
      return 2;
    } else if (i < (1 << 21)) {	//3 bytes
      return 3;
    } else if (i < (1 << 28)) {	//4 bytes
      return 4;
    } else {
      return 5;
    }
  }

  /**
   * copyEncodedInt
   *
   * @param ret -- out array for the encoded bytes
   * @param entireArray
   * @param ctr read position in entireArray, advanced past the copied bytes
   * @return sz -- the size of the int
   */
  public static int copyEncodedInt(final byte[] ret,
      final byte[] entireArray,
      Holder ctr) {
    int sz;

    // Copies the prefix byte and the bytes it announces, testing bits 0x80, 0x40, 0x20, 0x10 and
    // 0x08 in turn. 0x41 stops at the second test and gives 2. ret must hold up to five bytes.
    ret[0] = entireArray[ctr.value++];
    sz = 1;
    int lut = 0x80;
    try {
      while ((ret[0] & lut) == 0) {
        ret[sz] = entireArray[ctr.value++];
        lut >>>= 1;
        sz++;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // ctr has already moved past the bytes read when the exception is logged and rethrown.
      Log.log("Compress", "Error read Compress Integer" + e, Log.ERROR);
      throw e;
    }
    return sz;
  }

  /**
   * readEncodedInt
   *
   * @param position receives the decoded value
   * @param dis the stream to read from
   * @return sz -- size of int read, or 0 if invalid
   * @exception IOException on a read error
   */
  public static int readEncodedInt(Holder position, BufferedInputStream dis)
      throws java.io.IOException {
    short[] firstElement = new short[5];

    firstElement[0] = ((short) dis.read());
    // Keeps the unsigned byte value so the high-nibble test below works.
    firstElement[0] &= 0xff;
    // A high nibble of 8 to 15 means one byte, 4 to 7 two, 2 or 3 three and 1 four. A nibble of 0
    // is valid only as the exact byte 0x0F.
    int sz = (firstElement[0] & 0xF0) >>> 4;
    if (sz > 7) {
      position.value = (firstElement[0] & 0x7F);
      return 1;
    } else if (sz > 3) {
      firstElement[1] = ((short) dis.read());
      firstElement[1] &= 0xff;
      position.value = (firstElement[0] & 0x3F) << 8 |
          (firstElement[1]);
      return 2;
    } else if (sz > 1) {
      firstElement[1] = ((short) dis.read());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.read());
      firstElement[2] &= 0xff;
      position.value = (firstElement[0] & 0x1F) << 16 |
          (firstElement[1]) << 8 |
          (firstElement[2]);
      return 3;
    } else if (sz == 1) {
      firstElement[1] = ((short) dis.read());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.read());
      firstElement[2] &= 0xff;
      firstElement[3] = ((short) dis.read());
      firstElement[3] &= 0xff;
      position.value = (firstElement[0] & 0xF) << 24 |
          (firstElement[1]) << 16 |
          (firstElement[2]) << 8 |
          (firstElement[3]);
      return 4;
    } else if (firstElement[0] == 15) {
      firstElement[1] = ((short) dis.read());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.read());
      firstElement[2] &= 0xff;
      firstElement[3] = ((short) dis.read());
      firstElement[3] &= 0xff;
      firstElement[4] = ((short) dis.read());
      firstElement[4] &= 0xff;
      position.value = (firstElement[1]) << 24 |
          (firstElement[2]) << 16 |
          (firstElement[3]) << 8 |
          (firstElement[4]);
      return 5;
    }
    // Any other first byte returns 0 and leaves position unchanged.
    return 0;
  }

  /**
   * Same format as the BufferedInputStream version, but readByte throws EOFException at end of
   * file instead of returning -1.
   */
  public static int readEncodedInt(Holder position, RandomAccessFile dis)
      throws java.io.IOException {
    short[] firstElement = new short[5];

    firstElement[0] = ((short) dis.readByte());
    // readByte is signed: 0x85 arrives as -123, and the mask restores 133.
    firstElement[0] &= 0xff;
    int sz = (firstElement[0] & 0xF0) >>> 4;
    if (sz > 7) {
      position.value = (firstElement[0] & 0x7F);
      return 1;
    } else if (sz > 3) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      position.value = (firstElement[0] & 0x3F) << 8 |
          (firstElement[1]);
      return 2;
    } else if (sz > 1) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.readByte());
      firstElement[2] &= 0xff;
      position.value = (firstElement[0] & 0x1F) << 16 |
          (firstElement[1]) << 8 |
          (firstElement[2]);
      return 3;
    } else if (sz == 1) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.readByte());
      firstElement[2] &= 0xff;
      firstElement[3] = ((short) dis.readByte());
      firstElement[3] &= 0xff;
      position.value = (firstElement[0] & 0xF) << 24 |
          (firstElement[1]) << 16 |
          (firstElement[2]) << 8 |
          (firstElement[3]);
      return 4;
    } else if (firstElement[0] == 15) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.readByte());
      firstElement[2] &= 0xff;
      firstElement[3] = ((short) dis.readByte());
      firstElement[3] &= 0xff;
      firstElement[4] = ((short) dis.readByte());
      firstElement[4] &= 0xff;
      position.value = (firstElement[1]) << 24 |
          (firstElement[2]) << 16 |
          (firstElement[3]) << 8 |
          (firstElement[4]);
      return 5;
    }
    return 0;
  }

  /**
   * decodeEncodedInt
   *
   * @param position -- receives the decoded value
   * @param entireArray
   * @return sz -- the size of the int or 0 if invalid
   */
  public static int decodeEncodedInt(final Holder position,
      final byte[] entireArray) {
    short[] ret = new short[5];
    // The first four bytes are always read, so the array needs at least four even for a one-byte
    // value.
    for (int j = 0; j < 4; j++) {
      ret[j] = (short) entireArray[j];
      ret[j] &= 0xff;	//bytes are signed, keep the unsigned value
    }
    // Without a fifth byte, a 0x0F prefix decodes with 0 as its lowest byte.
    if (entireArray.length > 4) {
      ret[4] = (short) (entireArray[4] & 0xff);
    }
    int sz = (ret[0] & 0xF0) >>> 4;
    if (sz > 7) {
      position.value = (ret[0] & 0x7F);
      return 1;
    } else if (sz > 3) {
      position.value = (ret[0] & 0x3F) << 8 | (ret[1]);
      return 2;
    } else if (sz > 1) {
      position.value = (ret[0] & 0x1F) << 16 | (ret[1]) << 8 | (ret[2]);
      return 3;
    } else if (sz == 1) {
      position.value = (ret[0] & 0xF) << 24 |
          (ret[1]) << 16 |
          (ret[2]) << 8 |
          (ret[3]);
      return 4;
    } else if (ret[0] == 15) {
      position.value = (ret[1]) << 24 |
          (ret[2]) << 16 |
          (ret[3]) << 8 |
          (ret[4]);
      return 5;
    }
    return 0;
  }

  /**
   * readEncodedInt
   *
   * @param dis
   * @return the decoded value, or -1 if invalid
   * @exception IOException
   */
  public static int readEncodedInt(DataInput dis)
      throws java.io.IOException {
    short[] firstElement = new short[5];

    firstElement[0] = ((short) dis.readByte());
    firstElement[0] &= 0xff;
    int sz = (firstElement[0] & 0xF0) >>> 4;
    if (sz > 7) {
      return (firstElement[0] & 0x7F);
    } else if (sz > 3) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      return (firstElement[0] & 0x3F) << 8 |
          (firstElement[1]);
    } else if (sz > 1) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.readByte());
      firstElement[2] &= 0xff;
      return (firstElement[0] & 0x1F) << 16 |
          (firstElement[1]) << 8 |
          (firstElement[2]);
    } else if (sz == 1) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.readByte());
      firstElement[2] &= 0xff;
      firstElement[3] = ((short) dis.readByte());
      firstElement[3] &= 0xff;
      return (firstElement[0] & 0xF) << 24 |
          (firstElement[1]) << 16 |
          (firstElement[2]) << 8 |
          (firstElement[3]);
    } else if (firstElement[0] == 15) {
      firstElement[1] = ((short) dis.readByte());
      firstElement[1] &= 0xff;
      firstElement[2] = ((short) dis.readByte());
      firstElement[2] &= 0xff;
      firstElement[3] = ((short) dis.readByte());
      firstElement[3] &= 0xff;
      firstElement[4] = ((short) dis.readByte());
      firstElement[4] &= 0xff;
      return (firstElement[1]) << 24 |
          (firstElement[2]) << 16 |
          (firstElement[3]) << 8 |
          (firstElement[4]);
    }
    // -1 cannot be confused with a real value because encode never writes negatives.
    return -1;
  }

  /**
   * decodeEncodedInt
   *
   * @param entireArray
   * @return the decoded value, or -1 if invalid
   */
  public static int decodeEncodedInt(final byte[] entireArray) {
    short[] ret = new short[5];
    for (int j = 0; j < 4; j++) {
      ret[j] = (short) entireArray[j];
      ret[j] &= 0xff;	//bytes are signed, keep the unsigned value
    }
    if (entireArray.length > 4) {
      ret[4] = (short) (entireArray[4] & 0xff);
    }
    int sz = (ret[0] & 0xF0) >>> 4;
    if (sz > 7) {
      return (ret[0] & 0x7F);
    } else if (sz > 3) {
      return (ret[0] & 0x3F) << 8 | (ret[1]);
    } else if (sz > 1) {
      return (ret[0] & 0x1F) << 16 | (ret[1]) << 8 | (ret[2]);
    } else if (sz == 1) {
      return (ret[0] & 0xF) << 24 |
          (ret[1]) << 16 |
          (ret[2]) << 8 |
          (ret[3]);
    } else if (ret[0] == 15) {
      return (ret[1]) << 24 |
          (ret[2]) << 16 |
          (ret[3]) << 8 |
          (ret[4]);
    }
    // Uses the same -1 convention as readEncodedInt(DataInput).
    return -1;
  }
}
