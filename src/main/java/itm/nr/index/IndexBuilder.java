package itm.nr.index;

import search.util.CharClass;
import search.util.ConfigException;
import search.util.DailyLogger;
import search.util.Log;
import search.util.RangeStream;
import search.util.SectionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Builds one term's path tree in memory, one stream per tree depth, then copies it depth first
 * into the index file. Each term in the terms list carries coded weight and path offset pairs that
 * point into the path list.
 */
public class IndexBuilder implements IndexConstants, IndexFlags
{
  // master streams

  private DataOutputStream[] outStreams; // one per level

  private ByteArrayOutputStream[] outBuffers; // one per level

  private DataInputStream[] inStreams; // one per level

  private RandomAccessFile indexFile; // the index

  private RandomAccessFile pathFile; // the path list

  private RandomAccessFile termsFile; // the terms list

  private String currentTerm;

  private int termCount;

  // tree state

  private static final int SLOT_COUNT = 20;

  /**
   * A path's length is used as a slot index, so it must stay below SLOT_COUNT.
   */
  private IndexNode[] nodes; // one node per slot

  /**
   * True while the slot's node has no child; mergeUp then gives it header 0xC0 and a zero value.
   */
  private boolean[] dirty; // dirty flag per slot

  private boolean bufferFull; // set when more coded data remains to be loaded

  private int totalBytes; // no. of bytes for coded paths

  private int remainingBytes; // remaining bytes that need to be loaded

  private byte[] buffer; // coded data read from the terms list

  private String tag;

  public IndexBuilder(String pathsFileName, String termsFileName, String tag)
      throws IOException
  {
    this.tag = tag;

    // alloc structures
    outStreams = new DataOutputStream[SLOT_COUNT];
    outBuffers = new ByteArrayOutputStream[SLOT_COUNT];
    inStreams = new DataInputStream[SLOT_COUNT];
    nodes = new IndexNode[SLOT_COUNT];
    dirty = new boolean[SLOT_COUNT];
    // The size must match the 50000 used in readNextTerm and buildIndex.
    buffer = new byte[50000];

    termCount = 0;
    totalBytes = 0;
    bufferFull = false;

    // set up vector structures
    for (int i = 0; i < SLOT_COUNT; i++)
    {
      nodes[i] = new IndexNode();
      outBuffers[i] = new ByteArrayOutputStream();
      outStreams[i] = new DataOutputStream(outBuffers[i]);
    }

    // try to open the path list

    try
    {
      // A failure is logged and then rethrown to the caller.
      pathFile = new RandomAccessFile(pathsFileName, "r");
    } catch (IOException e)
    {
      Log.log(getLogName(), new StringBuffer()
          .append("Error opening the path list file...")
          .append(e).toString(), 1);

      throw e;
    }

    // try to open the term list

    try
    {
      termsFile = new RandomAccessFile(termsFileName, "r");
    } catch (IOException e)
    {
      Log.log(getLogName(), new StringBuffer()
          .append("Error opening the terms' list file ..").append(e).toString(), 1);

      try
      {
        pathFile.close();
      } catch (IOException closeError)
      {
      }

      throw e;
    }
  }

  /**
   * Builds the node tree of the current term in the per-level memory streams
   */

