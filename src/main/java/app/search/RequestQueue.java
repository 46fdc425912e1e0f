/*
 * First-in first-out queue guarded by the object's own lock. push appends, take removes and
 * returns the oldest item or null when empty, and removeAt ignores an index out of range.
 */
package app.search;

import java.util.Vector;

public class RequestQueue extends Vector
{
	private Vector items;

	public RequestQueue()
	{
		items = new Vector();
	}

	public synchronized void push(Object item)
	{
		items.addElement(item);
	}

	public synchronized Object take()
	{
		try
		{
			Object item = items.elementAt(0);
			items.removeElementAt(0);

			return item;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public synchronized void removeAt(int index)
	{
		try
		{
			items.removeElementAt(index);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
	}
}
