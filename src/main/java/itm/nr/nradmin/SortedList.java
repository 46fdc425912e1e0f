/*
 * Keeps items in a Vector in ascending order of their toString() values and refuses duplicate
 * strings. Every add path, including the constructor and the static sort, goes through insert,
 * which scans linearly. Index-based reads, deletes and replacements ignore out-of-range indexes
 * instead of throwing. getList copies the current order into an AWT List.
 */
package itm.nr.nradmin;

import java.awt.List;
import java.util.Vector;

public class SortedList {
	private Vector items = null;

	public SortedList() {
		this(null);
	}

	/**
	 * Inserting each value in turn makes the input order irrelevant and drops duplicates; for
	 * example [b, a, b] becomes [a, b].
	 */
	public SortedList(Vector values) {
		if (values != null) {
			this.items = new Vector(values.size());
			for (int i = 0; i < values.size(); i++) {
				this.insert(values.elementAt(i));
			}
		} else {
			this.items = new Vector();
		}
	}

	public int addElement(Object item) {
		return this.insert(item);
	}

	public int addItem(String item) {
		return this.insert(item);
	}

	public int count() {
		return this.items.size();
	}

	public int countItems() {
		return this.count();
	}

	public void delItem(int index) {

		// An index outside the vector leaves the list unchanged.
		try {
			this.items.removeElementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	public String elementAt(int index) {
		return this.getItem(index);
	}

	public String getItem(int index) {
		// Returns null rather than throwing when the index is out of range.
		try {
			return (String) this.items.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public List getList() {
		List list = new List();
		for (int i = 0; i < this.items.size(); i++) {
			list.addItem((String) this.items.elementAt(i));
		}
		return list;
	}

	/**
	 * Empties the given List, refills it in sorted order and returns the same instance.
	 */
	public List getList(final List list) {
		int cnt = 0;
		if ((cnt = list.countItems()) > 0) {
			list.delItems(0, cnt - 1);
		}
		list.clear();
		for (int i = 0; i < this.items.size(); i++) {
			list.addItem((String) this.items.elementAt(i));
		}
		return list;
	}

	public Vector getVector() {
		return this.items;
	}

	public int insert(Object item) {
		// Inserts before the first element whose string is greater and returns that index; with
		// [a, c], inserting b goes to 1.
		for (int i = 0; i < this.items.size(); i++) {
			String val = this.items.elementAt(i).toString();
			int ret = item.toString().compareTo(val);

			if (ret < 0) {
				this.items.insertElementAt(item, i);
				return i;
			} else if (ret == 0) {
				// An equal string already present means nothing is added and -1 is returned.
				return -1;
			}
		}
		this.items.addElement(item); // append
		return this.items.size() - 1;
	}

	public void removeAll() {
		this.items.removeAllElements();
	}

	public void removeAllElements() {
		this.removeAll();
	}

	public void removeElementAt(int index) {
		this.delItem(index);
	}

	public void replaceItem(final String item, int index) {
		// Overwrites in place without checking order or duplicates; an out-of-range index is
		// ignored.
		try {
			this.items.setElementAt(item, index);
		} catch (ArrayIndexOutOfBoundsException f) {
		}
	}

	public int size() {
		return this.count();
	}

	public static Vector sort(Vector values) {
		// Returns a new sorted, de-duplicated Vector built from values.
		SortedList sl = new SortedList(values);
		return sl.getVector();
	}
}