  public void buildIndex() throws IOException
  {
    // readNextTerm must have returned true first, so that buffer, totalBytes and remainingBytes
    // describe the current term.
    int limit, totalRead, consumed, position;
    byte maxIndex = 0;
    DailyLogger logger = new DailyLogger();
    byte[] ldata = new byte[5];
    SectionInfo newPath = new SectionInfo();
    SectionInfo prevPath = new SectionInfo();

    // initialize node structure

    for (int i = 0; i < SLOT_COUNT; i++)
    {
      // Every slot starts empty and dirty, and stops being dirty once a child is attached below
      // it.
      nodes[i].clear();
      dirty[i] = true;
    }

    // 50000 - 49990 = 10 bytes, room for a weight and an offset of up to 5 coded bytes each.
    limit = (bufferFull) ? 49990 : totalBytes; // leaves room for the last
    // coded values
    totalRead = 0;

    while (true)
    {
      consumed = 0;
      position = 0;

      // consumed counts the bytes of this buffer load, and totalRead the bytes of the whole term.
      while (consumed < limit && totalRead < totalBytes)
      {
        // Decode the weight
        logger.baseName = position;
        // The start offset goes in through logger.baseName, and closeFile() returns the offset
        // just past the coded value.
        int codedLength = RangeStream.decodeInto(ldata, buffer, logger);
        int nextPosition = logger.closeFile();
        int weight = RangeStream.decodeValue(ldata);
        consumed += codedLength;
        totalRead += codedLength;

        // Decode the path offset
        logger.baseName = nextPosition;
        codedLength = RangeStream.decodeInto(ldata, buffer, logger);
        position = logger.closeFile();
        int pathOffset = RangeStream.decodeValue(ldata);
        consumed += codedLength;
        totalRead += codedLength;

        // Read the path
        try
        {
          pathFile.seek(pathOffset);
          newPath.read(pathFile);
        } catch (IOException | ConfigException e)
        {
          throw new IOException("Error reading a path record " + e);
        }

        // Analyze the path
        if (newPath.length > maxIndex)
          maxIndex = newPath.length;

        // For a repeated path, the weights add up on the deepest open node.
        if (newPath.samePathAs(prevPath)) // Is it the same?
        {
          nodes[newPath.length].extra += weight;
          continue;
          // NOTE: does not update prev
        } else
        {
          // Check for common parents
          byte divLevel = (prevPath.length <= newPath.length) ? prevPath
              .length : newPath.length;
          int i;

          // i stops at the first level where the paths differ, or at the shorter length.
          for (i = 0; i < divLevel && prevPath.pathBytes[i] == newPath.pathBytes[i]; i++)
            ;

          // Update the current node
          nodes[i].add((short) newPath.pathBytes[i]);

          // Save the previous path and merge up
          mergeUp(prevPath, i);

          // Add the rest of the path, starting again at level i
          for (; i < newPath.length; i++)
            nodes[i].add((short) newPath.pathBytes[i]);

          // store the weight at the path's last level
          nodes[newPath.length].extra = weight;
          // Only the node at the path's level gets header 0x80 and flags 0x12, which include the
          // 0x2 bit readNode stops at.
          byte level = newPath.level;

          // mark the node at the path's level
          nodes[level].setHeaderFlags((byte) -128);
          nodes[level].setFlags((byte) 18);

          // The parent now has a child, so mergeUp leaves its header and value alone.
          if (level > 0)
            dirty[level - 1] = false; // it was a child node

          // This is a copy, because newPath is reused for the next read.
          prevPath = new SectionInfo(newPath);
        }
      }

      // end of loop for current buffer
      if (totalRead >= totalBytes)
      { // path list ended
        break;
      }

      // shift the buffer

      for (int i = 0; i < 50000 - consumed; i++)
        buffer[i] = buffer[consumed + i];

      // The unconsumed tail now sits at the front, and the freed end is refilled. For example,
      // consumed 49992 moves 8 bytes and reads up to 49992 new ones.
      if (remainingBytes > consumed)
      {
        termsFile.read(buffer, 50000 - consumed, consumed);
        remainingBytes -= consumed;
        continue;
      }

      // This is the last load, so from here the inner loop ends on totalRead rather than on limit.
      termsFile.read(buffer, 50000 - consumed, remainingBytes);
      limit = 50000;
    }

    // merge up the structure to the root
    mergeUp(prevPath, 0);

    // Must insert and mark the root node if dirty
    if (dirty[0])
    {
      nodes[0].setHeaderFlags((byte) -64);
      nodes[0].setFlags((byte) 2);
    }

    try
    {
      // Only the root is written here; every deeper level was written by mergeUp(prevPath, 0).
      nodes[0].write(outStreams[0]);
    } catch (IOException e)
    {
    }

    // The root is cleared so that the next term starts from an empty slot 0.
    nodes[0].clear();
    dirty[0] = true;

    // open an input stream over each level's buffer

    for (int i = 0; i < SLOT_COUNT; i++)
      inStreams[i] = new DataInputStream(new ByteArrayInputStream(
          outBuffers[i].toByteArray()));
  }

  // recursive call for writing the tree to the index file

  public void writeTree(int level)
  {
    // Level streams must be read in the depth-first order mergeUp wrote them, after openIndex and
    // buildIndex.
    BitmapEntry savedNode = new IndexNode();

    try
    {
      savedNode.read(inStreams[level]); // read a node
    } catch (IOException e)
    {
    }

    byte header = savedNode.header;
    short length = savedNode.getBitCount();

    try
    {
      savedNode.write((DataOutput) indexFile); // write it to the index
    } catch (IOException e)
    {
    }

    // Each set bit stands for one entry at level + 1, so the bit count says how many entries to
    // copy or skip.
    if ((header & 0x40) == 0) // bit array node
    {

      for (short i = 0; i < length; i++)
      // recursive call for each child
      {
        writeTree(level + 1);
      }

    } else
    // skip the entries of this node at the next level
    {
      skipNodes(inStreams[level + 1], length);
    }
  }

  private String getLogName()
  {
    return "VectorBuilder";
  }

  public void closeIndex()
  {
    try
    {
      indexFile.close(); // close the index file
    } catch (IOException e)
    {
    }

  }

