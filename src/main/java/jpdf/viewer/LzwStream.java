/*
 * Turns an LZW code stream into bytes: readCode takes codes from source, most significant bit
 * first, and fillBuffer adds one table entry for each code after the first and writes that code's
 * whole string into buffer. A CLEAR code (256) resets the table. open must run before the first
 * read, since it empties the bit store and starts the code length at 9.
 */
package jpdf.viewer;

/**
 * Decodes /LZWDecode data: codes of 9 to 12 bits, 256 clears the table and 257 ends the data.
 * With early change 1 the code length grows one code sooner.
 */
class LzwStream extends FilterStream
{
  private static final int CLEAR = 256;
  private static final int END = 257;

  private CodeTables tables = new CodeTables();
  private int earlyChange;
  private int nextCode, codeLength, previous;
  private int bits, bitCount;

  LzwStream(ByteSource source, int earlyChange)
  {
    super(source);
    this.earlyChange = earlyChange;
    // Each new entry is one byte longer than an older one and there are at most 4096 codes, so no
    // string outgrows this buffer.
    buffer = new byte[4096];
    // Each of the 256 one-byte codes has no prefix and stands for its own byte.
    for (int i = 0; i < 256; i++)
    {
      tables.prefixTable[i] = -1;
      tables.valueTable[i] = (byte)i;
      tables.lengthTable[i] = 1;
    }
  }

  void open()
  {
    super.open();
    bits = 0;
    bitCount = 0;
    clear();
  }

  private void clear()
  {
    nextCode = 258;
    codeLength = 9;
    previous = -1;
  }

  private int readCode()
  {
    // At 9 bits with nothing stored, two bytes are read, bitCount becomes 16 and 7 bits stay for
    // the next code; only the codeLength bits just below bitCount are taken, so older bits shifted
    // higher do not matter.
    while (bitCount < codeLength)
    {
      int c = source.read();
      if (c == -1)
      {
        return -1;
      }
      bits = (bits << 8) | c;
      bitCount += 8;
    }
    bitCount -= codeLength;
    return (bits >> bitCount) & ((1 << codeLength) - 1);
  }

  boolean fillBuffer()
  {
    int code;
    while ((code = readCode()) == CLEAR)
    {
      clear();
    }
    // A code above nextCode is not yet defined, and right after a clear the first code must be a
    // single byte.
    if (code == -1 || code == END || code > nextCode || (previous == -1 && code >= 256))
    {
      return false;
    }
    if (previous != -1 && nextCode < 4096)
    {
      // the new entry is the previous string plus the first byte of this one
      int first = (code < nextCode) ? code : previous;
      while (tables.prefixTable[first] != -1)
      {
        first = tables.prefixTable[first];
      }
      tables.prefixTable[nextCode] = previous;
      tables.valueTable[nextCode] = tables.valueTable[first];
      tables.lengthTable[nextCode] = tables.lengthTable[previous] + 1;
      nextCode++;
      // With earlyChange 1 the length goes to 10 bits once nextCode reaches 511, and with 0 once
      // it reaches 512.
      if (nextCode + earlyChange >= (1 << codeLength) && codeLength < 12)
      {
        codeLength++;
      }
    }
    previous = code;
    limit = tables.lengthTable[code];
    pos = 0;
    // Walks the prefix chain from the last byte back, so the buffer is filled from its end.
    for (int i = limit - 1; i >= 0; i--)
    {
      buffer[i] = tables.valueTable[code];
      code = tables.prefixTable[code];
    }
    return true;
  }
}
