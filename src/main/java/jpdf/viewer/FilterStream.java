package jpdf.viewer;

/**
 * A stream that decodes the stream below it a piece at a time into a buffer. Position, parent
 * and reset are those of the source.
 */
abstract class FilterStream extends ByteSource
{
  ByteSource source;
  byte[] buffer = new byte[256];
  int pos, limit;
  boolean eof;

  FilterStream(ByteSource source)
  {
    this.source = source;
  }

  /** Decodes the next piece into buffer[0..limit); false at the end of the data. */
  abstract boolean fillBuffer();

  int read()
  {
    if (pos >= limit && (eof || !fillBuffer()))
    {
      eof = true;
      return -1;
    }
    return buffer[pos++] & 0xff;
  }

  int peek()
  {
    if (pos >= limit && (eof || !fillBuffer()))
    {
      eof = true;
      return -1;
    }
    return buffer[pos] & 0xff;
  }

  void open()
  {
    source.open();
    pos = 0;
    limit = 0;
    eof = false;
  }

  void reset()
  {
    source.reset();
  }

  ByteSource asStream()
  {
    return source.asStream();
  }

  RangeStream getParent()
  {
    return source.getParent();
  }

  int getPosition()
  {
    return source.getPosition();
  }
}
