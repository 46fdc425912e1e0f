/*
 * Extracts the bytes of a stream whose name starts with Workbook or Book from a sector-based
 * container file, then splits them into word tokens. loadWorkbook reads the header and builds the
 * 512-byte sector table and the 64-byte short-sector table. It then reads the directory into
 * DirectoryEntry records, records the root chain in sectorChain and copies the chosen stream into
 * charBuffer. parseInto triggers that load and registers one section over the buffer. After that,
 * nextBuffer hands out tokens from readPos; before a load it returns empty. Multi-byte integers
 * are decoded little-endian.
 */
package app.doc;

import search.util.Extent2;
import search.util.FieldRecord;
import search.util.FileUtil;
import search.util.PropertyFile;

import java.io.EOFException;
import java.io.IOException;
import java.util.StringTokenizer;

public class WorkbookReader extends BaseParser {

  /**
   * Values decoded from one 128-byte directory record by readDirectoryEntries; name keeps at most
   * 32 chars, each the low byte of a two-byte unit.
   */
  class DirectoryEntry {

    char name[] = new char[32];
    byte type;
    long size;
    long rightSibling, child;
    int leftSibling;
    long createdTime, modifiedTime;
    long createdTimeHigh, modifiedTimeHigh;
    long startSector;
  }

  /**
   * Holds the selected stream one byte per char; bufferLength counts the filled part and readPos
   * is the token cursor.
   */
  private char[] charBuffer;
  private int bufferLength;
  private int readPos;
  /**
   * Large-sector indexes of the root entry's chain, set by buildChain; sectorOffset uses it to
   * locate 64-byte short sectors, and it is null when that chain is empty.
   */
  private int sectorChain[];
  private DirectoryEntry directoryEntries[];
  private int scratchIndex;

  public WorkbookReader(PropertyFile fields) {
    super(fields);
  }

  /**
   * Table entries are decoded as unsigned 32-bit values, so they equal -2 only after the cast to
   * int.
   */
  private static final int CHAIN_END = -2;

  /**
   * The first pass counts links up to maxEntries and fails on any index outside table; the second
   * copies them into sectorChain. A chain that ends at once leaves sectorChain null and still
   * succeeds.
   */
  private boolean buildChain(int start, int table[], int maxEntries) {
    int i;
    int index;
    int chainLength;

    i = 0;
    for (index = start; i < maxEntries && index != CHAIN_END; ++i, index = table[index]) {
      if (index < 0 || index >= table.length) return false;
    }
    chainLength = i;

    if (chainLength <= 0) {
      sectorChain = null;
      return true;
    }

    sectorChain = new int[chainLength];
    index = start;
    for (i = 0; i < maxEntries && index != CHAIN_END; ++i, index = table[index]) {
      sectorChain[i] = index;
    }
    return true;
  }

  /**
   * Fills targetTable with up to maxEntries entries, 128 per listed block read at (block + 1) *
   * 512, past the 512-byte header; fails if a block yields no entries.
   */
  private boolean readChainedBlocks(int blockList[], int blockListLength,
                                    int targetTable[], int maxEntries) throws IOException {
    int remaining = maxEntries;
    int t = 0, i;
    for (i = 0; i < blockListLength && remaining != 0; ++i) {
      int length = readSectorList(targetTable, remaining,
                                  (blockList[i] + 1) * 512, t);
      if (length == 0) return false;
      t += length;
      remaining -= length;
    }
    return true;
  }

  private boolean readDirectoryEntries(int directorySectorList[],
                                       int directorySectorCount) throws IOException {
    byte entryBuffer[] = new byte[128];
    int totalDirectoryEntries = ((directorySectorCount * 512) / 128);
    int offset, k, sector, n;
    for (int i = 0; i < totalDirectoryEntries; ++i) {
      offset = i * 128;
      sector = offset / 512;
      k = offset % 512;
      // Absolute offset of record i: for i = 5 the byte offset 640 gives list slot 1 and in-sector
      // offset 128, so the seek goes to (list[1] + 1) * 512 + 128.
      n = ((directorySectorList[sector] + 1)) * 512 + k;
      source.seek(n);
      readFully(entryBuffer, 0, 128);
      // The stored name length is in bytes; capping it at twice the array length keeps the copy
      // within the 32 chars.
      int nameUnicodeLength = Math.min((int) readUnsignedShort(0x40, entryBuffer),
                                       2 * directoryEntries[i].name.length);
      byte unicodeName[] = new byte[nameUnicodeLength];
      int uB;
      for (k = 0, uB = 0; k < nameUnicodeLength; k += 2, ++uB) {
        directoryEntries[i].name[uB] = (char) entryBuffer[k];
      }
      String unicodeNameString = new String(directoryEntries[i].name);
      directoryEntries[i].type = entryBuffer[0x42];
      directoryEntries[i].rightSibling = readInt32LE(0x48, entryBuffer);
      directoryEntries[i].child = readInt32LE(0x4C, entryBuffer);
      directoryEntries[i].startSector = readInt32LE(0x74, entryBuffer);
      directoryEntries[i].size = readInt32LE(0x78, entryBuffer);
      directoryEntries[i].createdTime = readInt32LE(0x64, entryBuffer);
      directoryEntries[i].modifiedTime = readInt32LE(0x6c, entryBuffer);
      directoryEntries[i].createdTimeHigh = readInt32LE(0x68, entryBuffer);
      directoryEntries[i].modifiedTimeHigh = readInt32LE(0x70, entryBuffer);
    }
    return true;
  }

