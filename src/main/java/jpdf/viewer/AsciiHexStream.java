package jpdf.viewer;

/** Decodes /ASCIIHexDecode data: pairs of hex digits up to '>', white space skipped. */
class AsciiHexStream extends FilterStream
{
  AsciiHexStream(ByteSource source)
  {
    super(source);
  }

  boolean fillBuffer()
  {
    int digits = 0;
    int value = 0;
    int c;
    limit = 0;
    pos = 0;
    while (limit < buffer.length && (c = source.read()) != -1)
    {
      if (c == '>')
      {
        eof = true;
        break;
      }
      int digit = Character.digit((char)c, 16);
      if (digit < 0)
      {
        if (!PdfLexer.isWhitespace(c))
        {
          PdfErrors.report(getPosition(), "Illegal character in ASCIIHex stream");
        }
        continue;
      }
      value = (value << 4) | digit;
      if (++digits == 2)
      {
        buffer[limit++] = (byte)value;
        digits = 0;
        value = 0;
      }
    }
    // an odd last digit is followed by a 0
    if (digits == 1)
    {
      buffer[limit++] = (byte)(value << 4);
    }
    return limit > 0;
  }
}
