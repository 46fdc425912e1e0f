/*
 * Splits text into a Vector of tokens at whitespace, and a double-quoted run becomes one token
 * without its quotes. The helpers advance the shared position, and the IndexOutOfBoundsException
 * from charAt past the end stops each scan. So a "b c" d yields a, b c and d. An unclosed quote
 * runs to the end, and trailing whitespace adds no token.
 */
package search.util;

import java.util.Vector;

/**
 * Class for parsing the argument string into
 * separate arguments
 */

public class Tokenizer {
	/**
	 * The position is shared static state, so tokenize is synchronized: calls do not overlap.
	 */
	static int position = 0;

	private static void skipWhitespace(String text) {
		while (Character.isSpace(text.charAt(position)))
			position++;
	}

	private static String readQuoted(String text) {
		int begin = position;
		try {
			while (text.charAt(position) != '"')
				position++;
		} catch (IndexOutOfBoundsException outofbounds) {
		}
		return text.substring(begin, position);
	}

	private static String readWord(String text) {
		int begin = position;
		try {
			while (!Character.isSpace(text.charAt(position)))
				position++;
		} catch (IndexOutOfBoundsException outofbounds) {
		}
		return text.substring(begin, position);
	}

	public static synchronized Vector tokenize(String text) {
		Vector result = new Vector();
		position = 0;
		while (true) {
			try {
				skipWhitespace(text);
				String temp;
				if (text.charAt(position) == '"') {
					position++;
					temp = readQuoted(text);
				} else
					temp = readWord(text);
				// Steps over the closing quote or the whitespace that ended the word.
				position++;
				result.addElement(temp);
			}
			catch (IndexOutOfBoundsException outofbounds) {
				break;
			}
		}
		return result;
	}
}