  /**
   * Same block-to-table fill as readChainedBlocks, here loading the short-sector table.
   */
  private boolean loadSectorIndexes(int shortSectorList[], int shortSectorListCount,
                                    int shortSectorIndex[], int shortSectorIndexCount) throws IOException {
    int k, n, t;

    n = 0;
    int remaining = shortSectorIndexCount;
    for (t = 0; t < shortSectorListCount && remaining != 0; ++t) {
      k = readSectorList(shortSectorIndex, remaining, (shortSectorList[t] + 1) * 512, n);
      if (k == 0) return false;
      n += k;
      remaining -= k;
    }

    return true;
  }

  private boolean copyChainRange(int startSector, int chain[], int shortSectorIndexCount, int sectorLength,
                                 byte buffer[], int startIndex, int length) throws IOException {

    int wb = 0;
    for (int sector = startSector; sector != CHAIN_END && length != 0; sector = chain[sector]) {
      if (sector < 0 || sector >= chain.length) return false;
      if (startIndex >= sectorLength) {
        startIndex -= sectorLength;
        continue;
      }
      long n = sectorOffset(sector, sectorLength) + startIndex;
      int read = Math.min(sectorLength - startIndex, length);
      startIndex = 0;
      source.seek((int) n);
      readFully(buffer, wb, read);
      wb += read;
      length -= read;
    }
    return true;
  }

  /**
   * Fails with a bare IOException if the load fails; otherwise one section from offset 0 covers
   * every loaded char.
   */
  public void parseInto(int r, ReaderFactory here) throws IOException {
    if (!loadWorkbook()) {
      throw new IOException();
    }
    Extent2 info = new Extent2();
    info.offset = 0;
    info.size = bufferLength;
    here.addSection(info);
    return;
  }

  /**
   * Copies bytes one-for-one after bufferLength; loadWorkbook sizes charBuffer to the stream
   * length so they fit.
   */
  private void appendToBuffer(byte toAppend[], long length) {
    byte b;
    for (int t = 0; t < length; ++t) {
      b = toAppend[t];
      charBuffer[bufferLength++] = (char) b;
    }
    return;
  }

  /**
   * Anything FileUtil rejects as a name or path char becomes a space, which nextBuffer treats as a
   * separator; reading past the end throws, and nextBuffer catches it.
   */
  private char readTokenChar() throws IOException, EOFException {
    char here = charBuffer[readPos++];
    if (FileUtil.isNameChar(here) || FileUtil.isPathPunctuation(here)) {
      return here;
    }
    else return ' ';
  }

  /**
   * The title is the last slash- or backslash-separated segment of the path, so
   * /docs/q1/report.xls gives report.xls; a path with no segments keeps the whole string.
   */
  public FieldRecord nextNode() throws IOException {
    builder.clear();
    StringTokenizer tokenizer = new StringTokenizer(sourceUrl.getFile(), "\\/");
    String name = sourceUrl.getFile();
    while (tokenizer.hasMoreTokens()) {
      name = tokenizer.nextToken();
    }
    builder.setTitle(name);
    return builder;
  }

  /**
   * Skips separators, then gathers chars up to the next one; chars beyond 62 are dropped but still
   * consumed.
   */
  public StringBuffer nextBuffer() throws IOException {
    char here = ' ';
    textBuffer.setLength(0);
    if (readPos >= bufferLength) return textBuffer;
    try {
      here = readTokenChar();
      while (Character.isWhitespace(here) && readPos < bufferLength) {
        //  SKIP
        here = readTokenChar();
      }
      while (!Character.isWhitespace(here) && readPos < bufferLength) {
        if (textBuffer.length() < 62) {
          textBuffer.append(here);
        }
        here = readTokenChar();
      }
    }
    // in case of EOF
    catch (Throwable e) {
    }
    // The loops stop at the end before storing the last char read, so it is added here: for the
    // buffer ab, a is added in the loop and b here.
    if (readPos == bufferLength && !Character.isWhitespace(here)) {
      if (textBuffer.length() < 62) textBuffer.append(here);
    }
    return textBuffer;
  }

