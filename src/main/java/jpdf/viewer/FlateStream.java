/*
 * Inflates zlib data read from the source into the FilterStream buffer, one piece at a time. open
 * makes a new Inflater and ends any earlier one, so open must run before the first read.
 */
package jpdf.viewer;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Decodes /FlateDecode data (zlib). */
class FlateStream extends FilterStream
{
  private Inflater inflater;
  private byte[] input = new byte[256];

  FlateStream(ByteSource source)
  {
    super(source);
  }

  void open()
  {
    super.open();
    if (inflater != null)
    {
      inflater.end();
    }
    inflater = new Inflater();
  }

  boolean fillBuffer()
  {
    try
    {
      while (!inflater.finished())
      {
        if (inflater.needsInput())
        {
          int n = 0;
          int c;
          while (n < input.length && (c = source.read()) != -1)
          {
            input[n++] = (byte)c;
          }
          // No compressed bytes are left in the source, so the data ends here even if the Inflater
          // has not finished.
          if (n == 0)
          {
            return false;
          }
          inflater.setInput(input, 0, n);
        }
        limit = inflater.inflate(buffer);
        pos = 0;
        if (limit > 0)
        {
          return true;
        }
        if (inflater.needsDictionary())
        {
          return false;
        }
      }
    }
    catch (DataFormatException e)
    {
      PdfErrors.report(getPosition(), "Bad Flate data: " + e.getMessage());
    }
    return false;
  }
}
