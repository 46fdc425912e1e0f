/*
 * Edits the file-extension-to-type filter table of the current database. getData clears the model,
 * requests the database's extension rows and then the default extensions, and the network layer
 * reports each entry through notify, which files FILE messages into rows or, while loadingDefaults
 * is set, into types. Rows are kept as strings of the form ext "type" and are re-tokenized
 * wherever they are read. The Add, Change and Delete buttons edit rows, set the modified flag and
 * refresh both lists through updateDisplay. saveData writes the valid rows back inside an
 * open/close extension sequence.
 */
package itm.nr.nradmin;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

//=========================================================
// CLASS
//=========================================================
/**
* A CardPanel for displaying the <b>Filter_Editor</b>. The Filter Data are retrieved and saved through the network.
* <p>
* <b>Navigation:</b><br>
*  Parent: <i>DatabaseEditor</i><br>
*/
public class FilterPanel extends EditableCardPanel implements NetworkReceiver, ItemListener {
    //=========================================================
    // DATA MEMBERS
    //=========================================================
    private Button addButton;
    private Button changeButton;
    private Button deleteButton;
    private TextField extensionField;
    /**
     * Model of the table: each element is one row string, an extension followed by its quoted type
     * name, as built by addRow and notify.
     */
    private SortedList rows;
    /**
     * Type names offered in typeList, filled from the default-extension callbacks.
     */
    private SortedList types;
    private java.awt.List rowList;
    private java.awt.List typeList;
    /**
     * True only while the default-extension request in getData runs; notify reads it to decide
     * whether a FILE message becomes a row or a type name.
     */
    private boolean loadingDefaults = false;

