package app.resource;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Live elements sit in elements[head .. head+elementCount). Removing the first element advances
 * head instead of shifting, so free slots can sit before head.
 */
public class ObjectVector implements Cloneable
  {
  

  protected Object[] elements;

  protected int elementCount;

  // index in elements of the first stored element
  protected int head;

  /**
   * This is the growth step used by ensureCapacity. Zero or negative means the array doubles.
   */
  protected int capacityIncrement;

  public ObjectVector()
    {
    this(10);
    }

  public ObjectVector(int i)
    {
    this(i, 0);
    }

  /**
   * The first argument is the initial array length and the second is the growth step.
   */
  public ObjectVector(int i, int j)
    {
    elements = new Object[i];
    elementCount = 0;
    head = 0;
    capacityIncrement = j;
    }

  public final synchronized void addLast(Object obj)
    {
    ensureCapacity(elementCount + 1);
    elements[head + elementCount] = obj;
    elementCount++;
    }

  public final int capacity()
    {
    return elements.length;
    }

  /**
   * The copy's array is exactly elementCount long and starts at index 0. The stored objects
   * themselves are shared.
   */
  public synchronized Object clone()
    {
    try
      {
      ObjectVector objectvector = (ObjectVector) super.clone();
      objectvector.elements = new Object[elementCount];
      objectvector.head = 0;
      System.arraycopy(elements, head, objectvector.elements, 0, elementCount);

      return objectvector;
      }
    catch (CloneNotSupportedException _ex)
      {
      }

    throw new InternalError();
    }

  public final boolean contains(Object obj)
    {
    return indexOfFrom(obj, 0) >= 0;
    }

  public final synchronized void copyInto(Object aobj[])
    {
    for (int i = 0; i < elementCount; i++)
      {
      aobj[i] = elements[head + i];
      }
    }

  public final synchronized Object elementAt(int i)
    {
    // Because i is below elementCount here, any bounds failure below can only come from a negative
    // index.
    if (i >= elementCount)
      {
      throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(i))).append(" >= ").append(elementCount).toString());
      }
    try
      {
      return elements[head + i];
      }
    catch (ArrayIndexOutOfBoundsException _ex)
      {
      }

    throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(i))).append(" < 0").toString());
    }

  public final synchronized Enumeration elements()
    {
    return new PageHit(this);
    }

  /**
   * Requires i free slots counted from head, not from 0. Example: with length 10, head 4, 6
   * elements and a request of 7, the array is compacted in place. Either path leaves head at 0.
   */
  public final synchronized void ensureCapacity(int i)
    {
    int j;
    if ((j = elements.length) - head < i)
      {
      if (j >= i)
        {
        // enough room overall: shift the elements back to the start of the array
        System.arraycopy(elements, head, elements, 0, elementCount);
        for (int k = elementCount; k < elementCount + head; k++)
          {
          elements[k] = null;
          }
        }
      else
        {
        Object aobj[] = elements;
        // Example with length 10 and a request of 11: increment 0 gives 20, increment 5 gives 15.
        // A request of 25 gives exactly 25.
        int l = capacityIncrement <= 0 ? j * 2 : j + capacityIncrement;
        if (l < i)
          {
          l = i;
          }
        elements = new Object[l];
        System.arraycopy(aobj, head, elements, 0, elementCount);
        }
      head = 0;
      }
    }

  public final synchronized Object firstElement()
    {
    if (elementCount == 0)
      {
      throw new NoSuchElementException();
      }

 else
      {
      return elements[head];
      }
    }

  public final int indexOf(Object obj)
    {
    return indexOfFrom(obj, 0);
    }

  /**
   * Matches with obj.equals, so obj must be non-null. Returns the first index at or after i, or
   * -1.
   */
  public final synchronized int indexOfFrom(Object obj, int i)
    {
    for (int j = i; j < elementCount; j++)
      {
      if (obj.equals(elements[head + j]))
        {
        return j;
        }
      }

    return -1;
    }

  public final synchronized void insertElementAt(Object obj, int i)
    {
    if (i >= elementCount + 1)
      {
      throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(i))).append(" >= ").append(elementCount + 1).toString());
      }
    // inserting at the front can reuse a free slot before head
    if (i == 0 && head > 0)
      {
      head--;
      elements[head] = obj;
      }
    else
      {
      // ensureCapacity may reset head to 0, so head is read only after this call.
      ensureCapacity(elementCount + 1);
      System.arraycopy(elements, head + i, elements, head + i + 1, elementCount - i);
      elements[head + i] = obj;
      }
    elementCount++;
    }

  public final boolean isEmpty()
    {
    return elementCount == 0;
    }

  public final synchronized Object lastElement()
    {
    if (elementCount == 0)
      {
      throw new NoSuchElementException();
      }
    else
      {
      return elements[head + elementCount - 1];
      }
    }

  public final int lastIndexOf(Object obj)
    {
    return lastIndexOfFrom(obj, elementCount);
    }

  /**
   * Searches indices strictly below i, from high to low. lastIndexOf passes elementCount to cover
   * all.
   */
  public final synchronized int lastIndexOfFrom(Object obj, int i)
    {
    int j = i;
    do
      {
      if (--j < 0)
        {
        return -1;
        }
      }
    while (!obj.equals(elements[head + j]));
    return j;
    }

  public final synchronized void removeAllElements()
    {
    for (int i = 0; i < elementCount; i++)
      {
      elements[head + i] = null;
      }

    elementCount = 0;
    head = 0;
    }

  public final synchronized boolean removeElement(Object obj)
    {
    int i = ObjectVector.this.indexOf(obj);
    if (i == -1)
      {
      return false;
      }
    else
      {
      removeElementAt(i);
      return true;
      }
    }

  public final synchronized void removeElementAt(int i)
    {
    if (i == 0 && elementCount > 0)
      {
      // removing the first element only advances head
      elements[head] = null;
      // The freed slot is reused by insertElementAt at index 0 or reclaimed when ensureCapacity
      // compacts.
      head++;
      elementCount--;
      }
    else
      {
      if (i >= elementCount)
        {
        throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(i))).append(" >= ").append(elementCount).toString());
        }
      int j = (elementCount - i) - 1;
      if (j > 0)
        {
        System.arraycopy(elements, head + i + 1, elements, head + i, j);
        }
      elementCount--;
      elements[head + elementCount] = null;
      if (elementCount == 0)
        {
        head = 0;
        }
      }
    }

  public final synchronized void setElementAt(Object obj, int i)
    {
    if (i >= elementCount)
      {
      throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(i))).append(" >= ").append(elementCount).toString());
      }
    else
      {
      elements[head + i] = obj;
      return;
      }
    }

  /**
   * Shrinking nulls the dropped slots. Growing exposes slots that are already null, since every
   * vacated slot is cleared.
   */
  public final synchronized void setSize(int i)
    {
    if (i <= elementCount)
      {
      for (int j = i; j < elementCount; j++)
        {
        elements[head + j] = null;
        }
      }
    else
      {
      ensureCapacity(i);
      }
    elementCount = i;
    if (elementCount == 0)
      {
      head = 0;
      }
    }

  public final int size()
    {
    return elementCount;
    }

  public final synchronized String toString()
    {
    int i = ObjectVector.this.size() - 1;
    StringBuffer sb = new StringBuffer();
    Enumeration e = elements();
    sb.append("[");
    for (int j = 0; j <= i; j++)
      {
      Object obj = e.nextElement();
      sb.append(String.valueOf(obj));
      if (j < i)
        {
        sb.append(", ");
        }
      }

    sb.append("]");
    return sb.toString();
    }

  /**
   * Afterwards the array length equals elementCount and head is 0.
   */
  public final synchronized void trimToSize()
    {
    int i;
    if (elementCount < (i = elements.length))
      {
      Object aobj[] = elements;
      elements = new Object[elementCount];
      System.arraycopy(aobj, head, elements, 0, elementCount);
      head = 0;
      }
    }
  }
