package app.doc;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Reads a sorted word list for the tree builder, one word a line in the form
 * <code>"word" first second</code> (the inverter's word list, the stop-word list, the list of
 * valid URLs). With each word it gives the length of the prefix the word shares with the one
 * before it: the depth at which the tree branches for it.
 */
public class FileBase
{
  protected RandomAccessFile input;
  protected String fileName;
  /**
   * When true the two numbers after the word are read; otherwise both are 0.
   */
  protected boolean copyMeta;
  /**
   * The word of the line last read.
   */
  protected String word;
  /**
   * Lines read since the last rewind while counting was on.
   */
  protected int lineCount;
  /**
   * Fields on the line last read, the word included.
   */
  protected int fieldCount;
  private boolean counting;
  private String previous = "";
  private int prefixLength;
  private int offset;
  private int count;

  FileBase()
  {
  }

  public FileBase(String filename, boolean copyMeta)
         throws IOException
  {
    input = new RandomAccessFile(filename, "r");
    fileName = filename;
    this.copyMeta = copyMeta;
  }

  /**
   * The word stands between the first and the last quote of the line, or is its first field.
   */
  public boolean readLine()
  {
    String text;
    try {
      text = input.readLine();
    }
    catch (IOException e) {
      return false;
    }
    if (text == null)
      return false;

    int end = text.lastIndexOf('"');
    if (text.startsWith("\"") && end > 0) {
      word = text.substring(1, end);
      text = text.substring(end + 1);
    }
    else {
      StringTokenizer first = new StringTokenizer(text);
      word = first.hasMoreTokens() ? first.nextToken() : "";
      text = text.substring(text.indexOf(word) + word.length());
    }
    StringTokenizer fields = new StringTokenizer(text);
    fieldCount = 1 + fields.countTokens();
    offset = 0;
    count = 0;
    try {
      if (copyMeta && fields.hasMoreTokens())
        offset = Integer.parseInt(fields.nextToken());
      if (copyMeta && fields.hasMoreTokens())
        count = Integer.parseInt(fields.nextToken());
    }
    catch (NumberFormatException e) {
    }
    if (counting)
      lineCount++;
    return true;
  }

  /**
   * A tree holds each word once: a line that repeats the word before it is passed over.
   */
  public boolean hasNext()
  {
    do {
      if (!readLine())
        return false;
    } while (word.equals(previous));
    int n = Math.min(previous.length(), word.length());
    prefixLength = 0;
    while (prefixLength < n && previous.charAt(prefixLength) == word.charAt(prefixLength))
      prefixLength++;
    previous = word;
    return true;
  }

  public int getPrefixLength()
  {
    return prefixLength;
  }

  public String getWord()
  {
    return word;
  }

  public int getOffset()
  {
    return offset;
  }

  public int getCount()
  {
    return count;
  }

  public void setCounting(boolean on)
  {
    counting = on;
  }

  public void rewind()
        throws IOException
  {
    input.seek(0);
    previous = "";
    lineCount = 0;
  }

  public void close()
        throws IOException
  {
    input.close();
  }
}
