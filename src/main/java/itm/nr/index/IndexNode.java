package itm.nr.index;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A node of the index tree.
 */

public class IndexNode extends BitmapEntry
{
  /**
   * Create an empty node
   */
  public IndexNode()
  {
    super();
  }

  /**
   * Returns the elements span, always 0
   * 
   */
  public short getSpan()
  {
    return 0;
  }

  /**
   * Returns the header size, always 0
   */
  protected int getHeaderSize()
  {
    return 0;
  }

  /**
   * Create a node as a copy of another one
   */
  public IndexNode(IndexNode n)
  {
    super(n);
  }

  /**
   * Intersection of two nodes
   */
  public IndexNode intersect(IndexNode n1, IndexNode n2)
  {
    // Only the high four header bits combine. With bit 0x20, the weight is taken from extra and
    // bits 0x40 and 0x10 are dropped.
    byte header = (byte) ((n1.header | n2.header) & 0xf0);

    if ((header & 0x20) != 0) // bit 0x20 set: combine the extra values
    {
      extra = minNonZeroInt(n1.extra, n2.extra);

      header &= ~0x40;
      header &= ~0x10;
    }

    // The 32 bytes hold 256 bits, and bit k of byte i matches values[i * 8 + k]; for example, byte
    // 3 bit 2 is slot 26.
    for (int i = 0; i < 32; i++)
    {
      bitmap[i] = (byte) (n1.bitmap[i] & n2.bitmap[i]);

      if (bitmap[i] != 0)
      // keep the smaller non-zero weight
      {
        for (int k = 0; k < 8; k++)
          if (((bitmap[i] >>> k) & 1) != 0)
            values[(i * 8) + k] = minNonZeroByte(
                n1.values[(i * 8) + k],
                n2.values[(i * 8) + k]);
      }
    }

    recount();

    // OR keeps whatever header bits this node already had.
    this.header |= header;

    // Combine the flags of both nodes
    this.flags = (byte) (n1.getFlags() | n2.getFlags());
    // Flag bits 0x4 and 0x8 never carry into the result.
    this.flags &= ~0xc;

    return this;
  }

  /**
   * Subtraction of two nodes
   */
  public IndexNode subtract(IndexNode n1, IndexNode n2)
  {
    byte header = (byte) (n1.header & ~n2.header);

    // The result takes the high header bits from n1 only.
    this.header &= 0xf; // keep the low bits
    this.header |= (byte) (n1.header & 0xf0); // the high bits come from n1

    if ((this.header & 0x20) != 0)
      extra = n1.extra;

    for (int i = 0; i < 32; i++)
    {
      bitmap[i] = (byte) (n1.bitmap[i] & ~n2.bitmap[i]);

      if (bitmap[i] != 0)
      {
        for (int k = 0; k < 8; k++)
          if (((bitmap[i] >>> k) & 1) != 0)
            values[(i * 8) + k] = n1.values[(i * 8) + k];
      }
    }

    recount();

    // Combine the flags of both nodes
    this.flags = (byte) (n1.getFlags() | n2.getFlags());
    this.flags &= ~0xc;

    return this;
  }

  /**
   * Union of two nodes
   */
  public IndexNode union(IndexNode n1, IndexNode n2)
  {
    byte header = (byte) ((n1.header | n2.header) & 0xf0);

    if ((header & 0x20) != 0)
    // bit 0x20 set: combine the extra values
    {
      extra = maxNonZeroInt(n1.extra, n2.extra);

      header &= ~0x40;
      header &= ~0x10;
    }

    for (int i = 0; i < 32; i++)
    {
      bitmap[i] = (byte) (n1.bitmap[i] | n2.bitmap[i]);

      if (bitmap[i] != 0)
      // set values
      {
        for (int k = 0; k < 8; k++)
          if (((bitmap[i] >>> k) & 1) != 0)
          // n1 or n2 ?
          {
            // A bit set in only one node copies that node's weight. A bit set in both takes
            // maxNonZeroByte, which gives 0 if either weight is 0.
            if (((n2.bitmap[i] >>> k) & 1) == 0)
              // n2 has the bit clear, duplicate n1 value
              values[(i * 8) + k] = n1.values[(i * 8) + k];
            else if (((n1.bitmap[i] >>> k) & 1) == 0)
              // n1 has the bit clear, duplicate n2 value
              values[(i * 8) + k] = n2.values[(i * 8) + k];
            else
              // both have the bit set
              values[(i * 8) + k] = maxNonZeroByte(
                  n1.values[(i * 8) + k],
                  n2.values[(i * 8) + k]);
          }
      }
    }

    recount();

    this.header |= header;

    // Combine the flags of both nodes
    this.flags = (byte) (n1.getFlags() | n2.getFlags());
    this.flags &= ~0xc;

    return this;
  }

