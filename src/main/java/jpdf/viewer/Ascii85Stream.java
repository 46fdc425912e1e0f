package jpdf.viewer;

/**
 * Decodes /ASCII85Decode data: five characters '!' to 'u' give four bytes, 'z' gives four zero
 * bytes, and "~>" ends the data.
 */
class Ascii85Stream extends FilterStream
{
  Ascii85Stream(ByteSource source)
  {
    super(source);
  }

  boolean fillBuffer()
  {
    long value = 0;
    int count = 0;
    int c;
    pos = 0;
    limit = 0;
    while ((c = source.read()) != -1)
    {
      if (c == '~')
      {
        eof = true;
        break;
      }
      else if (c == 'z' && count == 0)
      {
        value = 0;
        count = 5;
      }
      else if (c >= '!' && c <= 'u')
      {
        value = value * 85 + (c - '!');
        count++;
      }
      else
      {
        continue;
      }
      if (count == 5)
      {
        break;
      }
    }
    if (count == 0)
    {
      return false;
    }
    // a short last group is filled up with 'u' and gives one byte less than its characters
    limit = count - 1;
    for (int i = count; i < 5; i++)
    {
      value = value * 85 + 84;
    }
    for (int i = 3; i >= 0; i--)
    {
      buffer[i] = (byte)value;
      value >>= 8;
    }
    return true;
  }
}
