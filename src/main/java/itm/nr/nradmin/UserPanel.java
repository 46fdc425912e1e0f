package itm.nr.nradmin;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

/**
  *<p>
  * UserPanel will allow user to change his password.
  *</p>
  */

public class UserPanel extends EditableCardPanel implements TextListener
{
    /* instance variables */

    private TextField userIdField = new TextField(15);
    /**
     * The old and new passwords are never preloaded. updateDisplay empties them and masks them
     * with '*', and saveData only reads them.
     */
    private TextField oldPasswordField = new TextField(15);
    private TextField newPasswordField;
    private TextField retypePasswordField;

    /**
     * Creates UserPanel and initializes it with the appropriate
     * TextFields, Labels,actionListeners and textListeners.
     *
     *@param adminUI will be used for this panel's operation.
     *@param history will be used for this panel's operation.
     */
    public UserPanel(AdminUI adminUI, Vector history)
    {        super( adminUI, history);

    // create fields
    oldPasswordField.addActionListener(this);
    // Each password field reports Enter through actionPerformed and every edit through
    // textValueChanged. Any typing therefore marks the panel modified.
    oldPasswordField.addTextListener(this);
    newPasswordField = new TextField(15);
    newPasswordField.addActionListener(this);
    newPasswordField.addTextListener(this);
    retypePasswordField = new TextField(15);
    retypePasswordField.addActionListener(this);
    retypePasswordField.addTextListener(this);
    // The user id is shown read-only. It is filled from adminui_ in updateDisplay, so the password
    // change always applies to the logged-in user.
    userIdField.setEditable(false);

    // create labels
    Label uLabel = new Label("User Id:", Label.LEFT);
    Label pLabel = new Label("Old Password:",Label.LEFT);
    Label p1Label = new Label("New Password:",Label.LEFT);
    Label p2Label = new Label("Type Again:",Label.LEFT);

    // lay it out
    add(uLabel, getLBCS(1,1));
    add(userIdField, getTFCS(2,1));
    add(pLabel, getLBCS(1,2));
    add(oldPasswordField, getTFCS(2,2));
    add(p1Label ,getLBCS(1,3));
    add(newPasswordField,getTFCS(2,3));
    add(p2Label, getLBCS(1,4));
    add(retypePasswordField, getTFCS(2,4));
    add(buttons, getTFCS(1,5)); // save buttons
  }
    /**
     *Moves the focus between the password fields and saves
     *when the action occurs on the retypePassword field.
     *
     *@param e Represents the action event occurred.
     */
  public void actionPerformed(ActionEvent e) 
  {
    // Enter moves focus from old to new, then from new to retype. Enter on the retype field saves.
    // super.actionPerformed runs afterwards in every case, including for the save buttons.
    if (e.getSource() == retypePasswordField)
      saveNleave();
    else if (e.getSource() == newPasswordField)
      retypePasswordField.requestFocus();
    else if (e.getSource() == oldPasswordField)
      newPasswordField.requestFocus();
    super.actionPerformed(e);
  }

    /**
     *Does nothing; this panel keeps no data.
     */
  public void clearData() 
  {
  }

    /**
     *Clears all data from fields.
     */
  public void clearDisplay() 
  {
    userIdField.setText("");
    oldPasswordField.setText("");
    newPasswordField.setText("");
    retypePasswordField.setText("");
  }


    /**
      * Sets modification flag to false and 
      * returns an OK result.
      *
      *@return NetworkResult Represents the result of the operation.
      */
  public NetworkResult getData() 
  {
    // Nothing is fetched from the network here. Loading only clears the modified flag and reports
    // code 0 with "OK".
    setModified(false);
    return new NetworkResult(0, "OK");
  }

    /**
     * returns "P_USRMAN" as the HelpKey for itself.
     *
     *@return String Represents the HelpKey.
     */
  public String getHelpKey()   { return "P_USRMAN"; }

    /**
      * returns String "User Manager".
      *
      *@return String Represents the information string.
      */
  public String getInfo()      { return "User Manager"; }

    /**
      * returns String "Change Password".
      *
      *@return String Represents the name of the panel.
      */
  public String getName()     { return "Change Password"; }

    /**
      * Returns controlpanel of adminui_ 
      *
      *@return CardPanel Represents the controlpanel 
      */
  public CardPanel getParentCard()  { return adminui_.controlpanel; }

    /* sends a change password packet over the network
       * to the database
       *@return NetworkResult Represents the result of the operation.
       */
  public NetworkResult saveData() 
  {
    NetworkResult res = null;
    String uid = userIdField.getText();
    String oldPassword = oldPasswordField.getText();
    String newPassword = newPasswordField.getText();
    String retypedPassword = retypePasswordField.getText();

    // Every validation failure returns code 30001 without any network traffic. Only "enter new
    // password again" differs, and it covers a new and retyped pair that both have text but do not
    // match.
    if (uid == null || uid.length() == 0 ||  // validation of input
        oldPassword == null || oldPassword.length() == 0 ||
        newPassword == null || retypedPassword == null)
      res = new NetworkResult(30001, "enter new password");
    else if (newPassword.length() == 0 || retypedPassword.length() == 0)
      res = new NetworkResult(30001, "enter new password");
    else if (newPassword.equals(retypedPassword) != true)
      res = new NetworkResult(30001, "enter new password again");
    else
      res = net.admin().bogus(adminui_.getActiveHost(),  // sending bogus
                              adminui_.getActivePort(), // sending bogus 
                              uid, oldPassword, newPassword);
    // res is never null here, because each branch of the validation chain assigns it.
    return res;
  }  
    /**
      *Marks the panel as modified when any text changes.
      *
      *@param e Represents the textevent.
      */
  public void textValueChanged(TextEvent e) { setModified(true); }

  /**
    * Puts User Id into displaying field.
    * clears other fields.
    */
  public void updateDisplay()
  {
    userIdField.setEditable(false);
    userIdField.setText(adminui_.getUser());

    oldPasswordField.setText("");   // we have no record of old password
    // The '*' echo hides typed characters in all three password fields.
    oldPasswordField.setEchoCharacter('*');
    oldPasswordField.requestFocus();
    
    newPasswordField.setText("");
    newPasswordField.setEchoCharacter('*');
    retypePasswordField.setText("");
    retypePasswordField.setEchoCharacter('*');
  }
}
