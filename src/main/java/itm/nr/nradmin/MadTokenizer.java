package itm.nr.nradmin;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 * A white-space tokenizer.
 * Also has the ability to group double-quoted strings into a single token.
 */
public class MadTokenizer {
	public static final String DEFAULT_DELIMITER = " \r\n";
	/**
	 * The getArgs and getTokens methods both return this same Vector. Each new call clears it, so
	 * any caller holding an earlier result sees it change.
	 */
	private Vector tokens = new Vector();

	public MadTokenizer() {
	}

	public void clear() {
		tokens.removeAllElements();
	}

	/*
	 * Extract tokens separated by white spaces from a string.
	 * Take care of the quote open and close.
	 * For example, if
	 * 		input = AAA BB "hello AA" C"
	 * then
	 * 		token0 = AAA
	 * 		token1 = BB
	 * 		token2 = hello AA
	 * 		token3 = C
	 * Stops at the first new line or carriage return.
	 */
	public Vector getArgs(String str) {
		clear();
		if (str == null || str.length() == 0) {
			return tokens;
		}

		int c;
		String token = new String();
		boolean istry = false;
		// The appended newline sends the last unquoted token through the '\n' case, which adds it
		// to the list.
		str = str + "\n";
		for (int i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			switch (c) {
				case '"' : // toggle between quoted mode and non-quoted mode
					// An opening quote keeps any text before it, so a"b c" gives the single token
					// "ab c". A closing quote always adds a token, so "" adds an empty one.
					if (istry) {
						tokens.addElement(new String(token));
						token = new String();
						istry = false;
					} else {
						istry = true ;
					} 
					continue ;
				case ' ': // white space
				case '\t':
					if (istry) {
						token = token + (char) c;
						continue;
					}
					if (token.length() > 0) {
						tokens.addElement(new String(token));
						token = new String();
					}
					continue;
				// Parsing stops at the first line break. Text after it is dropped. An unclosed
				// quote keeps the rest of the line as one token.
				case '\n': // new line
				case '\r': // carriage return
					if (token.length() > 0) {
						tokens.addElement(new String(token));
						token = new String();
					}
					return tokens;
				default:
					token = token + (char) c;
					continue;
			}			
		}
		return tokens;
	}

	public int getNumberOfTokens() {
		return tokens.size();
	}

	public String getToken(int i) {
		// An index past the end returns null, which callers use to read optional tokens.
		if (i < tokens.size()) {
			return (String) tokens.elementAt(i);
		} else {
			return null;
		}
	}

	public Vector getTokens() {
		return tokens;
	}

	public Vector getTokens(String str) {
		return getTokens(str, DEFAULT_DELIMITER);
	}

	/**
	 * Splits at any character in delim and does not group quoted text. DEFAULT_DELIMITER has no
	 * tab.
	 */
	public Vector getTokens(String str, String delim) {
		clear();
		if (str == null) {
			return tokens;
		}

		StringTokenizer tk = new StringTokenizer(str, delim);
		while (tk.hasMoreTokens()) {
			tokens.addElement(tk.nextToken());
		}
		return tokens;
	}

}
