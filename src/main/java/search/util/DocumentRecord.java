/*
 * Collects one document's title, summary and content in growable buffers, plus user-field strings
 * in an array sized from AppSettings at construction. Text is built up through the append and set
 * methods. getContent trims the stored content to the configured maximum, and getTitle falls back
 * to the summary. dump and writeUserFieldsHtml print the record, and clear empties everything in
 * place.
 */
package search.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *	Holds the title, summary, content and user fields of a document record.
 */
public class DocumentRecord {
  protected StringBuffer title = null;
  protected StringBuffer summary = null;
  protected StringBuffer content = null;
  private int maxContentLength;
  String[] userFields;

  /**
   * Initialize the DocumentRecord
   */
  public DocumentRecord() {
    title = new StringBuffer();
    summary = new StringBuffer();
    content = new StringBuffer();
    maxContentLength = AppSettings.getMaxContentLength();
    // The array length is fixed here, and the index checks in getUserField and setUserField
    // compare against it. Entries start as empty strings rather than null, so writeUserFieldsHtml
    // can call length() on them.
    userFields = new String[AppSettings.getUserFieldCount()];
    for (int i = 0; i < AppSettings.getUserFieldCount(); i++) {
      userFields[i] = "";
    }
  }

  public void appendContent(char ch) {
    content.append(ch);
  }
  public void appendContent(String str) {
    content.append(str);
  }
  public void appendTitle(String str) {
    title.append(str);
  }

  /**
   * Empties the title, summary and content and resets the user fields
   */
  public void clear() {
    title.setLength(0);
    summary.setLength(0);
    content.setLength(0);
    for (int i = 0; i < AppSettings.getUserFieldCount(); i++) {
      userFields[i] = "";
    }
  }
  public StringBuffer getContent() {
    if (content.length() < maxContentLength) {
      return content;
    } else {
      // The stored buffer itself is cut, so the text is lost for later calls too. With a maximum
      // of 100 and 150 characters stored, 50 characters are dropped for good.
      content.setLength(maxContentLength);
      return content;
    }
  }
  public int getUserFieldCount() { return userFields.length; }

  /**
   * Returns the title, or the summary when the title is empty
   */
  public StringBuffer getTitle() {
    StringBuffer result = title;
    if (title.length() == 0) {
      // The summary buffer object is returned, not a copy.
      result = summary;
    }
    return result;
  }

  public String getUserField(int which) {
    // Indexes at or past the array length give null instead of throwing.
    if (which < userFields.length)
      return userFields[which];
    else
      return null;
  }

  /**
   * Write out the non-empty user fields with html markup
   * @param out The output PrintWriter
   */
  public void writeUserFieldsHtml(PrintWriter out, boolean markup) {
    if (markup) {
      for(int i = 0; i < userFields.length; i++) {
        // Empty fields are skipped, and each printed field is escaped.
        if (getUserField(i).length() > 0) {
          out.println("<font size=-1>" + escapeHtml(getUserField(i)) + "</font>");
        }
      }
    }
  }
  
  /**
   * Escapes the five HTML-special characters: a<b becomes a&lt;b.
   */
  private static String escapeHtml(String text) {
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void dump(PrintStream out, boolean bUserFields) {
    // Going through getContent means dumping also truncates the stored content.
    StringBuffer ctnt = getContent();
    if (ctnt.length() > 0) {
      out.println("CONTENT " + ctnt.toString());
    }
    StringBuffer ti = getTitle();
    if (ti.length() > 0) {
      out.println("TITLE " + ti.toString());
    }
    if (bUserFields) {
      for (int i = 0; i < userFields.length; i++) {
        out.println("USERFIELD " + userFields[i]);
      }
    }
  }
  
  public void setContent(String str) {
    // Replaces the buffer object, so a buffer returned earlier by getContent no longer follows the
    // record.
    content = new StringBuffer(str);
  }
  public void appendSummary(char ch) {
    summary.append(ch);
  }
  public void appendTitle(char ch) {
    title.append(ch);
  }
  public void setTitle(String str) {
    title = new StringBuffer(str);
  }
  public void setUserField(int i, String str) {
    // Indexes at or past the array length are ignored.
    if (i < userFields.length)
      userFields[i] = str;
  }
}
