package itm.nr.index;

import search.util.FileUtil;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

/**
 * A list of paths kept in a file, which can be read back as an Enumeration.
 */

public class DeleteList implements Enumeration
{
  private PrintStream deleteLog;

  private DataInputStream deleteReader;

  private int addedCount, readCount;

  private String listPath;

  /**
   * Create a new DeleteList, providing the path to the master index.
   * 
   * @param indexPath
   *          master index path
   * @exception IOException
   *              the delete list file cannot be created
   */

  public DeleteList(String indexPath) throws IOException
  {
    // No separator is added, so "/data/" gives "/data/index.del". An existing file is truncated.
    this.listPath = new StringBuffer().append(indexPath).append("index.del")
        .toString();
    deleteLog = new PrintStream(new FileOutputStream(this.listPath));

    addedCount = 0;

  }

  /**
   * Add a full path to the DeleteList.
   */

  public void addEntry(String path)
  {
    deleteLog.println(path);
    addedCount++;
  }

  private String getLogName()
  {
    return "DeleteList";
  }

  /**
   * Close all streams
   */

  private void closeStreams()
  {
    if (deleteLog != null)
      deleteLog.close();

    try
    {
      if (deleteReader != null)
        deleteReader.close();
    } catch (IOException e)
    {
    }
  }

  /**
   * Close all streams and remove the file
   */

  public void finish()
  {
    // Close all streams
    closeStreams();
    // Remove the file
    FileUtil.deleteFile(getLogName(), listPath);
  }

  /**
   * Returns true if there are more paths to return
   */

  public boolean hasMoreElements()
  {
    // The counts come from addEntry calls, not from the file.
    return (readCount < addedCount);
  }

  /**
   * Returns the next element
   */

  public Object nextElement()
  {

    // Returns null once every added entry has been read.
    String data = null;

    try
    {
      if (readCount < addedCount)
      {
        data = deleteReader.readLine();
        readCount++;
      }
    } catch (IOException e)
    {
    }

    return data;
  }

  /**
   * Positions the reader at the beginning of the file
   */

  public void rewind() throws FileNotFoundException
  {
    // This also closes deleteLog, so add every entry before the first rewind, and call rewind
    // before nextElement.
    readCount = 0;
    closeStreams();
    deleteReader = new DataInputStream(new FileInputStream(listPath));
  }

}
