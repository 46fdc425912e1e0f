package app.resource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable that holds at most the given number of keys: putting a new key into a full table
 * first drops the key that was put longest ago.
 */
public class SizedHashtable extends Hashtable
  {
  private int maxSize;

  // keys in the order they were put
  private Vector order = new Vector();

  public SizedHashtable(int size)
    {
    super();
    maxSize = size;
    }

  public synchronized Object put(Object key, Object value)
    {
    if (!containsKey(key))
      {
      if (order.size() >= maxSize)
        {
        super.remove(order.firstElement());
        order.removeElementAt(0);
        }
      order.addElement(key);
      }
    return super.put(key, value);
    }

  public synchronized Object remove(Object key)
    {
    order.removeElement(key);
    return super.remove(key);
    }

  public synchronized void clear()
    {
    order.removeAllElements();
    super.clear();
    }
  }