  /**
   * A 512-byte sector s sits at (s + 1) * 512. A short sector sits in large sector sectorChain[s /
   * 8] at slot s % 8: for s = 10 with sectorChain[1] = 5 the offset is (6 * 8 + 2) * 64 = 3200.
   */
  private long sectorOffset(int sector, int sectorLength) {
    long result;
    long n;
    switch (sectorLength) {
      case 64: {
        int sectorChainIndex = sector / 8;
        int sectorIndex = sector % 8;
        n = sectorChain[sectorChainIndex];
        result = (long) (n + 1) * 8 + sectorIndex;
        return result * 64;
      }
      case 512: {
        result = (long) sector + 1;
        return result * 512;
      }
      default:
        return 0;
    }
  }

  private boolean loadWorkbook() throws IOException {
    int N;

    int i, k;
    int n;
    int sectorLength;
    long pos, nextPos;
    int boundedSectors;
    int startSector;
    int directorySectorList[], directorySectorCount, shortSectorList[];
    int shortSectorIndex[], shortSectorIndexCount;
    int shortSectorTable[];
    int dataChain[];
    int shortStartSector;
    int scratchStartSector = 0;
    long scratchSectorCount = 0;
    byte scratchBuffer[];
    int scratchIndex;
    int scratchLength;

    // Whole sectors only, one of them the header: a 6144-byte file gives N = 12 and boundedSectors
    // = 11.
    N = (int) ((long) source.getSize()) / 512;

    boundedSectors = N - 2 + 1;
    // Header gives the count of table blocks listed from 0x4C, the first directory sector and the
    // short-sector table's first sector; the root entry gives the short storage's size and start.
    startSector = (int) readIntAt(44);
    shortStartSector = (int) readIntAt(48);
    shortSectorIndexCount = (int) readIntAt(60);
    // root entry size counted in 64-byte short sectors
    int rootSize = (int) (readIntAt((shortStartSector + 1) * 512 + 0x78) / 64L) - 1 + 1;
    int rootStart = (int) readIntAt((shortStartSector + 1) * 512 + 0x74);

    // Rejects negative counts, more listed blocks than sectors, and more than eight short sectors
    // per file sector before any array is sized from them.
    if (boundedSectors < 0 || startSector < 0 || startSector > boundedSectors
        || rootSize < 0 || rootSize > (long) N * 8) {
      return false;
    }

    directorySectorList = new int[startSector];
    shortSectorList = new int[boundedSectors];

    for (i = 0; i < startSector; ++i) {
      pos = readIntAt(0x4C + 4 * i);
      directorySectorList[i] = (int) pos;
    }
    if (!readChainedBlocks(directorySectorList, startSector, shortSectorList, boundedSectors)) return false;
    shortSectorIndex = new int[boundedSectors];
    shortSectorTable = new int[rootSize];
    nextPos = shortSectorIndexCount;
    // Lists the short-sector table's blocks by following its chain through the main table.
    for (i = 0; i < boundedSectors && nextPos != CHAIN_END; ++i) {
      if (nextPos < 0 || nextPos >= boundedSectors) return false;
      shortSectorIndex[i] = (int) nextPos;
      nextPos = shortSectorList[(int) nextPos];
    }

    if (!loadSectorIndexes(shortSectorIndex, boundedSectors, shortSectorTable, rootSize)) return false;

    // Counts the directory chain, then records its sectors in order for readDirectoryEntries.
    for (directorySectorCount = 0, n = shortStartSector; directorySectorCount < boundedSectors && n != CHAIN_END;
         ++directorySectorCount, n = shortSectorList[n]) {
      if (n < 0 || n >= boundedSectors) return false;
    }
    directorySectorList = new int[directorySectorCount];

    for (i = shortStartSector, k = 0; k < boundedSectors && i != CHAIN_END; ++k, i = shortSectorList[i]) {
      directorySectorList[k] = i;
    }

    directoryEntries = new DirectoryEntry[(directorySectorCount * 512) / 128];
    for (i = 0; i < (directorySectorCount * 512) / 128; ++i) {
      directoryEntries[i] = new DirectoryEntry();
    }

    if (!readDirectoryEntries(directorySectorList, directorySectorCount)) return false;

    if (!buildChain(rootStart, shortSectorList, boundedSectors)) return false;

    // If several names match, the last wins; if none does, the size stays zero and no stream bytes
    // are read.
    for (i = 0; i < (directorySectorCount * 512) / 128; ++i) {
      String treeName = new String(directoryEntries[i].name);
      if (treeName.startsWith("Workbook") || treeName.startsWith("Book")) {
        scratchStartSector = (int) directoryEntries[i].startSector;
        scratchSectorCount = (int) directoryEntries[i].size;
      }
    }

    // A stream cannot exceed its file; this also bounds the buffers allocated below.
    if (scratchSectorCount < 0 || scratchSectorCount > source.getSize()) {
      return false;
    }

    charBuffer = new char[(int) (long) scratchSectorCount];

    // readData
    if (scratchSectorCount >= 4096) {
      // At 4096 bytes or more the stream is read from 512-byte sectors through the main table,
      // otherwise from 64-byte short sectors through the short-sector table.
      sectorLength = 512;
      dataChain = shortSectorList;
    }
    else {
      sectorLength = 64;
      dataChain = shortSectorTable;
    }

    scratchLength = (int) scratchSectorCount;
    scratchBuffer = new byte[(int) scratchSectorCount];
    // Reads min(sectorLength, remaining) bytes per sector: a 1000-byte stream in 64-byte sectors
    // takes 15 full reads and a final 40-byte one.
    for (scratchIndex = 0, n = scratchLength, i = 0;
         i < dataChain.length && scratchStartSector != CHAIN_END; ++i) {
      if (scratchStartSector < 0 || scratchStartSector >= dataChain.length) return false;
      pos = sectorOffset(scratchStartSector, sectorLength);
      int dataRead = Math.min(sectorLength, scratchLength);

      source.seek((int) pos);
      readFully(scratchBuffer, scratchIndex, dataRead);
      scratchIndex += dataRead;

      // Entries of -1 or -3 are stepped over until a link is found or the table ends.
      while (dataChain[scratchStartSector] == -1 || dataChain[scratchStartSector] == -3) {
        ++scratchStartSector;
        if (scratchStartSector >= dataChain.length) return false;
      }
      scratchStartSector = dataChain[scratchStartSector];
      scratchLength -= Math.min(sectorLength, scratchLength);

      // Stops once every byte is read, even if the chain goes on.
      if (scratchLength == 0) {
        scratchStartSector = CHAIN_END;
      }
    }

    appendToBuffer(scratchBuffer, n);

    return true;
  }

