/*
 * Opens a local file named by a URL and hands it to a DataSource: a CacheFile when available()
 * reports zero or more than Settings.getStreamThreshold(), otherwise a StreamSource. open must run
 * before readChar, seek or available, since only it sets source; readInt reports the length found
 * there.
 */
package app.document;

import itm.nr.index2.PathUtil;
import search.util.Settings;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

public class UrlReader
  extends AbstractUrlReader
{
  private int length;
  protected DataSource source;

  public void reset()
  {
    if (source != null) {
      source.closeFile();
    }
  }

  protected void finalize()
    throws Throwable
  {
    reset();
    super.finalize();
  }

  public int readInt()
    throws java.io.IOException
  {
    return length;
  }

  public int available()
  {
    return source.getPosition();
  }

  public void open(URL url)
    throws IOException
  {
    String urlString = PathUtil.normalize(url.getFile());
    // After normalizing, a '|' past the first character becomes ':' and the first character is
    // dropped: "/C|/doc.htm" becomes "C:/doc.htm".
    if (urlString.indexOf('|') > 0) {
      urlString = urlString.replace('|',  ':').substring(1);
    }
    FileInputStream file = null;
    try {
      file = new FileInputStream(urlString);
    } catch (IOException e) {
      // Second try: the normalized full URL text without its first seven characters.
      urlString = PathUtil.normalize(url.toString()).substring(7).replace('|',
	':');
      try {
	file = new FileInputStream(urlString);
      } catch (IOException ioe) {
	throw new IOException(new StringBuffer("Unable to open ").
	  append(urlString).toString());
      }
    }
    try {
    if ((length = file.available()) == 0 ||
	(length > Settings.getStreamThreshold())) {
      source = new CacheFile(file);
      if (length == 0) {
	length = ((CacheFile)source).getLength();
      }
    } else {
      source = new StreamSource(file, length);
    }
    } finally {
      file.close();
    }
    seek(0); //seek to the beginning
  }

  public char readChar()
    throws EOFException, IOException
  {
    return source.readChar();
  }

  public void seek(int position)
    throws IOException
  {
    source.seek(position);
  }
}
