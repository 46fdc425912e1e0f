package app.resource;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of an ObjectVector from the first to the last.
 */
class PageHit implements Enumeration
  {
  private ObjectVector vector;

  private int index;

  PageHit(ObjectVector vector)
    {
    this.vector = vector;
    index = 0;
    }

  public boolean hasMoreElements()
    {
    return index < vector.size();
    }

  public Object nextElement()
    {
    if (index >= vector.size())
      {
      throw new NoSuchElementException();
      }
    return vector.elementAt(index++);
    }
  }
