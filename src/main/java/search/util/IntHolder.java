/*
 * Presents an InputStream as DataInput: every typed read and skipBytes is passed to a
 * DataInputStream wrapper, but readLine is implemented here. readLine turns each byte into one
 * char and reuses lineBuffer across calls. It keeps afterCr and skipLf between calls, and these
 * decide how the next CR or LF is treated.
 */
package search.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The IntHolder is a variation of the DataInputStream.
 * It implements the DataInput interface and reads lines
 * byte by byte, each byte as one character.
 */
public class IntHolder extends InputStream implements DataInput {
  private DataInputStream in;
  private char lineBuffer[];
  /**
   * afterCr is set when a CR ended a line; skipLf is set when an LF did.
   */
  private boolean afterCr=false,skipLf=false;

  public IntHolder(InputStream in) {
    this.in = new DataInputStream(in);
  }
  public int read() throws IOException {
    return(in.read());
  }
  public boolean readBoolean() throws IOException {
    return(in.readBoolean());
  } 
  public byte readByte() throws IOException {
    return(in.readByte());
  }
  public char readChar() throws IOException {
    return(in.readChar());
  }
  public double readDouble() throws IOException {
    return(in.readDouble());
  }
  public float readFloat() throws IOException {
    return(in.readFloat());
  }
  public void readFully(byte[] b) throws IOException {
    in.readFully(b);
  }
  public void readFully(byte[] b, int off, int len) 
    throws IOException {
    in.readFully(b, off, len);
  }
  public int readInt() throws IOException {
    return(in.readInt());
  }
  public String readLine() throws IOException {
    char buffer[] = lineBuffer;
    if(buffer == null)
      buffer = lineBuffer = new char[128];
    int room = buffer.length, offset = 0,c;

    while(true) {
      append: {
        // c holds a signed byte, so -1 matches the byte 0xFF; at end of stream readByte throws
        // EOFException instead of returning.
        switch(c = in.readByte()) {
        case -1:
        case 10:
          // An LF ends the line unless afterCr is set; in that case the LF is dropped and reading
          // goes on without storing it.
          if (!afterCr) {skipLf = true;afterCr=false;break;}
          else if (afterCr) {afterCr=true; continue;}
        case 13:
          // A CR ends the line and sets afterCr, unless skipLf is set; in that case the CR is
          // stored as text.
          if(skipLf) break append;
          afterCr=true;skipLf=false;
          break;
        default:
          break append;
        }
        if((c == -1) && (offset == 0)) {
          return(null);
        }
        return(String.copyValueOf(buffer, 0, offset));
      }
      // When every slot is used, the buffer grows to offset + 128: after 128 chars, the 129th
      // brings a 256-char buffer with room 127, since this char takes one slot.
      if (--room < 0){
      buffer = new char[offset + 128];
      room = buffer.length - offset - 1;

      System.arraycopy(lineBuffer, 0, buffer, 0, offset);
      lineBuffer = buffer;
      }
      buffer[offset++] = (char)c;
    }
  }
  public long readLong() throws IOException {
    return(in.readLong());
  }
  public short readShort() throws IOException {
    return(in.readShort());
  }
  public String readUTF() throws IOException {
    return(in.readUTF());
  }
  public int readUnsignedByte() throws IOException {
    return(in.readUnsignedByte());
  } 
  public int readUnsignedShort() throws IOException {
    return(in.readUnsignedShort());
  }
  public int skipBytes(int n) throws IOException {
    return(in.skipBytes(n));
  }

}
