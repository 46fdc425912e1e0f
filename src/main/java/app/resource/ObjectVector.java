/*
 * Keeps a growable, synchronized list of objects in an array whose live range starts at a movable
 * head index, so inserting or removing at the front moves head instead of copying elements. Every
 * index a caller passes is logical and is offset by head before the array is read or written.
 * Growth goes through ensureCapacity, which either compacts the live range to slot 0 or
 * reallocates, and both paths reset head to 0.
 */
package app.resource;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ObjectVector implements Cloneable
  {
  

  /**
   * Backing array; live slots run from head to head + elementCount - 1, and the code nulls each
   * slot it vacates, so slots outside that range stay null.
   */
  protected Object[] elements;

  protected int elementCount;

  // index in elements of the first stored element
  protected int head;

  /**
   * Amount added on each growth; zero or below makes ensureCapacity double the length instead.
   */
  protected int capacityIncrement;

  public ObjectVector()
    {
    this(10);
    }

  public ObjectVector(int initialCapacity)
    {
    this(initialCapacity, 0);
    }

  public ObjectVector(int initialCapacity, int increment)
    {
    elements = new Object[initialCapacity];
    elementCount = 0;
    head = 0;
    capacityIncrement = increment;
    }

  public final synchronized void addLast(Object element)
    {
    // Must run before the store because it may compact or reallocate and reset head, so head +
    // elementCount is read only afterwards.
    ensureCapacity(elementCount + 1);
    elements[head + elementCount] = element;
    elementCount++;
    }

  public final int capacity()
    {
    return elements.length;
    }

  public synchronized Object clone()
    {
    try
      {
      ObjectVector copy = (ObjectVector) super.clone();
      // The copy gets its own array sized exactly to elementCount with head 0. An empty vector
      // clones to a zero-length array, which ensureCapacity later grows straight to the requested
      // size because doubling 0 still gives 0.
      copy.elements = new Object[elementCount];
      copy.head = 0;
      System.arraycopy(elements, head, copy.elements, 0, elementCount);

      return copy;
      }
    catch (CloneNotSupportedException _ex)
      {
      }

    // Reached only if super.clone throws, which implementing Cloneable prevents.
    throw new InternalError();
    }

  public final boolean contains(Object element)
    {
    return indexOfFrom(element, 0) >= 0;
    }

  public final synchronized void copyInto(Object array[])
    {
    for (int i = 0; i < elementCount; i++)
      {
      // Writes in logical order from array index 0; the array must hold at least elementCount
      // slots.
      array[i] = elements[head + i];
      }
    }

  public final synchronized Object elementAt(int index)
    {
    // Because index is below elementCount here, any bounds failure below can only come from a negative
    // index.
    if (index >= elementCount)
      {
      throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(index))).append(" >= ").append(elementCount).toString());
      }
    try
      {
      return elements[head + index];
      }
    catch (ArrayIndexOutOfBoundsException _ex)
      {
      }

    throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(index))).append(" < 0").toString());
    }

  public final synchronized Enumeration elements()
    {
    return new PageHit(this);
    }

  /**
   * Requires minCapacity free slots counted from head, not from 0. Example: with length 10, head 4, 6
   * elements and a request of 7, the array is compacted in place. Either path leaves head at 0.
   */
  public final synchronized void ensureCapacity(int minCapacity)
    {
    int length;
    if ((length = elements.length) - head < minCapacity)
      {
      if (length >= minCapacity)
        {
        // enough room overall: shift the elements back to the start of the array
        System.arraycopy(elements, head, elements, 0, elementCount);
        // Clears the stale tail left by the shift: with head 4 and 6 elements, slots 4..9 move to
        // 0..5 and slots 6..9 are nulled.
        for (int k = elementCount; k < elementCount + head; k++)
          {
          elements[k] = null;
          }
        }
      else
        {
        Object oldElements[] = elements;
        // Example: length 10 with increment 0 gives 20, with increment 5 gives 15; a request
        // larger than either is used as the new length instead.
        int newLength = capacityIncrement <= 0 ? length * 2 : length + capacityIncrement;
        if (newLength < minCapacity)
          {
          newLength = minCapacity;
          }
        elements = new Object[newLength];
        System.arraycopy(oldElements, head, elements, 0, elementCount);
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

  public final int indexOf(Object element)
    {
    return indexOfFrom(element, 0);
    }

  /**
   * Matches with element.equals, so element must be non-null. Returns the first index at or after start, or
   * -1.
   */
  public final synchronized int indexOfFrom(Object element, int start)
    {
    for (int j = start; j < elementCount; j++)
      {
      if (element.equals(elements[head + j]))
        {
        return j;
        }
      }

    return -1;
    }

  public final synchronized void insertElementAt(Object element, int index)
    {
    if (index >= elementCount + 1)
      {
      throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(index))).append(" >= ").append(elementCount + 1).toString());
      }
    // inserting at the front can reuse a free slot before head
    if (index == 0 && head > 0)
      {
      head--;
      elements[head] = element;
      }
    else
      {
      // ensureCapacity may have reset head to 0, so the shift below reads head only after it; the
      // shift moves elementCount - index elements up one slot to open position index.
      ensureCapacity(elementCount + 1);
      System.arraycopy(elements, head + index, elements, head + index + 1, elementCount - index);
      elements[head + index] = element;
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

  public final int lastIndexOf(Object element)
    {
    return lastIndexOfFrom(element, elementCount);
    }

  /**
   * Searches indices strictly below end, from high to low. lastIndexOf passes elementCount to cover
   * all.
   */
  public final synchronized int lastIndexOfFrom(Object element, int end)
    {
    // The pre-decrement means end itself is never tested: end 3 checks 2, 1 and 0, then returns
    // -1.
    int j = end;
    do
      {
      if (--j < 0)
        {
        return -1;
        }
      }
    while (!element.equals(elements[head + j]));
    return j;
    }

  public final synchronized void removeAllElements()
    {
    for (int i = 0; i < elementCount; i++)
      {
      elements[head + i] = null;
      }

    elementCount = 0;
    // With no elements the offset has no meaning, so appends start again from slot 0 and use the
    // whole array.
    head = 0;
    }

  public final synchronized boolean removeElement(Object element)
    {
    // Removes only the first match, found with equals, so element must be non-null.
    int index = ObjectVector.this.indexOf(element);
    if (index == -1)
      {
      return false;
      }
    else
      {
      removeElementAt(index);
      return true;
      }
    }

  public final synchronized void removeElementAt(int index)
    {
    // Index 0 on an empty vector skips this branch and the check below throws because 0 >= 0.
    if (index == 0 && elementCount > 0)
      {
      // removing the first element only advances head
      elements[head] = null;
      head++;
      elementCount--;
      }
    else
      {
      if (index >= elementCount)
        {
        throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(index))).append(" >= ").append(elementCount).toString());
        }
      // Count of elements after index; removing the last element moves none and only nulls its
      // slot.
      int moved = (elementCount - index) - 1;
      if (moved > 0)
        {
        System.arraycopy(elements, head + index + 1, elements, head + index, moved);
        }
      elementCount--;
      elements[head + elementCount] = null;
      if (elementCount == 0)
        {
        head = 0;
        }
      }
    }

  public final synchronized void setElementAt(Object element, int index)
    {
    if (index >= elementCount)
      {
      throw new ArrayIndexOutOfBoundsException((new StringBuffer(String.valueOf(index))).append(" >= ").append(elementCount).toString());
      }
    else
      {
      elements[head + index] = element;
      return;
      }
    }

  public final synchronized void setSize(int newSize)
    {
    if (newSize <= elementCount)
      {
      for (int j = newSize; j < elementCount; j++)
        {
        elements[head + j] = null;
        }
      }
    else
      {
      // The positions from the old elementCount up to newSize - 1 were already null, so they read
      // as null once the count grows.
      ensureCapacity(newSize);
      }
    elementCount = newSize;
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
    // With size 0, last is -1 and the loop is skipped, giving "[]"; the separator follows every
    // element except the last.
    int last = ObjectVector.this.size() - 1;
    StringBuffer sb = new StringBuffer();
    Enumeration e = elements();
    sb.append("[");
    for (int j = 0; j <= last; j++)
      {
      Object element = e.nextElement();
      sb.append(String.valueOf(element));
      if (j < last)
        {
        sb.append(", ");
        }
      }

    sb.append("]");
    return sb.toString();
    }

  public final synchronized void trimToSize()
    {
    int length;
    // Reallocates only when there is spare length; the new array is exactly elementCount long and
    // head goes back to 0.
    if (elementCount < (length = elements.length))
      {
      Object oldElements[] = elements;
      elements = new Object[elementCount];
      System.arraycopy(oldElements, head, elements, 0, elementCount);
      head = 0;
      }
    }
  }
