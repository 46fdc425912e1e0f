/*
 * Loads up to Settings.getMaxEntries() lines of "<root>/<docType>Entries.usr" into Setting objects
 * and enumerates them. Each line must split on spaces and '=' into exactly three tokens: a name, a
 * code passed through PathUtil.normalize, and an integer destination. Reading stops at end of
 * file, at a read error, or at the first line failing those checks, which is logged; entries read
 * before it are kept. Lookups by index or indexOf don't touch the enumeration cursor, which
 * restarts with rewind.
 */
package app.document;

import itm.nr.index2.PathUtil;
import search.util.Log;
import search.util.Setting;
import search.util.Settings;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class EntryList
  implements Enumeration
{
  private Vector entries;
  private int entryCount;
  /**
   * Cursor for the Enumeration methods: the index of the element nextElement returns next.
   */
  private int position;

  public EntryList(String root, String docType)
    throws FileNotFoundException
  {
    int maxCount = Settings.getMaxEntries();
    entries = new Vector();
    DataInputStream din = new DataInputStream(new FileInputStream(new
      StringBuffer(String.valueOf(root)).append("/").append(docType).append("Entries.usr").
      toString()));
    entryCount = 0;
    for (int i = 0; i < maxCount; ++i) {
      String line;
      try {
	line = din.readLine();
      } catch (IOException e) {
	break;
      }
      if (line == null) {
	break; //hit the end of the file.
      }
      // Example: "Title=code 2" splits into "Title", "code" and "2".
      StringTokenizer elements = new StringTokenizer(line, " =");
      if (elements.countTokens() != 3) {
	Log.log(getLogName(),
	    new StringBuffer("Bad ").append(docType).
	      append(" entry: wrong number of elements...continuing.").
	      toString(), 1);
	break;
      }
      String name = elements.nextToken();
      String code = PathUtil.normalize(elements.nextToken());
      int destination;
      try {
	destination = Integer.parseInt((elements.nextToken()));
      } catch (NumberFormatException e) {
	Log.log(getLogName(),
	  new StringBuffer("Bad destination number for the ").
	  append(name).append(" field...continuing.").toString(), 1);
	break;
      }

      // entryCount grows together with entries, so it always equals the number of stored elements.
      ++entryCount;
      entries.addElement(new Setting(name, code, destination));
    }
    try {
      din.close();
    } catch (IOException e) {
    }
    rewind(); //make sure we're at the start
  }

  private String getLogName()
  {
    return "UserEntries";
  }

  public Setting getEntry(int index)
  {
    return (Setting)entries.elementAt(index);
  }

  public String getName(int index)
  {
    return getEntry(index).getName();
  }

  public boolean hasMoreElements()
  {
    return position < entryCount;
  }

  /**
   * Name of the entry nextElement returned last, or null before the first call or after rewind.
   */
  public String current()
  {
    String result = null;
    if (position > 0 && position <= entryCount) {
      result = getName(position - 1);
    }
    return result;
  }

  /**
   * First entry whose getValue() equals value ignoring case, or -1; value must be non-null.
   */
  public int indexOf(String value)
  {
    int match = -1;
    for (int i = 0; i < entryCount; ++i) {
      if (value.equalsIgnoreCase(getEntry(i).getValue())) {
	match = i;
	break;
      }
    }
    return match;
  }

  /**
   * Returns null once the entries are used up instead of throwing.
   */
  public Object nextElement()
  {
    Object result = null;
    if (position < entryCount) {
      result = entries.elementAt(position);
      ++position;
    }
    return result;
  }

  public void rewind()
  {
    position = 0;
  }
}
