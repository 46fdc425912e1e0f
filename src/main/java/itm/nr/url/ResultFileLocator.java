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
}
