/*
 * Edits which HTML template each format style of the current database uses. getData clears
 * everything, requests the database's format entries, which arrive through notify as name and
 * template pairs, renders them and copies the template names from the template manager's list into
 * templateList. Add writes the name field and the selected template as one entry, Change first
 * clears the selected entry and then writes the new one, and Delete clears the selected entry.
 * Each edit goes straight to the server, after which everything is reloaded.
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
//CLASS 
//=========================================================
/**
* A CardPanel for displaying the <b>Format Style editor</b>. The GUI includes a table of the current format 
* styles. The data entry fields manage the Format Style name for a particular database,
* and the template used for that format style.
* <p>
* <b>Navigation:</b><br>
* 	Parent: <i>DatabaseEditor</i><br>
*/
public class FormatPanel extends SyncCardPanel implements NetworkReceiver, ItemListener {
	//=========================================================
	// DATA MEMBERS
	//=========================================================
	private TextField formatNameField;
	private Button addButton;
	private Button changeButton;
	private Button deleteButton;
	private java.awt.List formatList;
	private java.awt.List templateList;
	/**
	 * Each element is a two-element array of format style name and template name, in arrival
	 * order; formatList rows follow the same order.
	 */
	private Vector formats;
	private int selectedIndex= -1;
	
	//=========================================================
	// PUBLIC METHODS
	//=========================================================
	public FormatPanel(AdminUI ui, Vector params) {
		super(ui, params);
		// Add everything
    	Component component = new Label("Format Style        HTML Template", Label.LEFT);
    	component.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 12));
    	add(component, CardPanel.getTFCS(1,1));
    	formatList = new java.awt.List();
    	// Monospaced so the padding in updateDisplay aligns the template column.
    	formatList.setFont(new Font("Courier", Font.PLAIN, 12));
    	formatList.addItemListener(this);
		add(formatList, CardPanel.getHLCS(1,2,0.3));

    	add(new Label("Format Style:", Label.LEFT), CardPanel.getLBCS(1,3,5));
    	formatNameField = new TextField();
    	add(formatNameField,CardPanel.getTFCS(2,3,5));
    	add(new Label("Template:", Label.LEFT), CardPanel.getLBCS(1,4,5));
    	templateList = new java.awt.List();
		add(templateList,CardPanel.getHLCS(2,4,0.3));

    	Container buttonHolder= new Panel();
		buttonHolder.setLayout(new GridLayout(1,3));
    	addButton = new Button("Add");
    	buttonHolder.add(addButton);
    	addButton.addActionListener(this);

    	changeButton = new Button("Change");
    	buttonHolder.add(changeButton);
    	changeButton.addActionListener(this);
    	deleteButton = new Button("Delete");
    	buttonHolder.add(deleteButton);
    	deleteButton.addActionListener(this);
		add(buttonHolder,CardPanel.getTFCS(1,6,5));
    	formats= new Vector();
	}//endmethod
		
	//
	public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            if (saveFormat()) {
            	getData();
            	selectFormat(0);
            }	
        } else if (e.getSource() == changeButton) {	
			// Validates before deleting so a Change with incomplete input keeps the old entry; the
			// new entry is saved only when clearing the old one succeeds.
			if(formatNameField.getText().length()==0 || templateList.getSelectedItem() == null) {
				help("Enter the format style name and select one of the templates.");
			} else if(deleteFormat()) {
			  	saveFormat();
			  	getData();
            	selectFormat(0);
			}//endif
        } else if (e.getSource() == deleteButton) {
			// The list is reloaded even if the delete fails.
			deleteFormat();
		  	getData();
          	selectFormat(0);
        } else {
            super.actionPerformed(e);
        }
	}//endmethod
	//
	public void clearData() {
		formats.removeAllElements();
		if (templateList.getItemCount() > 0) {
		    templateList.removeAll();
		}//endif
		clearDisplay();
	}//end method
	//
	public void clearDisplay() {
		if (formatList.getItemCount() > 0) {
		    formatList.removeAll();
	    }//endif 
	}//end method
	//
	private int indexOfTemplate(String templateName) {
	  // Exact, case-sensitive comparison of template names.
	  for(int x= 0; x < templateList.countItems(); x++) {
	  	String test= templateList.getItem(x);
	  	if(test.equals(templateName))
	  	  return x;	  	  
	  }//endfor
	  return -1;
	}//endmethod
	//
	public NetworkResult getData() {
		clearData();
		NetworkResult nr = null;
		// Without a valid database the lists stay empty and null is returned.
		if(isDatabaseValid()) {
		   nr = net.format().get(getHost(), getPort(),
		   	getDatabaseName(), this);
		   if(nr.isOK())  {
            updateDisplay();
            // update the template list
            adminui_.template.getCatalog();
            for(int x=0; x < adminui_.template.displayed.countItems(); x++) {
	            templateList.addItem(adminui_.template.displayed.getItem(x));
            }// end for
          }
        }//endif
		return nr;
	}//endmethod
	//
	public String getHelpKey() {
		return "P_FORMAT";
	}//endmethod
	//
	public String getInfo() {
		return "HTML Result Format Template Selection";
	}//endmethod
	//
	public String getName() {
		return "Formats";
	}//endmethod
	//
	public CardPanel getParentCard() {
	  return adminui_.dbeditor;
	}//endmethod	
	//		    
	private boolean deleteFormat() {
	    // Clears a format style by setting its key, the first token of the selected row, to an
	    // empty value.
	    String selection= formatList.getSelectedItem();
	    MadTokenizer tk= new MadTokenizer();
	    tk.getArgs(selection);
	    String key= tk.getToken(0);
	    String value= "";
	    if(key == null || value == null) {
		  help("Delete what?");
		  return false;
	    }//endif
	    NetworkResult nr= net.format().set(getHost(), getPort(), 
	      getDatabaseName(), key, value);
	    return nr.isOK();
	}//endmethod 
	//
	private boolean saveFormat() {
	  String key= formatNameField.getText();
	  String template= templateList.getSelectedItem();
	  // Both a style name and a selected template are required; the server write's status is the
	  // result.
	  if(key.length()==0 || template == null) {
		 help("Enter the format style name and select one of the templates.");
         return false;
	  } else {
	     String value= template;
         NetworkResult nr= net.format().set(getHost(), getPort(), 
	      getDatabaseName(), key, value);
         return nr.isOK();
      }// end if
	}//endmethod
	
	//
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == formatList)
		    selectFormat(formatList.getSelectedIndex());
	}//endmethod 
	//
	public void notify(String msg) {
		if(msg != null) {
		     MadTokenizer tk= new MadTokenizer();
		     tk.getArgs(msg);
			 String word= tk.getToken(0);
			 if(word != null && word.equals("FORMAT")) {
			     String key= tk.getToken(1);
			     String value= tk.getToken(2);
			     // Stored as it arrives; a missing token leaves a null in the pair.
			     String[] couple = { key, value };
			     formats.addElement(couple);
		 	 } //endif
	  	}//endif	
	}//endmethod   
	//    
	private void selectFormat(int index) {
		formatList.select(index);
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the vector,
		// such as -1; it is caught so the fields are left unchanged.
		try {
		 String[] format= (String[])formats.elementAt(index);
		 if(format != null) {
		 	String key= format[0];
		 	String template= format[1];
			formatNameField.setText(format[0]);
			selectTemplate(template);
		  }//endif	
			
		} catch(ArrayIndexOutOfBoundsException ae) {}
	}//endmethod
	//
	private void selectTemplate(String templateName) {
	  // A template not in the list clears the current selection instead.
	  int index= indexOfTemplate(templateName);
	  if(index < 0)
	    templateList.deselect(templateList.getSelectedIndex());
	  else
	     templateList.select(index);
	}//endmethod
	//
	public void updateDisplay() {
	    try {
	    for(int i=0; i < formats.size(); i++) {
	        String[] format= (String[])formats.elementAt(i);
	        // A null entry ends the rendering.
	        if(format == null) break;
	        String key= format[0];
	        String value= format[1];
	        String spaces= " ";
	        // Pads the name so the template starts at column 16: "html" (4) gets 12 spaces, while
	        // a name of 15 or more characters gets one.
	        for(int x= key.length(); x < 15; x++)
	          spaces += " ";
	        formatList.addItem(key + spaces + value);
	    }//endfor
	  selectFormat(selectedIndex);
	  } catch(ArrayIndexOutOfBoundsException ae) {}
	}//endmethod
}//end class
//=================================================================================
// END
//=================================================================================
