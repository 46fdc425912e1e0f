package app.doc;

/**
 * KeyedChar pairs a character with a string key.
 */
public class KeyedChar {

	/**
	 * The default character is a space and the key stays null.
	 */
	public KeyedChar() {
		ch = ' ';
	}

	public KeyedChar(String k, char c) {
		key = k;
		ch = c;
	}

	String key = null;
	char ch;
}
