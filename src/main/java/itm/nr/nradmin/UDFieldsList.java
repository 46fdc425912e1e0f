/*
 * A panel that edits the list of user-defined fields for one document type on a server. Entries
 * live in stored_ as strings made of a name, an encoded value and a usage label. The list widget
 * mirrors them through updateDisplay, and the name, value and usage inputs edit them through the
 * Add, Change and Delete buttons. getData clears stored_, copies connection details from the
 * parent EditableCardPanel and asks the client for the fields, passing this panel as receiver,
 * whose notify turns USERFIELDS lines into entries. saveData sends every entry back between an
 * open and a close call, so getData must run first to set client, host and port.
 */
package itm.nr.nradmin;

import java.awt.Button;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.Hashtable;

public class
UDFieldsList
extends Panel
implements NetworkReceiver, ActionListener, ItemListener, TextListener {

    private List fieldList;
    private Button addButton, deleteButton, changeButton;
    private TextField nameField;
    private TextField valueField;
    /**
     * Each element is one space-separated string: name, value encoded with ByteCruncher.URLEncode,
     * and a usage label from usageNames; the methods here split it with MadTokenizer and read
     * tokens 0 to 2.
     */
    public SortedList stored_ = new SortedList();
    private String nameLabelText;
    private String valueLabelText;
    private String documentType;
    private Choice usageChoice;

    private EditableCardPanel parentPanel;

    private NRCPClient client;
    private String host;
    private int port;
    private String databaseName;

    /**
     * Maps the usage codes "1" to "3" to the labels shown in usageChoice and stored in entries.
     * notify maps code to label, and choiceToDest maps label to code. The labels contain no
     * spaces, so each stays one word in an entry.
     */
    private static Hashtable usageNames;

    static {
        usageNames = new Hashtable();
        usageNames.put("1", "Display_in_Search_Results");
        usageNames.put("2", "Both");
        usageNames.put("3", "Searching");
    }


    /**
     * card must be an EditableCardPanel or the cast throws ClassCastException; it supplies the
     * connection and is marked modified on each edit.
     */
    public UDFieldsList( String uname, String nlabel, String vlabel, Panel card) {
        super();

        parentPanel = (EditableCardPanel) card;

        documentType = uname;

        nameLabelText = nlabel;
        valueLabelText = vlabel;

        fieldList = new List();
        fieldList.addItemListener(this);

        // Labels
        Label nameLabel = new Label(nameLabelText, Label.LEFT);
        Label valueLabel = new Label(valueLabelText, Label.LEFT);
        Label usageLabel = new Label("Field Usage", Label.LEFT);

        // ProgrammaticTextField lets textValueChanged skip the events raised by setText.
        nameField = new ProgrammaticTextField(this);
        nameField.setEditable(true);
        valueField = new ProgrammaticTextField(this);
        valueField.setEditable(true);

        nameField.addTextListener(this);
        valueField.addTextListener(this);

        usageChoice = new Choice();
        for (int i = 1; i <= 3; i++)
            usageChoice.addItem ((String)usageNames.get(Integer.toString(i)));
        usageChoice.addItemListener(this);
        // Items were added in code order 1, 2, 3, so index 2 selects "Searching" as the default
        // usage.
        usageChoice.select(2);

        // Buttons
        addButton = new Button("Add");
        addButton.addActionListener(this);
        deleteButton = new Button("Delete");
        deleteButton.addActionListener (this);
        changeButton = new Button("Change");
        changeButton.addActionListener(this);
        // Buttons stay disabled until the inputs are valid or a list row is shown.
        disableButtons();

        Panel buttonPanel = new Panel();
        buttonPanel.setLayout (new GridLayout(1, 3));
        buttonPanel.add(addButton);
        buttonPanel.add(changeButton);
        buttonPanel.add(deleteButton);

        // Grid bag stuff
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(gridbag);

        // Position the list
        constraints.gridx = 1;
        // Row 1 holds the list, the only part given extra height; rows 2 to 4 pair a label in
        // column 1 with an input stretched across column 2, and row 5 holds the three buttons.
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 0, 0, 5);
        gridbag.setConstraints(fieldList, constraints);
        add(fieldList);

        // Position name label
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(5, 0, 0, 5);
        gridbag.setConstraints(nameLabel, constraints);
        add(nameLabel);

        // Position name field
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 0, 0, 5);
        gridbag.setConstraints(nameField, constraints);
        add(nameField);

        // Position value label
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(5, 0, 0, 5);
        gridbag.setConstraints(valueLabel, constraints);
        add(valueLabel);

        // Position value field
        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 0, 0, 5);
        gridbag.setConstraints(valueField, constraints);
        add(valueField);

        // Position usage label
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(5, 0, 0, 5);
        gridbag.setConstraints(usageLabel, constraints);
        add(usageLabel);

        // Position usage field
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 0, 0, 5);
        gridbag.setConstraints(usageChoice, constraints);
        add(usageChoice);

        // Position button panel
        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 0, 0, 5);
        gridbag.setConstraints(buttonPanel, constraints);
        add(buttonPanel);
    }

    /**
     * Only showItem enables Delete, after showing a valid row, so Delete removes that row. Change
     * passes the selected index, and replaceItem ignores -1 or an index past the end.
     */
    public void actionPerformed(ActionEvent evt) {
        String fieldValue;
        String fieldUsage;
        String fieldName;
        // Button panel
        if (evt.getSource() == addButton)    {addItem(); nameField.requestFocus();}
        else if (evt.getSource() == deleteButton) {removeItem(fieldList.getSelectedIndex());}
        else if (evt.getSource() == changeButton) {
            fieldName = nameField.getText();
            fieldValue = valueField.getText();
            fieldUsage = usageChoice.getSelectedItem();
            // The value is encoded here as in addItem, so every edited entry stores the same form.
            replaceItem(fieldName, ByteCruncher.URLEncode(fieldValue), fieldUsage, fieldList.getSelectedIndex());
        }
    }

    /**
     * Both inputs must be non-empty, and the name may hold only letters, digits, '-' and '_';
     * "my-field_2" passes while "my field" fails at the space.
     */
    private boolean isInputValid() {
        String fieldName = nameField.getText();

        if (fieldName.length() == 0) return false; 
        String fieldValue = valueField.getText();
        if (fieldValue.length() == 0) return false; 

        // Field names must be alphanumeric with the exception of
        //  '-' and '_' -- we don't allow spaces or periods

        int   stringLen = fieldName.length();

        for (int i = 0; i < stringLen; i++) {
            char nextChar = fieldName.charAt (i);
            if (!Character.isLetterOrDigit (nextChar) &&
                nextChar != '-' && nextChar != '_') {
                return false;
            }
        }

        return true;

    }


    /**
     * Scans usageNames for the code whose label equals viewDest, e.g. "Both" gives "2".
     */
    public static String choiceToDest(String viewDest) {
        String backendDest = null;

        Enumeration e = usageNames.keys();
        while(e.hasMoreElements()) {
            backendDest = (String)e.nextElement();
            if(((String)usageNames.get(backendDest)).equals(viewDest)) {
                return backendDest;
            }
        }
        return backendDest;
    }


    /**
     * stored_ is left alone, so updateDisplay can rebuild the list from it.
     */
    private void clearInputs() {
        if (fieldList.getItemCount() > 0)
            fieldList.removeAll();

        nameField.setText("");
        valueField.setText("");
    }

    /**
     * Entry indexes match list rows because updateDisplay adds one row per entry in stored_ order.
     */
    private void removeItem(int index) {
        stored_.delItem(index);
        parentPanel.setModified(true);
        updateDisplay();
    }

    private void disableButtons() {
        addButton.setEnabled(false);
        changeButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }
    /**
     * Add turns on for any valid input, and Change only while a list row is selected; Delete stays
     * off, and only showItem turns it on.
     */
    private void enableButtons() {
        addButton.setEnabled(true);
        changeButton.setEnabled(fieldList.getSelectedIndex()>=0);
        deleteButton.setEnabled(false);
    }

    /**
     * Returns the index of the first entry whose name token equals name, or -1 for a null or empty
     * name or no match.
     */
    private int indexOfName(String name) {
        if(name==null || name.length() < 1) return -1;

        MadTokenizer toke = new MadTokenizer();

        for(int i=0; i<stored_.size(); i++) {
            toke.getArgs(stored_.elementAt(i));
            String thisName = toke.getToken(0);
            String thisValue = toke.getToken(1);
            if(thisName.equals(name)) return i;
        }
        return -1;
    }

    /**
     * stored_ is cleared first, so a reload replaces the entries instead of appending to them; the
     * caller gets the NetworkResult of the request.
     */
    public NetworkResult getData() {
        // Reset list
        stored_.removeAllElements();
        // Load client and connection
        loadConnection();
        Object dummy = null;
        return client.udfields().get(host, port, databaseName, documentType, this);
    }

    /**
     * No check runs here: the button is enabled only while isInputValid holds, and a name already
     * in the list is added again as a second entry.
     */
    private void addItem() {
        String fieldValue;
        String fieldUsage;
        String fieldName;

        fieldName = nameField.getText();
        fieldValue = valueField.getText();
        fieldUsage = usageChoice.getSelectedItem();
        stored_.addElement (fieldName + " " + ByteCruncher.URLEncode(fieldValue) +
                           " " + fieldUsage);
        parentPanel.setModified(true);
        updateDisplay();
    }

    /**
     * A list click shows that row in the inputs. A usage change enables the buttons when the
     * inputs are valid, but never disables them.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == fieldList) {
            int index = fieldList.getSelectedIndex();
            showItem(index);
        }
        else if (evt.getSource() == usageChoice) {
            if (isInputValid()) {
                enableButtons();
            }
        }
    }


    /**
     * Handles "USERFIELDS name value usageCode" lines and ignores other keywords. The code becomes
     * its label, and a code missing from usageNames drops the line. The value is stored as
     * received, without the URLEncode that addItem applies.
     */
    public void notify(String msg) {
        if(msg==null) return;
        MadTokenizer toke = new MadTokenizer();
        toke.getArgs(msg);
        String keyword = toke.getToken(0);
        if(keyword.equals("USERFIELDS")) {
            String fieldName = toke.getToken(1);
            String fieldValue = toke.getToken(2);
            String fieldUsage = toke.getToken(3);
            fieldUsage = (String)usageNames.get(fieldUsage);
            if(fieldUsage != null)
                stored_.addElement(fieldName + " " + fieldValue + " " + fieldUsage);
        }
    }

    private void replaceItem(String name, String value, String usage, int listIndex) {
        if (listIndex >= 0 && listIndex < stored_.size()) {
            String newItem = name + " " + value + " " + usage;
            stored_.replaceItem(newItem, listIndex);
            parentPanel.setModified(true);
            updateDisplay();
        }
    }

    /**
     * Each entry's label is mapped back to a code before set. The first failing open or set result
     * is returned at once, without the close call; otherwise the close result is returned.
     */
    public NetworkResult saveData() {
        NetworkResult results = client.udfields().open(host, port, databaseName,documentType);
        if(results.isOK()) {
            MadTokenizer toke = new MadTokenizer();
            String fieldName;
            String fieldValue;
            String fieldUsage;

            for(int i=0; i<stored_.size(); i++) {
                toke.getArgs(stored_.elementAt(i));
                fieldName = toke.getToken(0);
                fieldValue = toke.getToken(1);
                fieldUsage = choiceToDest(toke.getToken(2));
                if(fieldUsage != null) {
                    results = client.udfields().set(host, port, fieldName, fieldValue, fieldUsage);
                    if(!results.isOK()) return results;
                }
            }
            return client.udfields().close(host, port);
        } else
            return results;
    }

    /**
     * Both inputs are cleared first, so an index outside stored_ leaves them empty and the buttons
     * unchanged. For a valid row the value is decoded for editing, and Delete is the only enabled
     * button until the user edits an input.
     */
    private void showItem(int index) {
        nameField.setText("");
        valueField.setText("");
        if (index < 0 || index >= stored_.size())
            return;

        String item = (String)stored_.elementAt(index);
        MadTokenizer toke = new MadTokenizer();
        toke.getArgs(item);

        String fieldName = toke.getToken(0);
        String fieldValue = toke.getToken(1);
        String fieldUsage = toke.getToken(2);
        nameField.setText(fieldName);
        valueField.setText(ByteCruncher.URLDecode(fieldValue));
        usageChoice.select(fieldUsage);
        addButton.setEnabled(false);
        changeButton.setEnabled(false);
        deleteButton.setEnabled(true);
    }

    /**
     * Must run before saveData, which uses these four fields.
     */
    private void loadConnection() {
        client = parentPanel.net;
        host = parentPanel.getHost();
        port = parentPanel.getPort();
        databaseName = parentPanel.getDatabaseName();
    }

    /**
     * Each setText raised the count by one, so the event it produces is consumed here instead of
     * re-checking the buttons; this keeps the button state that showItem set. Only a change made
     * with the count at zero, such as typing, re-validates the inputs.
     */
    public void textValueChanged(TextEvent evt) {
        ProgrammaticTextField textField = (ProgrammaticTextField)evt.getSource();
        if (textField.suppressCount == 0) {
            if (isInputValid()) {
                enableButtons();
            } else {
                disableButtons();
            }
        } else
            textField.suppressCount--;
    }

    // Displays items from list

    public void updateDisplay() {
        // Rebuilds the list from stored_, one row per entry showing the name, " == ", the decoded
        // value and the usage label. It then selects and shows row 0, or disables every button
        // when stored_ is empty.
        clearInputs();
        MadTokenizer toke = new MadTokenizer();
        for(int i=0; i<stored_.size(); i++) {
            toke.getArgs(stored_.elementAt(i));
            String name = toke.getToken(0);
            String value = toke.getToken(1);
            String usage = toke.getToken(2);
            String display =  name + " == " + ByteCruncher.URLDecode(value) + "    " + usage;
            fieldList.addItem(display);
        }

        // Select the first item
        if (stored_.size() == 0) {
            disableButtons();
        } else {
            fieldList.select(0);
            showItem(0);
        }
    }

    // ProgrammaticTextField class, a subclass of TextField, assumes
    // responsibility for incrementing the suppressCount whenever it
    // has setText(String) called on it, because these calls generate
    // text-changed events which must be suppressed.
    static class ProgrammaticTextField extends TextField {
      private final UDFieldsList owner;
      /**
       * Number of setText calls whose text events textValueChanged has not yet consumed.
       */
      int suppressCount;

      ProgrammaticTextField(UDFieldsList u) {
          owner = u;
          suppressCount = 0;
      }

      public synchronized void setText(String text) {
          // Incremented before super.setText, so the count is already raised when the resulting
          // event reaches textValueChanged.
          suppressCount++;
          super.setText(text);
      }
    }
}
