package itm.nr.nradmin;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

//
// This is a user login panel.  It puts a UserID field and a Password field
// with a labels and a "Login" button.
//
public class UserLogin extends Panel {
    private Component target;           // Who gets the login button events?
    private Button loginButton;
    private TextField userIdField;
    private TextField passwordField;


    public UserLogin(Component target) {
	this(target,"","");
    }

    public UserLogin(Component target, String userID, String pwd) {
	super();
	this.target = target;

	// Get non-null values for initial user id/password
	if(userID==null)userID="";
	if(pwd==null)pwd="";

	// Set up grid bag stuff
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	setLayout(gridbag);

	// Add "UserId:" label
	Label userIdLabel = new Label("UserID:", Label.LEFT);
	constraints.gridx = 1;
	constraints.gridy = 1;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.NONE;
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.insets = new Insets(0, 0, 0, 0);
	gridbag.setConstraints(userIdLabel, constraints);
	add(userIdLabel);

	// Add userid text field
	userIdField = new TextField(8);
	constraints.gridx = 2;
	constraints.gridy = 1;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	// A weight of 100 against the button's 0.1 gives nearly all extra width to the text fields.
	constraints.weightx = 100.0;
	constraints.weighty = 0.0;
	gridbag.setConstraints(userIdField, constraints);
	add(userIdField);

	// Add login button
	loginButton = new Button("Login");
	constraints.gridx = 3;
	constraints.gridy = 1;
	constraints.gridwidth = 1;
	// The button spans both rows, to the right of both fields.
	constraints.gridheight = 2;
	constraints.fill = GridBagConstraints.BOTH;
	constraints.weightx = 0.1;
	constraints.weighty = 0.1;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.insets = new Insets(0, 2, 0, 0);
	gridbag.setConstraints(loginButton, constraints);
	add(loginButton);


	// Add "Password:" label
	Label passwordLabel = new Label("Password:", Label.LEFT);
	constraints.gridx = 1;
	constraints.gridy = 2;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.NONE;
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.insets = new Insets(0, 0, 0, 0);
	gridbag.setConstraints(passwordLabel, constraints);
	add(passwordLabel);


	// Add password text field
	passwordField = new TextField(8);
	// The password is echoed as '*'; setLogin sets the echo character again.
	passwordField.setEchoCharacter('*');
	constraints.gridx = 2;
	constraints.gridy = 2;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.weightx = 100.0;
	constraints.weighty = 0.0;
	gridbag.setConstraints(passwordField, constraints);
	add(passwordField);

	// Set initial user and password
	setLogin(userID, pwd);
    }

    // Focus on the first component in the panel
    public void focus1stComponent() {
	userIdField.requestFocus();
    }

    // Get user id and password
    public String[] getLogin() {
	String userInfo[] = new String[2];

	userInfo[0] = userIdField.getText();
	userInfo[1] = passwordField.getText();
	// Returns null unless both fields are non-empty. Otherwise index 0 holds the user id and index
	// 1 the password.
	if(userInfo[0].length()==0 || userInfo[1].length()==0)
	    userInfo = null;
	return userInfo;
    }

    // Handle events:
    //   <TAB> moves focus from field to field and to the "Login" button
    //   <ENTER> generates an "Action event" for the target component
    //   Mouse click on the Login button generates an "Action event"
    public boolean handleEvent(Event evt) {
	switch(evt.id) {

	case Event.KEY_RELEASE:
	    // Focus moves only from the three known components, but a Tab from anywhere in the panel
	    // is consumed.
	    if (evt.key == '\t') {
		if(evt.target == userIdField)
		    passwordField.requestFocus();
		else if(evt.target == passwordField)
		    loginButton.requestFocus();
		else if(evt.target == loginButton)
		    userIdField.requestFocus();

		return true;

	    } else if (evt.key == '\n') {
		// Enter and a Login click are both rewritten into an action event with this panel as
		// target, so the target sees one source for both.
		evt.id = Event.ACTION_EVENT;
		evt.target = this;
		target.handleEvent(evt);
		return true;
	    }
	    break;

	case Event.ACTION_EVENT:
	    if(evt.target == loginButton) {
		evt.id = Event.ACTION_EVENT;
		evt.target = this;
		target.handleEvent(evt);
		return true;

	    }
	    break;
	}
	return super.handleEvent(evt);
    }

    // Request focus on the userid field
    public void requestFocus() {
	// Focus requests on the panel go to the user id field, as focus1stComponent does.
	userIdField.requestFocus();
    }

    // Set login information
    public void setLogin(String userID, String pwd) {
	userIdField.setText(userID);
	passwordField.setText(pwd);
	passwordField.setEchoCharacter('*');
    }
}
