package com.ice.jni.registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Stand-in for a key of the Windows registry library com.ice.jni.registry,
 * which needs a Windows host. The keys and values are kept in a text file in
 * the form of a registry export: a line [path] opens a key, and the lines
 * "name"=dword:hex or "name"="text" below it hold its values. The file is
 * named by the system property registry.file, else registry.reg in the
 * working folder.
 */
public class RegistryKey {
	private String path;

	RegistryKey(String path) {
		this.path = path;
	}

	public RegistryKey openSubKey(String name, int access) throws IOException {
		RegistryKey key = new RegistryKey(path + "\\" + name);
		if (read().indexOf("[" + key.path + "]") < 0)
			throw new IOException("No such key: " + key.path);
		return key;
	}

	public Object getValue(String name) throws IOException {
		Vector lines = read();
		int i = find(lines, name);
		if (i < 0)
			throw new IOException("No such value: " + name);
		String data = ((String) lines.elementAt(i)).substring(quote(name).length() + 1);
		if (data.startsWith("dword:"))
			return new RegDWordValue((int) Long.parseLong(data.substring(6), 16));
		return new RegStringValue(this, name, unquote(data));
	}

	public void setValue(String name, RegStringValue value) throws IOException {
		Vector lines = read();
		String line = quote(name) + "=" + quote(value.getData());
		int i = find(lines, name);
		if (i >= 0)
			lines.setElementAt(line, i);
		else
			lines.insertElementAt(line, lines.indexOf("[" + path + "]") + 1);
		PrintWriter out = new PrintWriter(new FileWriter(file()));
		for (int j = 0; j < lines.size(); j++)
			out.println(lines.elementAt(j));
		out.close();
	}

	// the file is written by each setValue, so nothing is left to flush
	public void closeKey() {
	}

	// the line of the named value under this key, or -1
	private int find(Vector lines, String name) {
		int i = lines.indexOf("[" + path + "]");
		if (i < 0)
			return -1;
		for (i++; i < lines.size() && !((String) lines.elementAt(i)).startsWith("["); i++) {
			if (((String) lines.elementAt(i)).startsWith(quote(name) + "="))
				return i;
		}
		return -1;
	}

	private static File file() {
		return new File(System.getProperty("registry.file", "registry.reg"));
	}

	private static Vector read() throws IOException {
		Vector lines = new Vector();
		if (!file().exists())
			return lines;
		BufferedReader in = new BufferedReader(new FileReader(file()));
		String line;
		while ((line = in.readLine()) != null)
			lines.addElement(line.trim());
		in.close();
		return lines;
	}

	private static String quote(String s) {
		StringBuffer sBuf = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\"')
				sBuf.append('\\');
			sBuf.append(c);
		}
		return sBuf.append('\"').toString();
	}

	private static String unquote(String s) {
		StringBuffer sBuf = new StringBuffer();
		for (int i = 1; i < s.length() - 1; i++) {
			if (s.charAt(i) == '\\')
				i++;
			sBuf.append(s.charAt(i));
		}
		return sBuf.toString();
	}
}
