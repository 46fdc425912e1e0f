package search.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DataInput over an input stream, with its own line reading.
 */
public class LineDataInput extends InputStream implements DataInput {
  /**
   * Reused and grown across calls. readLine returns a copy, so later calls do not change earlier
   * results.
   */
  private char[] lineBuffer;
  /**
   * Terminator state is carried across calls, so how a line ends depends on the terminators of
   * earlier lines.
   */
  private boolean afterCr = false;
  private boolean skipLf = false;
  private DataInputStream input;
  
  /**
   * Initialize by wrapping stream
   * @param stream
   */
  public LineDataInput (InputStream stream) {
    // Every DataInput method delegates to this wrapper except readLine.
    input = new DataInputStream(stream);
  }
  
  /**
   * Read the next byte from the data stream.
   * @return The byte read
   */
  public int read () throws IOException {
    return input.read();
  }
  
  /**
   * Read boolean from data stream
   * @return A boolean value
   */
  public boolean readBoolean() throws IOException {
    return input.readBoolean();
  }

  /**
   * Read a byte value from data stream
   * @return A byte value
   */
  public byte readByte() throws IOException {
    return input.readByte();
  }
  
  /**
   * Reads a char value from the stream
   * @return A char value
   */
  public char readChar() throws IOException {
    return input.readChar();
  }
  
  /**
   * Reads a double value from the stream
   * @return A double value
   */
  public double readDouble() throws IOException {
    return input.readDouble();
  }

  /**
   * Read a float value from data stream
   * @return A float value
   */
  public float readFloat() throws IOException {
    return input.readFloat();
  }

  /**
   * Read bytes
   */
  public void readFully (byte[] b) throws IOException {
    input.readFully(b);
  }

  /**
   * Read bytes
   */
  public void readFully (byte[] b, int off, int len) throws IOException {
    input.readFully(b, off, len);
  }

  /**
   * Reads an integer value from the data stream.
   * @return An integer value
   */
  public int readInt() throws IOException {
    return input.readInt();
  }

  /**
   * Reads bytes up to a line terminator. Whether a CR or LF ends the line
   * depends on the terminators seen before.
   * @return String containing the contents of the line, or null
   * if a -1 byte is read at the start of the line.
   * @exception IOException If an IO error occurs
   */
  public String readLine() throws IOException {
    char[] buf = lineBuffer;
    if (buf == null) {
      buf = lineBuffer = new char[128];
    }

    int room = buf.length;
    int offset = 0;
    int c;

    while (true) {
      // Leaving this labelled block appends c to the line. A plain break out of the switch ends
      // the line instead.
      store: {
        switch (c = input.readByte()) {
          case -1:
          case '\n':
            if (! afterCr) {
              skipLf = true;
              afterCr = false;
              break;
            }

            if (afterCr) {
              afterCr = true;
              continue;
            }

          case '\r':
            if (skipLf) {
              break store;
            }

            afterCr = true;
            skipLf = false;
            break;

          default:
            break store;
        }

        if ((c == -1) && (offset == 0)) {
          return null;
        }
        return String.copyValueOf(buf, 0, offset);
      }

      // room counts free slots. When it runs out, the buffer grows to offset + 128, and room
      // becomes the new free space less the slot about to be filled. At offset 128 the new buffer
      // holds 256 and room is 127.
      if (--room < 0) {
        buf = new char[offset + 128];
        room = buf.length - offset - 1;
        System.arraycopy(lineBuffer, 0, buf, 0, offset);
        lineBuffer = buf;
      }
      // Each byte becomes one char, with no charset decoding.
      buf[offset++] = (char) c;
    }
  }
  
  /**
   * Reads a long value from the stream
   * @return A long value
   */
  public long readLong ( ) throws IOException {
    return input.readLong();
  }

  /**
   * reads a short value from the stream
   * @return A short value
   */
  public short readShort() throws IOException {
    return input.readShort();
  }
  
  /**
   * Read UTF-encoded string
   * @return The UTF-encoded String
   */
  public String readUTF() throws IOException {
    return input.readUTF();
  }

  /**
   * Read an unsigned byte
   * @return An unsigned byte
   */
  public int readUnsignedByte() throws IOException {
    return input.readUnsignedByte();
  }

  /**
   * Read an unsigned short
   * @return An unsigned short
   */
  public int readUnsignedShort() throws IOException {
    return input.readUnsignedShort();
  }

  /**
   * Skip bytes in the stream
   * @param bytes bytes to skip
   */
  public int skipBytes(int bytes) throws IOException {
    return input.skipBytes(bytes);
  }
}
