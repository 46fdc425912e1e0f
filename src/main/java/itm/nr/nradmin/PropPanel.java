/*
 * Shows server properties in three groups, General, Advanced and Fields. Each group is fetched on
 * request, and notify collects its raw entry lines into one list per group; the names of the
 * checked group are listed, and selecting one loads it into the PropEditor. Before the group or
 * selection changes, editor.update writes the current edits back into the stored entry. saveData
 * sends each entry's name and value to the server and then asks it to reload. The shared type
 * field decides both which list notify fills and which list the editor reads and writes.
 */
package itm.nr.nradmin;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class PropPanel extends EditableCardPanel 
  implements NetworkReceiver, ItemListener
{
  // Constants
  public static final int UNKNOWN = 0;
  public static final int GENERAL = 1;
  public static final int ADVANCED = 2;
  public static final int FIELDS = 3;

  // Misc. private variables
  private boolean advancedFlagPending;
  /**
   * Advanced and Fields are fetched only on the first switch to them after setScope, which sets
   * both flags again.
   */
  private boolean fieldsFlagPending = true;
  private int selectedIndex = -1;
  
  // Stored information
  protected SortedList stored_g;
  protected SortedList stored_a;
  protected SortedList stored_f;

  // Current display type
  private int type = GENERAL;

  // GUI components
  private List list = new List();
  private PropEditor editor;
  private Information info;
  private Checkbox generalBox;
  private Checkbox advancedBox;
  private Checkbox fieldsBox;

  public PropPanel(AdminUI adminui_, Vector observers) {
    super(adminui_, observers);

    stored_g = new SortedList();
    stored_a = new SortedList();
    stored_f = new SortedList();

    list.addItemListener(this);

    // Property Editor
    editor = new PropEditor(this);

    // Description
    info = new Information();
    info.setFrameSize(1000, 75);
 
    // General/Advanced/Fields Checkboxes

    Panel radioPanel = new Panel();
    radioPanel.setLayout(new GridLayout(1,3));
    CheckboxGroup boxes = new CheckboxGroup();
    generalBox = new Checkbox("General", boxes, true);
    generalBox.addItemListener(this);
    advancedBox = new Checkbox("Advanced", boxes, false);
    advancedBox.addItemListener(this);
    fieldsBox = new Checkbox("Fields", boxes, false);
    fieldsBox.addItemListener(this);

    radioPanel.add(generalBox);
    radioPanel.add(advancedBox);
    radioPanel.add(fieldsBox);

    // Add everything in
    add(radioPanel, CardPanel.getTFCS(1, 1));
    add(list, CardPanel.getHLCS(1, 2, 0.4));
    add(info, CardPanel.getTFCS(1, 3, 2));
    add(editor, CardPanel.getCS(1, 4, 1, 1, 1, 1.0, 0.6, 
				18, 
				3,
				0, 3, 5));
    add(buttons, CardPanel.getTFCS(1, 5, 3));
  }

  public void clearData() {
  }

  public void clearDisplay() {
    // The selection is remembered before the list is emptied, defaulting to 0.
    selectedIndex = list.getSelectedIndex();
    if (selectedIndex < 0)
      selectedIndex = 0;
    int len = list.countItems();
    if (len > 0)
      list.delItems(0, len-1);
    list.clear();
  }

  public NetworkResult getData() {
    // Request the properties of the selected group; the lines arrive
    // via notify()
    String group;
    // Fields is checked last, so it wins if both boxes report set; type must match the request,
    // because notify files incoming lines by type.
    type = GENERAL;
    group = "G";
    if (advancedBox.getState()) {
      type = ADVANCED;
      group = "A";
    }
    if (fieldsBox.getState()) {
      type = FIELDS;
      group = "F";
    }

    return net.prop().get(getHost(), getPort(), group, this);
  }

  public String getHelpKey() {
    return "P_SRVPROP";
  }

  public String getInfo() {
    return "Edit server properties.";
  }

  public String getName() {
    return "Property Editor";
  }

  public CardPanel getParentCard() {
    return adminui_.controlpanel;
  }
  
  protected int getType() {
    return type;
  }

  public void itemStateChanged(ItemEvent event) {
    // update runs first, so the entry being edited is written into its group's list before the
    // display switches or data is refetched.
    if (event.getSource() == advancedBox) {
      editor.update();
      if (advancedFlagPending) {
	advancedFlagPending = false;
	getData();
      }
      updateDisplay();
    } else if (event.getSource() == fieldsBox) {
      editor.update();
      if (fieldsFlagPending) {
	fieldsFlagPending = false;
	getData();
      }
      updateDisplay();
    } else if (event.getSource() == generalBox) {
      editor.update();
      updateDisplay();
    } else if (event.getSource() == list) {
      editor.update();
      select(list.getSelectedIndex());
    }
  } 

  public void notify(String line) {
    if (line != null && line.startsWith("SERVER_PROP")) {
      try {
	// "SERVER_PROP" is 11 characters, so substring(12) also drops one separator character after
	// it; backslashes are turned into slashes before storing.
	String data = line.substring(12);
	data = data.replace('\\','/');
	switch (type) {
	case ADVANCED:
	  stored_a.addItem(data);
	  break;
	case GENERAL:
	  stored_g.addItem(data);
	  break;
	case FIELDS:
	  stored_f.addItem(data);
	  break;
	}
      } catch (ArrayIndexOutOfBoundsException ex) {
	// ignore
      }
    }
  }

  public NetworkResult saveData() {

    // Update and save data
    editor.update();

    // Each entry is split into tokens again, with token 0 sent as the name and token 2 as the
    // value; the first failed set is returned without sending the rest.
    MadTokenizer m = new MadTokenizer();

    // ...General...

    for(int i = 0; i < stored_g.countItems(); i++) {
      m.getArgs(stored_g.getItem(i));
      String name  = m.getToken(0);
      String value = m.getToken(2);
      NetworkResult result = net.prop().set(getHost(), getPort(), name, value);
      if (!result.isOK())
	return result;
    }
    
    // ...Advanced...

    for(int i = 0; i < stored_a.countItems(); i++) {
      m.getArgs(stored_a.getItem(i));
      String name  = m.getToken(0);
      String value = m.getToken(2);
      NetworkResult result = net.prop().set(getHost(), getPort(), name, value);
      if (!result.isOK())
	return result;
    }

    // ...Fields...

    for(int i = 0; i < stored_f.countItems(); i++) {
      m.getArgs(stored_f.getItem(i));
      String name  = m.getToken(0);
      String value = m.getToken(2);
      NetworkResult result = net.prop().set(getHost(), getPort(), name, value);
      if (!result.isOK())
	return result;
    }

    // Make changes permanent
    return net.prop().reload(getHost(), getPort());
  }

  /**
   * Loads entry i into the editor, then highlights the same row and records it as the selection.
   */
  public void select(int i) {
    try {
      editor.apply(i);
      list.select(i);
      selectedIndex = i;
    } catch (ArrayIndexOutOfBoundsException ex) {
      // ignore
    }
  }
  
  /**
   * Discards all cached groups, returns the view to General and re-arms the Advanced and Fields
   * flags, so those groups are fetched again when next chosen; the panel is marked unmodified.
   */
  protected void setScope() {
    super.setScope();

    // Free old stuff
    stored_a.removeAllElements();
    stored_g.removeAllElements();
    stored_f.removeAllElements();

    // Set to general table only
    generalBox.setState(true);
    type = GENERAL;
    advancedFlagPending = true;
    fieldsFlagPending = true;
    setModified(false);
  }

  protected void showDescription(String description) {
    // A null or empty description is shown as a placeholder; sync flushes the drawing so the text
    // appears at once.
    if (description == null || description.length() == 0)
      description = "no description";

    info.clear();
    info.addLine(description);
    info.repaint();
    info.getToolkit().sync();
  }

  /**
   * Rebuilds the name list from the checked group's stored entries, skipping entries with no name,
   * and loads the first stored entry into the editor.
   */
  public void updateDisplay() {
    clearDisplay();
    MadTokenizer m = new MadTokenizer();

    SortedList c = stored_g;
    type = GENERAL;
    if (advancedBox.getState()) {
      c = stored_a;
      type = ADVANCED;
    }
    if (fieldsBox.getState()) {
      c = stored_f;
      type = FIELDS;
    }

    for(int i = 0; i < c.countItems(); i++) {
      m.getArgs(c.getItem(i));
      String name = m.getToken(0);
      if (name != null && name.length() != 0)
	list.addItem(name);
    }

    if (c.countItems() > 0) 
      select(0);

  }

}
