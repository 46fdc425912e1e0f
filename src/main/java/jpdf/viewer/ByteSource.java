package jpdf.viewer;

/**
 * Base of every PDF byte stream: a range of the file, or a filter that decodes the stream below
 * it. read and peek return an unsigned byte, or -1 at the end of the data.
 */
abstract class ByteSource
{
  abstract int read();

  abstract int peek();

  /** Starts reading at the beginning of the data. */
  abstract void open();

  /** Gives the file back to whoever read it before this stream was opened. */
  abstract void reset();

  /** The stream that reads the file itself, below any filters. */
  abstract ByteSource asStream();

  abstract RangeStream getParent();

  abstract int getPosition();

  /** The dictionary of the stream object that this stream decodes, if it is one. */
  PdfDictionary dictionary;

  PdfDictionary getDictionary()
  {
    return dictionary;
  }

  /** Done with the data: the file goes back to whoever read it before. */
  void close()
  {
    reset();
  }

  /**
   * Puts the byte just read back; only a range of the file can take it back.
   */
  void unread(int ch)
  {
    PdfErrors.report(getPosition(), "Cannot push back into a filtered stream");
  }

  /**
   * Reads up to the next CR, LF or CRLF and returns the line without it, or null at the end of
   * the data.
   */
  String readLine()
  {
    int ch = read();
    if (ch == -1)
    {
      return null;
    }
    StringBuffer line = new StringBuffer(80);
    while (ch != -1 && ch != '\n' && ch != '\r')
    {
      line.append((char)ch);
      ch = read();
    }
    if (ch == '\r' && peek() == '\n')
    {
      read();
    }
    return line.toString();
  }
}
