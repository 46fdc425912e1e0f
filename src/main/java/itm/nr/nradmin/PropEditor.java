/*
 * Edits one property entry of the panel's selected group through a card layout with one card per
 * value kind: an integer slider with a text field, true/false checkboxes, free text, or a list
 * box. apply reads entry i of the group PropPanel reports, parses it into name, kind, value fields
 * and a trailing description, fills the matching card and shows it. getValue rebuilds an entry
 * string from the widgets, and update writes it back at the same index, so apply has to run before
 * update. Any widget change marks the parent panel modified.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Font;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class PropEditor extends Panel 
  implements ActionListener, ItemListener, TextListener
{
  // Current property group (general/advanced/fields)
  private int propType = PropPanel.GENERAL;

  // Boolean properties
  private Checkbox trueBox;
  private Checkbox falseBox;
  private CheckboxGroup boolGroup;
  private Panel boolPanel;

  // List properties
  private Panel listPanel;
  private List listBox;
  /**
   * Semicolon-separated choices kept verbatim, so that getValue can write them back unchanged.
   */
  private String listValues;

  // Integer properties
  private Panel intPanel;
  /**
   * Range and suffix from the last INTEGER entry; they constrain the slider and are rebuilt into
   * the entry by getValue.
   */
  private int minValue;
  private int maxValue;
  private String intSuffix;
  private Slider slider;
  private TextField intField;

  // String properties
  private Panel stringPanel;
  private TextField stringField;

  // Constants
  public static final int UNKNOWN = 0;
  public static final int STRING  = 1;
  public static final int INTEGER = 2;
  public static final int BOOLEAN = 3;
  public static final int LIST    = 4;

  // Contents of cards
  protected String currVal;
  protected String newVal;
  protected int type = 0;
  /**
   * Position, in the group's stored list, of the entry last applied; update replaces the entry at
   * this index.
   */
  protected int index = -1;
  protected String name = null;
  protected String description = null;
  private PropPanel parent;

  private Panel cards;
  private CardLayout cardLayout;

  public PropEditor(PropPanel parent) {

    this.parent = parent;
    setLayout(new BorderLayout());
    setBackground(parent.getBackground());
    setFont(new Font("Dialog", Font.BOLD, 12));

    cards = new Panel();
    cardLayout = new CardLayout();
    cards.setLayout(cardLayout);

    // Set up INTEGER/slider property
    intPanel = new Panel();
    intPanel.setLayout(new BorderLayout());
    intField = new TextField(10);
    intField.addTextListener(this);
    slider = new Slider();
    slider.addActionListener(this);
    intPanel.add("North", slider);
    intPanel.add("South", intField);
    cards.add("INTEGER", intPanel);
    
    // Set up BOOLEAN/checkbox property
    boolPanel = new Panel();
    boolPanel.setLayout(new BorderLayout());
    boolGroup = new CheckboxGroup();
    trueBox = new Checkbox("true", boolGroup, true);
    trueBox.addItemListener(this);
    falseBox = new Checkbox("false", boolGroup, false);
    falseBox.addItemListener(this);
    boolPanel.add("North", trueBox);
    boolPanel.add("South", falseBox);
    cards.add("BOOLEAN", boolPanel);

    // Set up STRING/textfield property
    stringPanel = new Panel();
    stringPanel.setLayout(new BorderLayout());
    stringField = new TextField(25);
    stringField.addTextListener(this);
    stringPanel.add("North", stringField);
    cards.add("STRING", stringPanel);

    // Set up LIST/list box property
    listPanel = new Panel();
    listPanel.setLayout(new BorderLayout());
    listBox = new List();
    listBox.addItemListener(this);
    listPanel.add("Center", listBox);
    cards.add("LIST", listPanel);

    // Show first card
    cardLayout.first(cards);

    add("Center", cards);
  }

  /**
   * Slider moves mark the panel modified and copy the slider's value into the text field.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == slider) {
      parent.setModified(true);
      intField.setText(String.valueOf(slider.getValue()));
    }
  }

  /**
   * Loads entry i of the current group and returns whether it parsed; an index outside the stored
   * list yields false without touching the widgets. On success, the entry's last token is shown as
   * its description and the card named by the kind keyword is displayed, so the keywords must
   * match the card names.
   */
  public boolean apply(int i) {
    boolean rc = false;

    index = i;
    try {
      switch(propType = parent.getType()) {
      case PropPanel.GENERAL:
	currVal = parent.stored_g.getItem(i);
	parent.debug("Applying G " + currVal);	
	break;
      case PropPanel.ADVANCED:
	currVal = parent.stored_a.getItem(i);
	parent.debug("Applying A " + currVal);
	break;
      case PropPanel.FIELDS:
	currVal = parent.stored_f.getItem(i);
	parent.debug("Applying F " + currVal);
	break;
      default:
	parent.debug("Bad type " + propType);
	return false;
      }
    } catch (ArrayIndexOutOfBoundsException ex) {
      return false;
    }
    newVal = null;
    String field;
    MadTokenizer m;
    // Reset before parsing, so that an unrecognised kind keyword leaves type UNKNOWN and getValue
    // then returns null.
    type = UNKNOWN;
    if (currVal != null && i >= 0) {
      
      // Determine property type
      m = new MadTokenizer();
      m.getArgs(currVal);
      name = m.getToken(0);
      field = m.getToken(1);

      if (field != null) {
	if (field.equals("BOOLEAN")) {
	  type = BOOLEAN;
	  rc = parseBoolean(m);
	} else if (field.equals("INTEGER")) {
	  type = INTEGER;
	  rc = parseInteger(m);
	} else if (field.equals("STRING")) {
	  type = STRING;
	  rc = parseString(m);
	} else if (field.equals("LIST")) {
	  type = LIST;
	  rc = parseList(m);
	} 
      }
      
      if (rc) {
	description = m.getToken(m.getNumberOfTokens()-1);
	parent.showDescription(description);
	cardLayout.show(cards, field);
      } else {
	parent.showDescription("Could not parse!");
      }

      return rc;

    } else {
      return false;
    }
  }

  private String boolValue() {
    if (trueBox.getState())
      return "T";
    else
      return "F";
  }

  // The integer value displayed on the Slider, constrained to the
  // property's minimum and maximum.
  private int clampedValue() {
    int value = 0;
    try {
      value = slider.getValue();
      if (value < minValue)
	value = minValue;
      else if (value > maxValue)
	value = maxValue;
    } catch (NumberFormatException ex) {
      // use min value - 1
      value = minValue - 1;
    }
    return value;
  }

  private String selectedListItem() {
    try {
      // With no selection the index is negative, and the exception from getItem is mapped to null.
      return listBox.getItem(listBox.getSelectedIndex());
    } catch(ArrayIndexOutOfBoundsException ex) {
      return null;
    }
  }

  private String getStringText() {
    String text = stringField.getText();
    // Backslashes become forward slashes, the same conversion applied when entries arrive and when
    // parseString fills the field.
    if (text != null)
      return text.replace('\\','/');
    return null;
  }

  /**
   * Rebuilds the entry as space-separated tokens, with text quoted: name, kind keyword,
   * kind-specific fields, then description. For example, an INTEGER entry comes out as "name"
   * INTEGER 7 1 10 "suffix" "description". Returns null when no entry has been parsed or the kind
   * is unknown.
   */
  public String getValue() {

    newVal = null;
    if (name != null) {

      newVal = quote(name);

      switch (type) {
      case BOOLEAN:
	newVal += " BOOLEAN";
	newVal += " " + boolValue();
	newVal += " " + quote(trueBox.getLabel());
	newVal += " " + quote(falseBox.getLabel());
	break;
      case INTEGER:
	newVal += " INTEGER";
	// Clamped to the stored range, so an out-of-range slider value is written back as the nearest
	// bound.
	newVal += " " + clampedValue();
	newVal += " " + minValue;
	newVal += " " + maxValue;
	newVal += " " + quote(intSuffix);
	break;
      case STRING:
	newVal += " STRING";
	newVal += " " + quote(getStringText());
	break;
      case LIST:
	newVal += " LIST";
	newVal += " " + quote(selectedListItem());
	newVal += " " + quote(listValues);
	break;
      default:
	newVal = null;
      }

      if (newVal != null) {
	newVal += " " + quote(description);
      }

    }

    return newVal;
  }

  public void itemStateChanged(ItemEvent event) {
    parent.setModified(true);
  }

  private static String quote(String s) {
    return '"' + s + '"';
  }

  
  /**
   * Expects token 2 to be T or F and tokens 3 and 4 to be the two labels; the labels go onto the
   * checkboxes so that getValue writes them back unchanged.
   */
  private boolean parseBoolean(MadTokenizer m) {
    String bool;
    if ((bool = m.getToken(2)) == null || (!bool.equals("T") && !bool.equals("F")))
      return false;
    boolean isTrue = bool.equals("T") ? true : false;
    String trueLabel = m.getToken(3);
    String falseLabel = m.getToken(4);
    if (trueLabel == null || falseLabel == null)
      return false;

    trueBox.setLabel(trueLabel);
    falseBox.setLabel(falseLabel);
    boolGroup.setSelectedCheckbox(isTrue ? trueBox : falseBox);
    return true;
  }

  /**
   * Tokens 2 to 5 are value, minimum, maximum and suffix; a missing or non-numeric number makes
   * the parse fail and leaves min and max at -1.
   */
  private boolean parseInteger(MadTokenizer m) {
    minValue = -1;
    maxValue = -1;
    int value = -1;
    try {
      value = Integer.parseInt(m.getToken(2));
      minValue = Integer.parseInt(m.getToken(3));
      maxValue = Integer.parseInt(m.getToken(4));
      intSuffix = m.getToken(5);
    } catch(NumberFormatException ex) {
      return false;
    }

    // set all values of slider (this will constrain them) and
    // then repaint
    slider.setValues(value, minValue, maxValue, intSuffix);
    slider.repaint();

    // get actual value to set the text field
    intField.setText(String.valueOf(slider.getValue()));
    return true;
  }

  /**
   * Token 2 is the selected item and token 3 the semicolon-separated choices; the box is emptied,
   * refilled in order, and the item equal to the selection is highlighted. If no item matches,
   * nothing is selected.
   */
  private boolean parseList(MadTokenizer m) {
    String selected = m.getToken(2);
    listValues = m.getToken(3);
    if (selected == null || listValues == null)
      return false;

  // Clear list box
    int len = listBox.countItems();
    if (len > 0)
      listBox.delItems(0, len-1);
    listBox.clear();

    MadTokenizer tokenizer = new MadTokenizer();
    tokenizer.getTokens(listValues, ";");
    for(int i = 0; i < tokenizer.getNumberOfTokens(); i++) {
      String item = tokenizer.getToken(i);
      listBox.addItem(item);
      if (item.equals(selected))
	listBox.select(i);
    }

    return true;
  }

  private boolean parseString(MadTokenizer m) {
    String value = m.getToken(2);
    if (value == null)
      return false;
    stringField.setText(value.replace('\\','/'));
    return true;
  }

  /**
   * Any edit marks the panel modified; integer-field text that does not parse is ignored, and the
   * slider keeps its previous value.
   */
  public void textValueChanged(TextEvent event) {
    parent.setModified(true);
    if (event.getSource() == intField) {
      try {
	int value = Integer.parseInt(intField.getText());

	// now set all values of slider (this will constrain them) and
	// then repaint
	slider.setValues(value, minValue, maxValue, intSuffix);
	slider.repaint();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Writes getValue's result over the entry at index in the group captured by the last apply; for
   * an unrecognised group nothing is written.
   */
  public void update() {
    String v = getValue();
    switch (propType) {
    case PropPanel.GENERAL:
      parent.debug("Replacing G " + index + " with " + v);
      parent.stored_g.replaceItem(v, index);
      break;
    case PropPanel.ADVANCED:
      parent.debug("Replacing A " + index + " with " + v);
      parent.stored_a.replaceItem(v, index);
      break;
    case PropPanel.FIELDS:
      parent.debug("Replacing F " + index + " with " + v);
      parent.stored_f.replaceItem(v, index);
      break;
    }
  }

}
