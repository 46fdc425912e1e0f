package itm.nr.url;

/**
 * Turns the path of a file URL back into a file name: each %xx escape becomes its character.
 */
public class ResultFileLocator {

	public static String decode(String path) {
		StringBuffer name = new StringBuffer(path.length());
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '%' && i + 2 < path.length()) {
				try {
					name.append((char) Integer.parseInt(path.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			name.append(c);
		}
		return name.toString();
	}

	/**
	 * Writes the separators of a path as '/', so "C:\docs\a" gives "C:/docs/a".
	 */
	public static String normalize(String path) {
		return path.replace('\\', '/');
	}

	/**
	 * Drops the "." segments of a path and takes out each ".." with the segment before it.
	 */
	public static String canonicalize(String path) {
		int i;
		while ((i = path.indexOf("/./")) >= 0)
			path = path.substring(0, i) + path.substring(i + 2);
		while ((i = path.indexOf("/../")) > 0) {
			int start = path.lastIndexOf('/', i - 1);
			if (start < 0)
				break;
			path = path.substring(0, start) + path.substring(i + 3);
		}
		return path;
	}

	/**
	 * Writes each character that a URL cannot hold (blanks, controls, '%', '"' and non-ASCII
	 * up to code 255) as a %xx escape; decode turns it back. Characters above 255 stay as they are.
	 */
	public static String encode(String name) {
		StringBuffer path = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c <= ' ' || c == '%' || c == '"' || (c >= 127 && c <= 0xff))
				path.append('%').append(Integer.toHexString(0x100 | (c & 0xff)).substring(1).toUpperCase());
			else
				path.append(c);
		}
		return path.toString();
	}

	/**
	 * The file URL of a local path; a text with a protocol stays as it is.
	 */
	public static String toUrl(String path) {
		if (path.indexOf("://") > 0 || path.startsWith("file:"))
			return path;
		return "file:" + normalize(new java.io.File(path).getAbsolutePath());
	}
}
