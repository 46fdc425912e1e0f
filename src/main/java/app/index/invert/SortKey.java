/*
 * Orders entries by string key, breaking ties by ascending index; compareTo only ever returns -1,
 * 0 or 1.
 */
package app.index.invert;

public class SortKey {
	public String key;
	public int index;
	
	public SortKey ()
	{
		key = "";
	}
	
	public SortKey (SortKey  other)
	{
		key = other.key;
		index = other.index;
	}
	
	public int compareTo (SortKey another)
	{
		int t;
		if ((t = key.compareTo(another.key)) < 0) return -1;
		if (t > 0) return 1;
		if (index < another.index) return -1;
		if (index > another.index) return 1;
		return 0;
	}

}
