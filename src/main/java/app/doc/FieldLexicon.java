/*
 * Reads words line by line through the FileBase reader over a RandomAccessFile and, when prefixed
 * is set, puts prefixChar in front of each word. The same flag makes getCount report one line more
 * than lineCount when fieldCount is above 1. prefixChar is static, so setPrefixChar changes it for
 * every instance.
 */
package app.doc;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FieldLexicon
     extends FileBase
{
  private boolean prefixed;
  private static char prefixChar = (char) 1;

  FieldLexicon()
  {
    super();
  }


  public FieldLexicon(RandomAccessFile dictFile, boolean copyData)
  {
    this();
    input = dictFile;
    prefixed = copyData;
  }

  public FieldLexicon(RandomAccessFile dictFile, boolean copyData, boolean copyMeta)
  {
    this();
    input = dictFile;
    this.copyMeta = copyMeta;
    prefixed = copyData;
  }

    public FieldLexicon(String filename, boolean copyData)
          throws IOException
    {
        this();
        // Opens the file read-only; a missing file throws IOException from the constructor.
        input = new RandomAccessFile(filename, "r");
        fileName = filename;
        prefixed = copyData;
    }

  public FieldLexicon(String filename, boolean copyData, boolean copyMeta)
           throws IOException
  {
    this();
    input = new RandomAccessFile(filename, "r");
    fileName = filename;
    this.copyMeta = copyMeta;
    prefixed = copyData;
  }



  public int getCount()
  {
    if (prefixed && fieldCount > 1)
      return lineCount + 1;
    return lineCount;
  }

  public boolean readLine()
  {
    if (super.readLine())
    {
      // The prefix is added after the base read succeeds, so callers that read word see it with
      // the prefix.
      if (prefixed)
        word = prefixChar + word;

      return true;
    }
    else
      return false;
  }

  public void setPrefixChar(char ch)
  {
    prefixChar = ch;
  }


}