  /**
   * Streams that buildIndex already opened keep their own snapshot of the bytes.
   */
  public void resetBuffers()
  {
    for (int i = 0; i < SLOT_COUNT; i++)
      outBuffers[i].reset();
  }

  /**
   * openIndex must have been called first.
   */
  public void close() throws IOException
  {
    indexFile.close();
    pathFile.close();
    termsFile.close();
  }

  public String getTerm()
  {
    return currentTerm;
  }

  public int getCount()
  {
    return termCount;
  }

  public int getPosition() throws IOException
  {
    return (int) indexFile.getFilePointer();
  }

  /**
   * 
   * Reads the next term from the term list
   * 
   * @return false if the list has ended. If true was returned, getTerm()
   * returns the term
   */
  public boolean readNextTerm() throws IOException
  {
    int ch;
    int pos;

    pos = 0;

    byte[] tbuff = new byte[62];

    // Term bytes run up to a zero byte, and a term must fit in the 62-byte tbuff. End of file
    // before the zero byte means there are no more terms.
    while ((ch = termsFile.read()) > 0)
      tbuff[pos++] = (byte) ch;

    if (ch == -1)
    {
      return false;
    }

    // With a high byte of 0, each byte b becomes char (b & 0xff); for example, 0xE9 becomes
    // U+00E9.
    currentTerm = new String(tbuff, 0, 0, pos);

    termCount = RangeStream.readFrom(termsFile);
    totalBytes = RangeStream.readFrom(termsFile);

    remainingBytes = totalBytes;

    // Large data is loaded in parts. For example, totalBytes 120000 loads 50000 now and leaves
    // 70000 in remainingBytes for buildIndex.
    if (totalBytes > 50000)
    {
      termsFile.read(buffer, 0, 50000);
      remainingBytes = totalBytes - 50000;
      bufferFull = true;
    } else
    {
      termsFile.read(buffer, 0, totalBytes);
      bufferFull = false;
    }

    return true;
  }

  /*
   * Skips the given number of 3-byte entries in the stream
   */

  private void skipNodes(DataInput stream, int pos)
  {
    // A count of 0 or less skips nothing; 4 entries skip 12 bytes.
    if (pos > 0)
    // Don't bother calling skipBytes
    {
      try
      {
        stream.skipBytes(3 * pos);
      } catch (IOException e)
      {
      }
    }
  }

  public void openIndex(String indexFileName) throws IOException
  {
    // Try to open the index

    try
    {
      // Mode rw creates the file if it is absent and keeps any existing content, with writes
      // starting at offset 0.
      indexFile = new RandomAccessFile(indexFileName, "rw");
    } catch (IOException e)
    {
      Log.log(getLogName(), new StringBuffer()
          .append("Error creating or opening the index file ")
          .append(e).toString(), 1);

      throw e;
    }

  }

  /**
   * Writes the open nodes from p's deepest level up to untilLevel + 1, folding each one into its
   * parent. It does nothing when p.length <= untilLevel.
   */
  private void mergeUp(SectionInfo p, int untilLevel)
  {
    int written;

    // from the bottom level of the path up to untilLevel
    for (int level = p.length; level > untilLevel; level--)
    {
      BitmapEntry current = nodes[level];
      BitmapEntry parent = nodes[level - 1];

      // An empty node gets header 0xA0; bit 0x20 makes readNode take its weight from extra.
      if (current.getBitCount() == 0)
      {
        // empty node
        current.setHeaderFlags((byte) -96);
        current.setFlags((byte) 2);
        dirty[level] = false;
      } else
      {
        dirty[level - 1] = false; // UnMarked
      }

      // slot still flagged: mark the node and reset its value
      if (dirty[level])
      {
        // Header 0xC0 has bit 0x40, so writeTree skips this node's entries instead of recursing.
        current.setHeaderFlags((byte) -64);
        current.value = 0L;
        current.setFlags((byte) 2);
      }

      // write the current node, and get the size
      try
      {
        // The node is written before the parent is updated, because the parent needs the byte
        // count.
        written = current.write(outStreams[level]);
      } catch (IOException e)
      {
        written = 0;
      }

      // Update the parent an values
      parent.value += written;
      // A parent's value sums the bytes written below it; children of 12 and 8 bytes add 20, plus
      // their own values.
      parent.value += current.value;
      parent.extra += current.extra;
      // store the child's weight in the parent's slot
      parent.values[CharClass.charIndex(p.pathBytes[level - 1])] |= BitmapEntry
          .toSmallByte(current.extra);

      // The node is cleared only after its extra is folded in, and the slot becomes dirty again
      // for the next path.
      current.clear();

      dirty[level] = true;
    }
  }
}
