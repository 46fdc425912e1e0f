/*
 * Keeps string properties whose reads come back trimmed, in a text form of one key=value per line
 * with backslash escapes in values. load clears the table and skips blank lines, '#' or '!' lines
 * and lines without '='. save writes an optional header and the date as '#' lines, then every
 * entry with escapes that unescape reverses. loadFromFile and saveToFile open the named file and
 * pass its stream on.
 */
package search.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class EscapingProperties extends Properties {

	public EscapingProperties() {
		super();
	}

	/**
	 * Missing keys give null; otherwise surrounding whitespace is dropped, so a stored " b" reads
	 * as "b".
	 */
	public String getProperty(String key) {
		if (super.getProperty(key) == null)
			return null;
		else
			return super.getProperty(key).trim();
	}

	public String getProperty(String key, String defaultValue) {
		if (super.getProperty(key, defaultValue) == null)
			return null;
		else
			return super.getProperty(key, defaultValue).trim();
	}

	public synchronized void load(InputStream inStream) throws IOException {
		String line;
		int equalsIdx;
		String key;
		String val;
		DataInputStream in = new DataInputStream(inStream);

		clear();
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			if (line.charAt(0) == '#' || line.charAt(0) == '!')
				continue;
			// Only '=' separates, and the key keeps any spaces before it: "a = b" stores key "a "
			// and value " b".
			equalsIdx = line.indexOf('=');
			if (equalsIdx < 0) {
				continue;
			}
			key = line.substring(0, equalsIdx);
			val = line.substring(equalsIdx + 1);
			put(key, unescape(val));
		}
		try {
			in.close();
		} catch (IOException ex) { }
	}

	/**
	 * Undoes the escapes that save writes: a doubled backslash, \t, \n, \r and &#92;uxxxx.
	 */
	static String unescape(String val) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < val.length(); i++) {
			char ch = val.charAt(i);
			// A final lone backslash is kept. A backslash before any other character yields that
			// character, so "\=" gives "=" and a doubled backslash gives one.
			if (ch == '\\' && i + 1 < val.length()) {
				ch = val.charAt(++i);
				if (ch == 't') ch = '\t';
				else if (ch == 'n') ch = '\n';
				else if (ch == 'r') ch = '\r';
				else if (ch == 'u' && i + 4 < val.length()) {
					// Four characters must follow the u and are read as hex, so "00E9" gives 'é'.
					// With fewer, the 'u' itself is kept; non-hex digits throw
					// NumberFormatException out of load.
					ch = (char) Integer.parseInt(val.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	public synchronized void loadFromFile(String filename) throws IOException {
		FileInputStream fis = new FileInputStream(filename);
		try {
			load(fis);
		} catch (IOException ex) {
			throw new IOException();
		} finally {
			try {
				fis.close();
			} catch (IOException ignore) { }
		}
	}

	/*
	 * Converts unicodes to encoded &#92;uxxxx and escapes
	 * special characters with a preceding backslash
	 */
	public synchronized void save(OutputStream outStream, String header) {
		// Runtime.getLocalizedOutputStream, gone from current Java, returned the stream itself, so
		// useLocal stays false and characters above 255 are escaped.
		OutputStream realOutput = outStream;
		PrintStream out = new PrintStream(realOutput, false);
		boolean useLocal = (realOutput != outStream);

		final char[] hexDigit = {
		        '0', '1', '2', '3', '4', '5', '6', '7',
		        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};

		if (header != null) {
			out.write('#');
			out.println(header);
		}
		out.write('#');
		out.println(new Date());
		// Keys are written unescaped, and keys and values must be Strings or the casts fail.
		Enumeration e = keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			out.print(key);
			out.write('=');
			boolean hasLeadingSpace = false;
			String val = (String)get(key);
			int sz = val.length();
			for(int i=0; i<sz; i++) {
				boolean followedBySpace = hasLeadingSpace;
				hasLeadingSpace = false;
				char ch = val.charAt(i);
				switch(ch) {
				case '\\':
					out.write('\\');
					out.write('\\');
					break;
				case '\t':
					out.write('\\');
					out.write('t');
					break;
				case '\n':
					out.write('\\');
					out.write('n');
					break;
				case '\r':
					out.write('\\');
					out.write('r');
					break;
				default:
					if (((ch >= ' ') && (ch < 127) &&
					     ((ch != ' ') || !followedBySpace)) ||
					    ((ch > 255) && useLocal)) {
						out.write(ch);
					} else {
						out.write('\\');
						out.write('u');
						out.write(hexDigit[((int)ch >> 12) & 0xf]);
						out.write(hexDigit[((int)ch >> 8) & 0xf]);
						out.write(hexDigit[((int)ch >> 4) & 0xf]);
						out.write(hexDigit[((int)ch >> 0) & 0xf]);
					}
					break;
				}
			}
			out.write('\n');
		}
	}

	public synchronized void saveToFile(String filename, String header)
	    throws IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		save(fos, header);
		try {
			fos.close();
		} catch (IOException ignore) { }
	}

}
