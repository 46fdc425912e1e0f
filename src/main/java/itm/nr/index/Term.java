/*
 * Holds a word and its position, ordered first by text and then by position.
 */
package itm.nr.index;

public class Term {
	public String text;
	public int position;
	
	public Term()
	{
		text = "";
	}
	
	public Term (Term other)
	{
		text = other.text;
		position = other.position;
	}
	
	/**
	 * Results are reduced to -1, 0 or 1.
	 */
	public int compareTo (Term other) {
		int rc;
		if ((rc = text.compareTo(other.text)) < 0) {
			return -1;
		} else if (rc > 0) {	
			return 1;
		} else {
			if (position < other.position) {
				return -1;
			} else if (position > other.position) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
