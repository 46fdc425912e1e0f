/*
 * Read-only random access to a file through RandomAccessFile, with offsets and lengths in bytes.
 */
package jpdf.viewer;

import java.io.IOException;
import java.io.RandomAccessFile;

class FileInput
{
  private RandomAccessFile file;

  public FileInput(String file)
    throws IOException
  {
    this.file = new RandomAccessFile(file, "r");
  }

  public void close()
    throws IOException
  {
    file.close();
  }

  public long getPosition()
    throws IOException
  {
    return file.getFilePointer();
  }

  public long getLength()
    throws IOException
  {
    return file.length();
  }

  /**
   * position is the offset into buffer, not into the file; returns the count read, or -1 at end of
   * file.
   */
  public int read(byte[] buffer, int position, int length)
    throws IOException
  {
    return file.read(buffer, position, length);
  }

  public void seek(long offset)
    throws IOException
  {
    file.seek(offset);
  }
}
