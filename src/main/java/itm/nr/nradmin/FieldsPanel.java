package itm.nr.nradmin;

import java.util.Vector;

/**
 * This card panel display and let edit all the fields defined in the current database.
 * The fields are splitted in two list, depending on the type:
 *
 * <UL>
 * <LI>HTML (html fields)</LI>
 * <LI>Text (normal text fields)</LI>
 * </UL>
 */
public class FieldsPanel extends EditableCardPanel implements NetworkReceiver
{
  private UDFieldsList textFields;
  private UDFieldsList htmlFields;
  private java.awt.Checkbox discoverCheckbox;
  
  /**
   * Filled only while saving and emptied by clearData.
   */
  private Vector fieldNames=new Vector();

  public FieldsPanel(AdminUI adminUI, Vector buttons)
  {
    super(adminUI,buttons);
    
    textFields=new UDFieldsList("Text", "Name", "Pattern", this);
    htmlFields=new UDFieldsList("HTML", "Name", "Pattern", this);
    
    TabPanel fieldslist=new TabPanel(java.awt.Color.lightGray);
    fieldslist.addItem("HTML", htmlFields);
    fieldslist.addItem("Text", textFields);
    fieldslist.addTabItemsListener(new java.awt.event.ActionListener()
    { 
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        if (e.getActionCommand().equals("HTML"))
        {
          // Field discovery applies only to the HTML tab.
          discoverCheckbox.setEnabled(true);
        }
        else
        {
          discoverCheckbox.setEnabled(false);
        }
      }
    });
    
    discoverCheckbox=new java.awt.Checkbox("Discover all HTML fields");
    discoverCheckbox.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(java.awt.event.ItemEvent e)
      {
        setModified(true); 
      }
    });
    
    add(fieldslist,CardPanel.getHLCS(1,1,1.0));
    add(discoverCheckbox,CardPanel.getTFCS(1,2,5));
    
    add(this.buttons,CardPanel.getTFCS(1,3,5));
  }
  
  private void collectFieldNames(UDFieldsList udflist)
  {
    MadTokenizer tok=new MadTokenizer();
    
    for (int i=0; i<udflist.stored_.size(); i++)
    {
      tok.getArgs((String)udflist.stored_.elementAt(i));
      String field=tok.getToken(0);
      
      String comment = tok.getToken(2);
      if(comment.equals("UDMVE") == false)
      {
        fieldNames.addElement(field);
      }
    }
  }

  public void clearData()
  {
    fieldNames.removeAllElements();
  }
  
  public void clearDisplay()
  {
  }

  /**
   * Gets the fields definitions and updates the UI accordingly to the result.
   * If the UI is not visible (no database selected) returns null without
   * making any request.
   * <BR>&nbsp;<BR>
   * @note Before make a request, clear all the data.
   */
  public NetworkResult getData()
  {
    clearData();
    setModified(false);
    
    NetworkResult nr=null;
    
    if (isDatabaseValid())
    {
      //call furst the UDFieldList data get in order to populate the list of fieldnames
      nr=textFields.getData();
      if (!nr.isOK()) return nr;
      nr=htmlFields.getData();
      if (!nr.isOK()) return nr;
      
      nr=net.field().getState(getHost(), getPort(), getDatabaseName());
      if (nr.isOK())
      {
        Boolean result=(Boolean)nr.getResult();
        
        // The box shows the inverse of the engine state: a true state leaves it unchecked.
        discoverCheckbox.setState(result == true ? false : true);
      }      
    }
    
    return nr;
  }

  public String getHelpKey()
  {
    return "P_FIELDS";
  }

  public String getInfo()
  {
    return "Sets the fields properties";
  }

  public String getName()
  {
    return "Fields settings";
  }

  public CardPanel getParentCard()
  {
    if (adminui_ != null) return adminui_.dbeditor;
    return null;
  }
  
  public void notify(String functionCall)
  {
  }

  /**
   * Sends all the fields definition to the engine.
   * <BR>&nbsp;<BR>
   * @return The result of the operation.
   */
  public NetworkResult saveData()
  {
    NetworkResult nr=null;
    
    if (isDatabaseValid())
    {
      // Both lists are saved before the field setting is opened.
      nr=textFields.saveData();
      if (!nr.isOK()) return nr;
      nr=htmlFields.saveData();
      if (!nr.isOK()) return nr;

      nr=net.field().open(getHost(), getPort(), getDatabaseName());
      if (!nr.isOK()) return nr;
      
      String discover="F";      
      // A checked box opens the setting and closes it with "F", sending no names. An unchecked box
      // closes that first session with "F", then reopens the setting, sends every collected name
      // and closes with "T".
      if (discoverCheckbox.getState() != true)
      {
        nr=net.field().close(getHost(), getPort(), discover);
        if (!nr.isOK()) return nr;

        discover="T";

        collectFieldNames(textFields);
        collectFieldNames(htmlFields);

        nr=net.field().open(getHost(), getPort(), getDatabaseName());
        if (!nr.isOK()) return nr;

        MadTokenizer tok=new MadTokenizer();

        for(int i=0; i<fieldNames.size(); i++)
        {
          String answer=(String)fieldNames.elementAt(i);
          nr=net.field().set(getHost(), getPort(), answer);
          if (!nr.isOK()) return nr;
        }
      }

      nr=net.field().close(getHost(), getPort(), discover);
    }

    return nr;
  }

  public void updateDisplay()
  {
    clearDisplay();
    textFields.updateDisplay();
    htmlFields.updateDisplay();
  }
  
  
}
