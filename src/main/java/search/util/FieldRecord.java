package search.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *	Holds the title, summary, content and user fields of a record.
 */
public class FieldRecord {

  protected StringBuffer title = null;
  protected StringBuffer summary = null;
  protected StringBuffer content = null;
  private int maxContentLength;
  String[] userFields;

  public FieldRecord() {
    title = new StringBuffer();
    summary = new StringBuffer();
    content = new StringBuffer();
    // Read once. The limit is applied only when getContent is called.
    maxContentLength = AppSettings.getMaxContentLength();

    // The count is fixed at construction, and all slots start as empty strings.
    userFields = new String[AppSettings.getUserFieldCount()];
    for (int i = 0; i < AppSettings.getUserFieldCount(); i++) {
      userFields[i] = "";
    }
  }  // constructor()

  
  public void appendContent(char x) {
    content.append(x);
  }

  /**
   * appendContent
   *
   * @param text
   */
  public void appendContent(String text) {
    content.append(text);
  }

  public void appendTitle(String text) {
    title.append(text);
  }
 
  /**
   * clear the current set of entries.
   */
   
  public void clear() {
    title.setLength(0);
    summary.setLength(0);
    content.setLength(0);
    // Loops to the current AppSettings count, which must still equal the array length.
    for (int i = 0; i < AppSettings.getUserFieldCount(); i++) {
      userFields[i] = "";
    }
  }

   
  /**
   * Cuts the live buffer to the limit in place and returns it. The removed text cannot be
   * recovered.
   */
  public StringBuffer getContent() {
    if (content.length() < maxContentLength) {
      return content;
    } else {
      content.setLength(maxContentLength);
      return content;
    }
  }

  public int getUserFieldCount() {
    return userFields.length;
  }

  /**
   * Returns the title, or the summary when the title is empty
   */
  public StringBuffer getTitle() {
    // An empty title falls back to the summary buffer itself.
    StringBuffer ans = title;
    if (title.length() == 0) {
      ans = summary;
    }
    return ans;
  }

   /**
    * Negative keys are not checked and throw.
    */
   public String getUserField(int key) {
    if (key < userFields.length) {
      return userFields[key];
    } else {
      return null;
    }
  }

  /**
   * @param theFieldWriterHTML receives the non-empty user fields
   * @param briefEntry if true the user fields are written
   */
  
  public void writeUserFieldsHtml(PrintWriter theFieldWriterHTML, boolean briefEntry) {
    // Passing false writes nothing.
    if (briefEntry) {
      for(int i = 0; i < userFields.length; i++) {
        if (getUserField(i).length() > 0) {
          theFieldWriterHTML.println("<font size=-1>" + escapeHtml(getUserField(i)) + "</font>");
        }
      }
    }
  }
  
  /**
   * Field text is escaped so it cannot add markup: a & b becomes a &amp; b.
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

  /**
   * Calling getContent truncates content as a side effect. User fields are printed even when
   * empty.
   */
  public void dump(PrintStream fieldWriter, boolean fields) {
    StringBuffer ctnt = getContent();
    if (ctnt.length() > 0) {
      fieldWriter.println("CONTENT " + ctnt.toString());
    }

    StringBuffer ti = getTitle();
    if (ti.length() > 0) {
      fieldWriter.println("TITLE " + ti.toString());
    }

    if (fields) {
      for (int i = 0; i < userFields.length; i++) {
        fieldWriter.println("USERFIELD " + userFields[i]);
      }
    }
  }

  /**
   * Replaces the buffer, so a buffer returned earlier by getContent no longer belongs to this
   * record.
   */
  public void setContent(String text) {
    content = new StringBuffer(text);
  }
  
   /**
   * Adds a character to the summary
   * @param newLet the character to add
   */
  public void appendSummary(char newLet) {
    summary.append(newLet) ;
  }

   /**
   * Adds a character to the title
   * @param newLet the character to add
   */
  public void appendTitle(char newLet) {
    title.append(newLet) ;
  }

/**
   * Replaces the title
   * @param titleField the new title
   */
  public void setTitle(String titleField) {
    title = new StringBuffer(titleField);
  }

  /**
   * @param key the index of the user field
   * @param newEntry the value to set
   */
  public void setUserField(int key, String newEntry) {
    if (key < userFields.length) {
      userFields[key] = newEntry;
    }
  }
}
