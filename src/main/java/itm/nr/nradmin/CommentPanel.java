package itm.nr.nradmin;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * This <CODE>CommentPanel</CODE> displays an enter-window width comment string.
 * The current comment is read-only and the new comment field is editable. 
 * If a new comment is entered, it is saved when the user hits the enter key.
 */

public class CommentPanel extends EditableCardPanel {
    
  private static final String  NO_COMMENT = "No comment.";         	// text when there is no comment
  private String         comment = NO_COMMENT;                   	// comment within specified database
  private TextField      currentField;                            	// text field of current comment
  private TextField      newField;                                	// text field for entering new comment
  
  public CommentPanel (AdminUI adminui, Vector Observers) {
    super(adminui, Observers);
    currentField = new TextField();
    currentField.setEditable(false);
    newField = new TextField();
    newField.setEditable(true);
    // Enter saves and leaves. Any other key, including arrow keys, marks the panel modified.
    newField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	  saveNleave();
	} else { setModified(true); }
      }
    });

    // add gadgets to card panel
    this.add(new Label("Current Comment:", Label.LEFT), CardPanel.getLBCS(1, 1));
    this.add(currentField,CardPanel.getTFCS(2, 1));
    // The 2-pixel top inset matches the text field beside it so the label and field line up.
    this.add(new Label("New Comment:", Label.LEFT), CardPanel.getLBCS(1, 2, 2));
    this.add(newField, CardPanel.getTFCS(2, 2, 2));
    this.add(buttons, CardPanel.getTFCS(1, 3, 5));
  }

  /**
   * Reset the comment to the "no comment" text.
   */
  public void clearData() {
    comment = NO_COMMENT;
  }
  
  public void clearDisplay() {
    currentField.setText("");
    newField.setText("");
  }
  
  /**
   * Request the comment of the specified database from the
   * administration server.
   * @return result from comment data operation.
   */
  public NetworkResult getData() {
    this.clearData();
    NetworkResult retval = null;
    // The result stays null when the database is not valid, so callers must handle a null result.
    comment = NO_COMMENT;
    if (isDatabaseValid()) {
      retval = net.db().getComment(getHost(), getPort(), getDatabaseName());
      if (retval.isOK()) {
        String msg = (String) retval.getResult();
        // An empty or missing comment leaves the NO_COMMENT text in place.
        if (msg != null && msg.length() > 0) comment = msg;
      }
    }
    // The panel is cleared of modification after every load, even if the request failed.
    setModified(false);
    return retval;
  }
  
  public String getHelpKey() {
    return "P_COMMENT";
  }
  
  public String getInfo() {
    return "Edit comment";
  }
  
  public String getName() {
    return "Comment";
  }
  
  public CardPanel getParentCard () {
    if (adminui_ != null) return adminui_.dbeditor;
	return null;
  }
  
  /**
   * Request that the administration server change the comment within
   * the specified database.
   * @return result from comment SET operation.
   */
  public NetworkResult saveData() {
    NetworkResult retval = null;
    if (isDatabaseValid()) {
      String msg = newField.getText();
      // The new field's text is sent as typed, even when empty.
      retval = net.db().setComment(getHost(), getPort(), getDatabaseName(), msg);
    }
    return retval;
  }
  
  /**
   * Update visual object with current object data.
   */
  public void updateDisplay () {
    this.clearDisplay();
    // The stored comment may be quoted and is shown with its quotes stripped. clearDisplay also
    // empties the new-comment field.
    currentField.setText(CardPanel.stripDoubleQuotes(comment));
  }
  
}