  /**
   * Symmetric Difference of two nodes
   */
  public IndexNode symmetricDifference(IndexNode n1, IndexNode n2)
  {
    byte header = (byte) (n1.header & ~n2.header);

    this.header &= 0xf; // keep the low bits
    this.header |= (byte) (n1.header & 0xf0); // the high bits come from n1

    if ((this.header & 0x20) != 0)
      extra = n1.extra;

    for (int i = 0; i < 32; i++)
    {
      // Each result bit is set in exactly one node, so its value comes from that node.
      bitmap[i] = (byte) (n1.bitmap[i] ^ n2.bitmap[i]);

      if (bitmap[i] != 0)
      {
        for (int k = 0; k < 8; k++)
          if (((bitmap[i] >>> k) & 1) != 0)
          {
            if (((n1.bitmap[i] >>> k) & 1) != 0)
              values[(i * 8) + k] = n1.values[(i * 8) + k];
            else
              values[(i * 8) + k] = n2.values[(i * 8) + k];
          }
      }
    }

    recount();

    // Combine the flags of both nodes
    this.flags = (byte) (n1.getFlags() | n2.getFlags());
    this.flags &= ~0xc;

    return this;
  }

  /**
   * Clear the node.
   */
  public void clear()
  {
    super.clear();
    // This is zeroed here because buildIndex adds repeated weights to extra with +=.
    extra = 0;
  }

  /**
   * Does nothing
   */
  public void setLevel(short level)
  {
  }

  /**
   * Returns the index of the nth set bit in the entry
   */
  public short indexOfNthSet(short nth)
  {
    // nth counts from 1: with bits 3 and 7 set, nth 2 gives 7. With fewer than nth bits set, the
    // result is 256.
    short last = 0, i = 0;

    while (i < 256)
    {
      if (contains(i))
        last++;

      if (last == nth)
      {
        return i;
      }

      i++;
    }

    return i;
  }

  protected void onReset()
  {
  }

  /**
   * Returns the greater of the two values, or zero if either is zero
   */

  public static byte maxNonZeroByte(byte b1, byte b2)
  {
    // Zero wins: (0, 5) gives 0 and (3, 5) gives 5.
    byte maxb = (b1 > b2) ? b1 : b2;
    if (b1 == 0)
      return b1;
    if (b2 == 0)
      return b2;
    return maxb;
  }

  /**
   * Returns the greater of the two values, or zero if either is zero
   */

  public static int maxNonZeroInt(int b1, int b2)
  {
    int maxb = (b1 > b2) ? b1 : b2;
    if (b1 == 0)
      return b1;
    if (b2 == 0)
      return b2;
    return maxb;
  }

  /**
   * Returns the smaller value; if it is zero, returns the other one
   */

  public static byte minNonZeroByte(byte b1, byte b2)
  {
    // Zero loses: (0, 5) gives 5, (3, 5) gives 3 and (0, 0) gives 0.
    byte minb = (b1 < b2) ? b1 : b2;
    if (minb != 0)
      return minb;
    else if (b1 == 0)
      return b2;
    else
      return b1;
  }

  /**
   * Returns the smaller value; if it is zero, returns the other one
   */

  public static int minNonZeroInt(int b1, int b2)
  {
    int minb = (b1 < b2) ? b1 : b2;
    if (minb != 0)
      return minb;
    else if (b1 == 0)
      return b2;
    else
      return b1;
  }

  /**
   * 
   * Reads nodes from the file up to one with flag bit 0x2 set and returns
   * that node's total weight
   * 
   */

  public int readNode(RandomAccessFile indexStream) throws IOException
  {
    int curVal = 0;

    BitmapEntry tempNode = new IndexNode();

    // Nodes without flag bit 0x2 are read and passed over.
    do
    {
      tempNode.read(indexStream);
    } while ((tempNode.flags & 2) == 0);

    // set total weight
    if ((tempNode.header & 0x20) == 0)
    {
      // Without header bit 0x20, the weight is the sum of values over the set bits.
      for (int i = 0; i < 32; i++)
      {
        byte reg = tempNode.bitmap[i];

        for (int k = 0; k < 8; k++)
          if (((reg >>> k) & 1) != 0)
            curVal += tempNode.values[(i * 8) + k];
      }
    } else
    {
      curVal = tempNode.extra;
    }

    // try to skip the node's data, if any
    if ((tempNode.getHeader() & 0x10) != 0)
    {
      // Header bit 0x10 means that getValue() bytes of data follow the node.
      indexStream.skipBytes(tempNode.getValue());
    }

    return (curVal);
  }

}