    //=========================================================
    // PUBLIC METHODS
    //=========================================================
    public FilterPanel(AdminUI ui, Vector args) {
        super(ui, args);
        rowList = new java.awt.List();
        // Monospaced font so the padding computed in updateDisplay lines up the type column.
        rowList.setFont(new Font("Courier", Font.PLAIN, 12));
        rowList.addItemListener(this);
        rows = new SortedList();
        typeList = new java.awt.List();
        types = new SortedList();
        Label l = new Label("Extension");
        Label l2 = new Label("Type");
        extensionField = new TextField();
        Component tf = new Label("Extension      Type");
        tf.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 12));
        Container p = new Panel();
        p.setLayout(new java.awt.GridLayout(1, 3));
        addButton = new Button("Add");
        addButton.addActionListener(this);
        changeButton = new Button("Change");
        changeButton.addActionListener(this);
        deleteButton = new Button("Delete");
        deleteButton.addActionListener(this);
        p.add(addButton);
        p.add(changeButton);
        p.add(deleteButton);
        add(tf, CardPanel.getTFCS(1, 1));
        add(rowList, CardPanel.getHLCS(1, 2, 0.8));
        add(l, CardPanel.getLBCS(1, 3, 5));
        add(extensionField, CardPanel.getTFCS(2, 3, 5));
        add(l2, CardPanel.getLBCS(1, 4));
        add(typeList, CardPanel.getHLCS(2, 4, 0.2));
        add(p, CardPanel.getTFCS(2, 5));
        add(super.buttons, CardPanel.getTFCS(1, 6, 5));
    }//endconstructor
    /**
     * Only the three edit buttons are handled here; any other source, including the inherited
     * buttons, goes to the superclass.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            addRow();
        } else if (e.getSource() == deleteButton) {
            deleteRow();
        } else if (e.getSource() == changeButton) {
            changeRow();
        } else {
            super.actionPerformed(e);
        }
    }//endmethod
    //
    public void clearData() {
        // Clears only the model; the AWT lists keep their items until clearDisplay or
        // updateDisplay runs.
        rows.removeAllElements();
        types.removeAllElements();
    }//end method
    //
    public void clearDisplay() {
        if (rowList.getItemCount() > 0) {
            rowList.removeAll();
        }
        if (typeList.getItemCount() > 0) {
            typeList.removeAll();
        }
    }//endmethod
    //
    //finds the row with the given extension
    private int findRow(String ext) {
        // Compares only the first token of each row, ignoring case, and skips rows whose extension
        // or type token is missing or empty. Returns -1 for a null or empty argument or when
        // nothing matches; with a row for .txt, both .TXT and .txt return its index.
        if (ext == null || ext.length() <= 0) {
            return -1;
        }
        MadTokenizer tk = new MadTokenizer();
        for (int i = 0; i < rows.size(); i++) {
            tk.getArgs((String) rows.elementAt(i));
            String extension = tk.getToken(0);
            String typeName = tk.getToken(1);
            if (extension == null || typeName == null || extension.length() <= 0 || typeName.length() <= 0) {
                continue;
            }
            if (extension.equalsIgnoreCase(ext)) {
                return i;
            }
        }//endfor
        return -1;
    }//endmethod
    //
    //finds the index of the given type
    private int findType(String type) {
        if (type == null || type.length() <= 0) {
            return -1;
        }
        for (int i = 0; i < types.size(); i++) {
            // Case-insensitive, so "text" finds a stored "Text".
            if (((String) types.elementAt(i)).equalsIgnoreCase(type)) {
                return i;
            }
        }//endfor
        return -1;
    }//endmethod
    //
    public NetworkResult getData() {
        clearData();
        NetworkResult nr = null;
        // Rows come in first; the defaults request runs only if that succeeded, and in that case
        // its result is the one returned.
        nr = net.files().getExtension(getHost(), getPort(), getDatabaseName(), this);
        if (nr.isOK()) {
            // The flag is set just around the defaults call, so notify callbacks that arrive
            // during it go into types instead of rows.
            loadingDefaults = true;
            nr = net.files().getDefaultExtension(getHost(), getPort(), this);
            loadingDefaults = false;
        }
        // Freshly loaded data counts as unmodified, even after a failed request.
        setModified(false);
        return nr;
    }//end method
    //
    public String getHelpKey() {
        return "P_FILEFLT";
    }//end method
    //
    public String getInfo() {
        return "Edit file extensions and parser match";
    }//end method
    //
    public String getName() {
        return "Filter Editor";
    }//end method
    //
    public CardPanel getParentCard() {
        return adminui_.dbeditor;
    }//endmethod
    //
    private NetworkResult loadTypes() {
        // Collects type names from the parser list: only entries whose first token is FILE count,
        // and empty names and one specific name are skipped.
        NetworkResult nr = net.files().getParser(getHost(), getPort());
        if (nr.isOK()) {
            Vector results = (Vector) nr.getResult();
            if (results != null) {
                MadTokenizer tk = new MadTokenizer();
                for (int i = 0; i < results.size(); i++) {
                    tk.getArgs((String) results.elementAt(i));
                    String parser = tk.getToken(0);
                    if (parser != null && parser.equals("FILE")) {
                        String filetype = tk.getToken(1);
                        if (filetype != null && filetype.length() > 0 && !filetype.equals("DigitalPaper")) {
                            types.addElement(filetype);
                        } //endif
                    }//endif
                }//endfor
            }//endif
        }//endif
        return nr;
    }//endmethod
    //
    private boolean addRow() {
        // Both the extension and a selected type are required; otherwise the user gets a hint and
        // nothing changes.
        String ext = extensionField.getText();
        String type = typeList.getSelectedItem();
        if (ext == null || ext.length() <= 0 || type == null || type.length() <= 0) {
            help("Enter the extension and the type.");
            return false;
        }
        // Normalizes to lower case with a leading dot, so "TXT" and ".txt" both become ".txt" and
        // the duplicate check compares like with like.
        ext = ext.toLowerCase();
        if (ext.charAt(0) != '.') {
            ext = "." + ext;
        }
        // Same extension-then-quoted-type form that notify produces, e.g. .txt "Text".
        String newrow = ext + " " + "\"" + type + "\"";
        // An extension may appear only once; a match leaves rows unchanged and shows the existing
        // row.
        int dup = findRow(ext);
        if (dup < 0) {
            rows.addElement(newrow);
            updateDisplay();
            setModified(true);
        } else {
            alert("Duplicate row found as " + rows.elementAt(dup));
            return false;
        }
        return true;
    }//endmethod
    //
    private boolean changeRow() {
        // Change is remove-then-add: the selected row is taken out first so addRow's duplicate
        // check does not match it, and the rowList index is used directly as the rows index.
        int row = rowList.getSelectedIndex();
        if (row < 0) {
            help("Change what?");
            return false;
        }
        String old = (String) rows.elementAt(row);
        rows.removeElementAt(row);
        if (!addRow()) {
            // Puts the old row back in the model when addRow refuses the new values.
            rows.addElement(old);
            return false;
        }
        setModified(true);
        return true;
    }//endmethod
    //
    private boolean deleteRow() {
        // The rowList selection is used as the index into rows; with nothing selected the user
        // gets a hint.
        int row = rowList.getSelectedIndex();
        if (row < 0) {
            help("Delete what?");
            return false;
        }
        rows.removeElementAt(row);
        updateDisplay();
        setModified(true);
        return true;
    }//endmethod
    //
    private void showSelectedRow() {
        extensionField.setText("");
        // Resets the editor to an empty extension and the first type before parsing, so a
        // malformed row leaves these defaults on screen.
        typeList.select(0);
        String selection = (String) rows.elementAt(rowList.getSelectedIndex());
        MadTokenizer tk = new MadTokenizer();
        tk.getArgs(selection);
        String ext = tk.getToken(0);
        String typeName = tk.getToken(1);
        if (ext == null || ext.length() <= 0 || typeName == null || typeName.length() <= 0) {
            return;
        }
        extensionField.setText(ext.toLowerCase());
        // A type that is not among the offered ones falls back to one named Text if present;
        // otherwise the first entry stays selected.
        int type = findType(typeName);
        if (type < 0) {
            type = findType("Text");
            if (type >= 0) {
                typeList.select(type);
            }
        } else {
            typeList.select(type);
        }
    }//endmethod
    //
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == rowList) {
            showSelectedRow();
        }
    }//endmethod
    //
    public void notify(String msg) {
        // Takes messages whose tokens are FILE, an extension and a type; others, or ones missing
        // either value, are ignored. Example: FILE .TXT Text becomes the row .txt "Text" during
        // the first request, or adds Text to types during the defaults request.
        if (msg != null) {
            MadTokenizer tk = new MadTokenizer();
            tk.getArgs(msg);
            String word = tk.getToken(0);
            if (word != null && word.equals("FILE")) {
                word = tk.getToken(1);
                String typeName = tk.getToken(2);
                if (word == null || typeName == null || word.length() <= 0 || typeName.length() <= 0) {
                    return;
                }
                String row = word.toLowerCase() + " " + "\"" + typeName + "\"";
                if (!loadingDefaults) {
                    rows.addItem(row);
                } else {
                    types.addItem(typeName);
                }
            } //endif
        }//endif
    }//endmethod
    //
    public NetworkResult saveData() {
        // Opens the database's extension table first; a failure returns before anything is
        // written.
        NetworkResult nr = net.files().openExtension(getHost(), getPort(), getDatabaseName());
        if (!nr.isOK()) {
            return nr;
        }
        MadTokenizer tk = new MadTokenizer();
        for (int i = 0; i < rows.size(); i++) {
            tk.getArgs((String) rows.elementAt(i));
            String ext = tk.getToken(0);
            String type = tk.getToken(1);
            // Rows missing either token are left out of the save; the first failed write stops the
            // loop and is returned.
            if (ext != null && type != null && ext.length() > 0 && type.length() > 0) {
                nr = net.files().setExtension(getHost(), getPort(), ext, type);
                if (!nr.isOK()) {
                    return nr;
                }
            }//endif
        }//endfor
        // Closing completes the save, and its result is what the caller sees.
        return net.files().closeExtension(getHost(), getPort());
    }//endmethod
    //
    public void updateDisplay() {
        // Rebuilds both AWT lists from the model, in model order.
        clearDisplay();
        MadTokenizer tk = new MadTokenizer();
        for (int i = 0; i < rows.size(); i++) {
            tk.getArgs((String) rows.elementAt(i));
            String ext = tk.getToken(0);
            String type = tk.getToken(1);
            if (ext == null || type == null || ext.length() <= 0 || type.length() <= 0) {
                continue;
            }
            String spaces = " ";
            // Pads the extension to 12 characters with at least one space: ".txt" (4) gets 8
            // spaces so the type starts at column 12; an extension of 11 or more characters gets a
            // single space.
            while (spaces.length() + ext.length() < 12) {
                spaces += " ";
            }
            rowList.addItem(ext + spaces + type);
        }//endfor
        for (int i = 0; i < types.size(); i++) {
            String type = (String) types.elementAt(i);
            if (type != null && type.length() > 0) {
                typeList.addItem(type);
            }
        }
    }//endmethod
}//end class
//=================================================================================
// END
//=================================================================================
