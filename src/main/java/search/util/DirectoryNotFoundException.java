/*
 * A Properties table whose getters trim values and which reads and writes its own simple key=value
 * text format. load clears the table, then keeps each trimmed, non-comment line that holds '=',
 * splitting it at the first '=' and unescaping the value through EscapingProperties.unescape. save
 * writes an optional comment, a timestamp and each entry, escaping the value so load can read it
 * back. loadFile and saveToFile open and close the file stream around these.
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

/**
 * Properties with trimmed string values.
 */
public class DirectoryNotFoundException extends Properties {
  public String getProperty(String key) {
    // The lookup runs twice: a missing key gives null; otherwise the value comes back trimmed, so
    // " 8080 " gives "8080".
    if(super.getProperty(key) == null) return null;
    else return super.getProperty(key).trim();
  }
  public String getProperty(String key, String defaultValue) {
    // Null comes back only when the key is missing and defaultValue is null; a default is trimmed
    // as well.
    if(super.getProperty(key, defaultValue) == null) 
      return null;
    else return super.getProperty(key, defaultValue).trim();
  }
  /**
   * Replaces all entries: the table is cleared first, so keys absent from the stream disappear. The
   * escapes that save writes are undone in values; line continuations are not processed.
   */
  public synchronized void load(InputStream source) throws IOException {
    DataInputStream in;
    String line;
    int idx;

    in = new DataInputStream(source);
    clear();
    while((line = in.readLine()) != null) {
      line = line.trim();
      // Blank lines, and lines starting with # or !, are skipped as comments.
      if(line.length() == 0)
        continue;
      if(line.charAt(0) == '#' || line.charAt(0) == '!')
        continue;
      idx = line.indexOf('=');
      if(idx < 0)
        continue;
      // The key is not trimmed at its end: the line "a = b" stores the key "a " with the value "
      // b".
      put(line.substring(0, idx), EscapingProperties.unescape(line.substring(idx + 1)));
    }
    try {
      in.close();
    } catch(IOException ioe) {
      // ignored
    }
  }
  public synchronized void loadFile(String source) throws IOException {
    InputStream in;

    in = new FileInputStream(source);
    try {
      load(in);
    } catch(IOException ioe) {
      // Any read failure is rethrown as a new IOException without the original message; the
      // finally closes the file stream either way.
      throw new IOException();
    } finally {
      try {
        in.close();
      } catch(IOException ioe) {
        // ignored
      }
    }
  }
  public synchronized void save(OutputStream out, String comments) {
    OutputStream localized;
    PrintStream output;
    boolean skipSpace;
    boolean highRaw;
    String line;
    String key;
    char ch;
    int len;

    // Runtime.getLocalizedOutputStream, gone from current Java, returned the stream itself
    localized = out;
    output = new PrintStream(localized, false);
    // characters above 0xff are written unescaped when the stream was localized
    highRaw = (localized != out);
    if(comments != null) {
      output.write('#');
      output.println(comments);
    }
    output.write('#');
    output.println(new Date());
    // Entries come out in hash-table order, not sorted, and keys are printed without escaping.
    for(Enumeration e = keys(); e.hasMoreElements(); ) {
      key = (String) e.nextElement();
      output.print(key);
      output.write('=');  
      line = (String) get(key);
      len = line.length();
      skipSpace = false;
      for(int i = 0; i < len; i++) {
        ch = line.charAt(i);
        switch(ch) {
          case '\\':
            output.write('\\');
            output.write('\\');
            break;
          case '\r':
            output.write('\\');
            output.write('r');
            break;
          case '\n':
            output.write('\\');
            output.write('n');
            break;
          case '\t':
            output.write('\\');
            output.write('t');
            break;
          default:
            if(ch >= 0x20 && ch < 0x7f && (!skipSpace || ch != ' ')) {
              output.write(ch);
            } else if (ch <= 0xff || !highRaw) {
              output.write('\\');
              output.write('u');
              // Four hex digits, most significant first, in lowercase as Character.forDigit gives
              // them.
              output.write(Character.forDigit((ch >> 12) & 0xf, 16));
              output.write(Character.forDigit((ch >>  8) & 0xf, 16));
              output.write(Character.forDigit((ch >>  4) & 0xf, 16));
              output.write(Character.forDigit(ch & 0xf, 16));
            } else {
              output.write(ch);
            }
            break;
                
        }
        skipSpace = false;
      }
      // Each entry ends with a bare LF.
      output.write('\n');
    }
  }
  public synchronized void saveToFile(String dest, String comments) 
    throws IOException {
    OutputStream out;
      
    out = new FileOutputStream(dest);
    // save reports no exception; only opening the file can throw here.
    save(out, comments);
    try {
      out.close();
    } catch(IOException ioe) {
        // ignored
    }
  }
}
