/*
 * Maps field names to numbers kept as decimal strings, with an "exclusive" flag stored as "T" or
 * "F" in the same table. The file constructor loads the table, reads the flag and moves the
 * counter for new numbers past the largest stored number. getFieldNumber then looks names up
 * upper-cased and hands out fresh numbers unless the flag is set. store strips separator
 * characters from names before writing to the remembered file, which saveAs replaces.
 */
package search.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class for reading and manipulating a property file.
 * Field names are NOT case sensitive.
 * Normalization removes any characters that would
 * cause problems.
 */
public class PropertyFile extends Properties {
	private int nextFieldNumber = 39;
	private String fileName;
	private boolean exclusive;
	private static final String EXCLUSIVE_KEY = "exclusive";
	private static final String SEPARATORS = "=: \t\n\r";

	public PropertyFile() {
		super();
		setExclusive(false);
	}

	public PropertyFile(String fileName) {
		this.fileName = fileName;
		// A missing or unreadable file leaves a table holding only exclusive=F, with numbering
		// starting at 39.
		try {
			FileInputStream fis = new FileInputStream(fileName);
			load(fis);
			fis.close();
			String data = (String)this.get(EXCLUSIVE_KEY);
			if (data == null) {
				setExclusive(false);
			} else {
				exclusive = data.equals("T");
			}
			Enumeration values = this.elements();
			int tempLevel = 1;
			int n = -1;
			while (values.hasMoreElements()) {
				String temp = (String)values.nextElement();
				// Skips the flag's own value; any other value that is not a number is logged and
				// ignored.
				if (temp.equals("T") || temp.equals("F")) {
					continue;
				}
				try {
					n = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					Log.log(this.getClass().getName(), "Unrecognizable field number in fields file " + fileName + ": " + temp, Log.ERROR);
					continue;
				}
				if (n > tempLevel) {
					tempLevel = n;
				}
			}
			// New numbers start past the largest stored one but never below 39: stored 5, 40 and
			// 12 give 41, while a largest of 20 keeps 39.
			if (tempLevel >= nextFieldNumber) {
				nextFieldNumber = tempLevel + 1;
			}
		} catch (IOException e) {
			setExclusive(false);
		}
	}

	public PropertyFile(String fileName, boolean exclusive) {
		this(fileName);
		setExclusive(exclusive);
	}

	public void normalizeFieldNames() {
		String normalizedName;
		Hashtable repeatedKeys = new Hashtable(nextFieldNumber);
		Enumeration el = this.propertyNames();
		while (el.hasMoreElements()) {
			String value;
			String key = (String)el.nextElement();
			normalizedName = removeSeparators(key);
			// Only keys that held a separator are moved. When the stripped name is taken, a suffix
			// from 2 is added and tracked per name in repeatedKeys: with "AB" present, "A B"
			// becomes "AB2" and a later "A:B" starts at 3, giving "AB3".
			if (!normalizedName.equals(key)) {
				if (containsKey(normalizedName)) {
					value = (String)get(key);
					this.remove(key);
					int syndex = 2;
					if (!repeatedKeys.containsKey(normalizedName)) {
						syndex = 2;
					} else {
						syndex = (Integer)repeatedKeys.get(normalizedName);
						repeatedKeys.remove(normalizedName);
					}
					String syn = Integer.toString(syndex);
					while (this.containsKey(normalizedName + syn)) {
						syn = Integer.toString(++syndex);
					}
					this.put(normalizedName + syn, value);
					Log.log(this.getClass().getName(), "The field name \"" + key + "\" has been changed to \"" + normalizedName + syn + "\"", Log.DEBUG);
					repeatedKeys.put(normalizedName, new Integer(syndex + 1));
				} else {
					value = (String)get(key);
					this.remove(key);
					this.put(normalizedName, value);
					Log.log(this.getClass().getName(), "The field name \"" + key + "\" has been changed to \"" + normalizedName + "\"", Log.DEBUG);
				}
			}
			normalizedName = null;
			key = null;
		}
	}

	/**
	 * Names are upper-cased before lookup. In exclusive mode an unknown name gets 1 and is not
	 * stored; otherwise it takes the next field number. The byte cast wraps numbers above 127, so 200
	 * returns -56.
	 */
	public byte getFieldNumber(String name) {
		name = name.toUpperCase();
		if (!containsKey(name)) {
			if (exclusive) {
				return 1;
			}
			// Each new name takes the current counter and advances it; the entry stays in the
			// table, so store writes it out.
			String field = new Integer(nextFieldNumber++).toString();
			this.put(name, field);
		}
		return (byte)Integer.parseInt((String)get(name));
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void store() throws IOException {
		if (fileName == null) {
			throw new IOException();
		}
		// Requires a file name from the constructor or saveAs, else it throws IOException; writes
		// through Properties.save with an empty header.
		normalizeFieldNames();
		FileOutputStream fos = new FileOutputStream(fileName);
		this.save(fos, "");
		fos.close();
	}

	public void saveAs(String fn) throws IOException {
		fileName = fn;
		store();
	}

	public void setExclusive(boolean value) {
		exclusive = value;
		this.remove(EXCLUSIVE_KEY);
		this.put(EXCLUSIVE_KEY, exclusive ? "T" : "F");
	}

	private String removeSeparators(String name) {
		int length = name.length();
		StringBuffer result = new StringBuffer(length + 1);
		for (int i = 0; i < length; i++) {
			char c = name.charAt(i);
			if (SEPARATORS.indexOf(c) != -1) {
				continue;
			}
			result.append(c);
		}
		return result.toString();
	}
}
