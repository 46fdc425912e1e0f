/*
 * Issues sequential id strings under a class lock, wrapping to "0" before Integer.MAX_VALUE.
 */
package app.search;

public class FormatThread {

	private static int counter = 0;

	public static synchronized String nextId() {
		counter++;
		if (counter == Integer.MAX_VALUE)
			counter = 0;
		return String.valueOf(counter);
	}
}