  /**
   * Keeps the low 8 bits of each readChar and always reports length.
   */
  private int readFully(byte inBuffer[], int start, int length) throws IOException {
    for (int k = start; k < length + start; ++k) {
      inBuffer[k] = (byte) (0xff & source.readChar());
    }
    return length;
  }

  /**
   * Decodes up to min(maxSectors, 128) 32-bit entries from the 512-byte block at pos into chain
   * from outStart and returns the count.
   */
  private int readSectorList(int chain[], int maxSectors, int pos,
                             int outStart) throws IOException {
    byte buffer[] = new byte[512];
    source.seek(pos);
    readFully(buffer, 0, 512);
    int offset;
    int m = Math.min(maxSectors, 128);

    int k;
    for (k = 0; k < m; ++k) {
      offset = 4 * k;
      chain[k + outStart] = (int) readInt32LE(offset, buffer);
    }
    return m;
  }

  private int readUnsignedByte(int offset, byte input[]) {
    return (0xff & ((int) input[offset]));
  }

  /**
   * Bytes FE FF FF FF give 4294967294, which becomes -2 only when a caller casts it to int.
   */
  private long readInt32LE(int offset, byte input[]) {
    long n = 0;

    n |= ((long) (0xff & ((int) input[offset + 3]))) << 24;
    n |= ((long) (0xff & ((int) input[offset + 2]))) << 16;
    n |= ((long) (0xff & ((int) input[offset + 1]))) << 8;
    n |= ((long) (0xff & ((int) input[offset + 0])));

    return n;
  }

  private long readIntAt(int offset) throws IOException {
    byte buffer[] = new byte[4];
    long n = 0;
    source.seek(offset);
    readFully(buffer, 0, 4);
    n |= ((long) (0xff & ((int) buffer[3]))) << 24;
    n |= ((long) (0xff & ((int) buffer[2]))) << 16;
    n |= ((long) (0xff & ((int) buffer[1]))) << 8;
    n |= ((long) (0xff & ((int) buffer[0])));

    return n;
  }

  private long readShortAt(int offset) throws IOException {
    byte buffer[] = new byte[2];
    long n = 0;
    source.seek(offset);
    if (readFully(buffer, 0, 2) != 2) {
      return -1L;
    }
    n = ((long) (0xff & ((int) buffer[1]))) << 8;
    n |= ((long) (0xff & ((int) buffer[0])));

    return n;
  }

  private int readUnsignedShort(int index, byte inputBuffer[]) {
    int n;
    n = 0;
    n = ((int) inputBuffer[index + 1] & 0xff) << 8;
    n |= ((int) inputBuffer[index] & 0xff);
    return n;
  }
}
