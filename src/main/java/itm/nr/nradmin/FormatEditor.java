/*
 * Lists the format style templates on the server and opens one text editor window per template for
 * viewing and editing. getCatalog requests the catalog, which arrives through notify as one FORMAT
 * message per template name into the displayed list; choosing an entry copies its name into the
 * name field. The Add|View|Edit button reuses the window already open for that name or creates
 * one, and the editor calls back into reloadText, saveText and closeConfirmation. Deletion is
 * confirmed through the shared admin dialog, whose answer returns through actionPerformed.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

//=========================================================
// CLASS
//=========================================================
/**
* A Panel for displaying the <b>Format Style template editor</b>. The GUI includes a list of the current format 
* files and a <i>Edit</i> button. This Panel uses the <i>TextEditor</i> for editing the
* templates.
* <p>
*/
public class FormatEditor extends CardPanel 
implements TextEditorParent, ActionListener, ItemListener {
	//=========================================================
    // PUBLIC CONSTANTS
    //=========================================================
    public static final String TITLE = "BrilaVel Template Editor - ";
	//=========================================================
	// DATA MEMBERS
	//=========================================================
	private BoundPanel boundPanel;
	private Button addButton;
	private Button deleteButton;
	private Button spareButton;
	private TextField nameField = new TextField();
	/**
	 * Protected so FormatPanel can copy the template names into its own template choice.
	 */
	protected List displayed = new List();
	/**
	 * Tag list cached by getTags after the first server request.
	 */
	private Vector tags = new Vector();
	private String selectedName = null;
	/**
	 * Holds the name to delete between the Delete press and the dialog answer.
	 */
	private String pendingDelete = null;
	/**
	 * Editor windows created so far, searched by name in findEditor so pressing Add|View|Edit on
	 * the same name brings back the existing window.
	 */
	private Vector editors = new Vector();
	
	//=========================================================
	// PUBLIC METHODS
	//=========================================================
   public FormatEditor(AdminUI ui,Vector params) {
	 super(ui, params);	 	  
     Panel p = new Panel();
     GridBagLayout gbag = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     p.setLayout(gbag);     
     addButton = new Button("Add|View|Edit");     
     deleteButton= new Button("Delete");
     addButton.addActionListener(this);
     deleteButton.addActionListener(this);
     Container buttons = new Panel();
     buttons.setLayout(new GridLayout(1,3));
     buttons.add(addButton);
     buttons.add(new Canvas());
     buttons.add(deleteButton);
     
     gbc = CardPanel.getCS(1,1,0,1,1,1.0,0.3,GridBagConstraints.NORTHWEST,0,0,5,5);
     gbag.setConstraints(displayed,gbc);
     p.add(displayed);
	 displayed.addItemListener(this);

	 gbc = CardPanel.getCS(1,3,0,1,2,1.0,0.0,GridBagConstraints.NORTHWEST,0,0,5,5);
     gbag.setConstraints(buttons,gbc);
     p.add(buttons); 
     
     Panel nameHolder= new Panel();
     nameHolder.setLayout(new BorderLayout());
     nameHolder.add("West", new Label("Name:", Label.LEFT));
     nameHolder.add("Center", nameField);     
     gbc = CardPanel.getCS(1,2,0,1,2,1.0,0.0,GridBagConstraints.NORTHWEST,0,0,5,5);
     gbag.setConstraints(nameHolder,gbc);
     p.add(nameHolder);
     
	 // Add everything 
	 boundPanel= new BoundPanel(getName(), p, true);
	 setLayout(new BorderLayout());
	 add("Center", boundPanel);
    }//endmethod
	//
	public void actionPerformed(ActionEvent e) {
	  if(e.getSource() == addButton) {	  	 
	  	 String name= nameField.getText();
	  	 if(name == null || name.length() == 0) {
	  	 	help("Please enter the name of new template file or select one from the list.");
	  	 } else {
		  	 TextEditor tmp= findEditor(nameField.getText());
		  	 if(tmp == null){
			  	 tmp= new TextEditor(TITLE, nameField.getText(), this);
			  	 editors.addElement(tmp);		  	 	
		  	 }
		  	 // bring to front if visible
		  	 // show otherwise
		  	 if(tmp.isVisible()) {
		  	 	tmp.toFront();
		  	 } else {		  	 
			  	 tmp.show();
		  	 } 
		  }
	  } else if(e.getSource() == deleteButton) {
	  	 // The panel stays disabled until the dialog answer arrives; that answer is recognized by
	  	 // its source being the shared admin dialog.
	  	 setEnabled(false);
	  	 pendingDelete= selectedName;
	  	 dialog("Are you sure you wish to delete this template?");
	  } else if(e.getSource() == adminui_.dialog_) {
	  	 // Only a Yes deletes; any answer re-enables the panel and clears the pending name.
	  	 if(e.getActionCommand().equals("Yes"))
	  	    deleteContent(pendingDelete);	  	 
	  	 setEnabled(true);
	  	 pendingDelete= null;
	  }
	}//endmethod
	//
	public void active() {
	  // On activation the catalog is reloaded and the first entry selected; selectTemplate ignores
	  // the index while the list is still empty.
	  setScope();
	  state_.change(CURRENT_CHANGED, this);
	  getCatalog();
	  selectTemplate(0);
	}//endmethod
	//
	public void closeConfirmation(TextEditor sender) {
	  // The editor itself is passed as the dialog's listener, so the answer about saving goes to
	  // it.
	  adminui_.dialog("Saving changes to " + sender.getName() + " ?", sender);
	}//endmethod
	//
	private void deleteContent(String name) {
      // Deletion is done by opening the named content and closing it at once without sending any
      // lines; the catalog is reloaded whatever the outcome.
      NetworkResult nr = net.format().openContent(getHost(), getPort(), name);
      if(nr.isOK()) {
         net.format().closeContent(getHost(), getPort());
      }
      getCatalog();
	}//endmethod
	//
	protected void getCatalog() {
	  // Cleared first because notify only appends.
	  if(displayed.getItemCount() > 0)
	  	 displayed.removeAll();		 	
      net.format().getCatalog(getHost(), getPort(), this);	
	}//endmethod
	//
	public String getHelpKey() {
	  return "P_FORMATMAN";
	}//endmethod
	//
	public String getInfo() {
	  return "Manage Format Style Templates.";  
	}//endmethod
	//
	public String getName() {
	  return "Template Manager";  
	}//endmethod
	//
	public Vector getTags() {
		// Fetches once and reuses the result; an empty result leads to another fetch on the next
		// call.
		if(tags.size() == 0)
		  tags= (Vector) net.format().getTags(getHost(), getPort()).getResult();
		return tags;
	}//endmethod
	//
	private TextEditor findEditor(String name) {
	  try {
	  	for(int i=0; i < editors.size(); i++) {
		  	TextEditor tmp= (TextEditor) editors.elementAt(i);
		  	if(tmp != null) {
		  	 	String tmpName= tmp.getName();
		  	 	if(tmpName != null && tmpName.equals(name))		  	 	
		  	 	   return tmp;
		  	}// end if
		  } // end for
	   } catch (ArrayIndexOutOfBoundsException ae) {
	   	   return null;
	   }// end try/catch
	   return null;
	}//endmethod
	//
	public void go(CardPanel c) {
	  // Hides every open editor window before switching to another card.
	  if(c != null) {
	  	 hideEditors();	  	 
	  	 state_.change(DISPLAY_CHANGED, c);
	  }
	}//endmethod
	//
	private void hideEditors() {
	  try {
	  	for(int i=0; i < editors.size(); i++) {
		  	TextEditor tmp= (TextEditor) editors.elementAt(i);
		  	if(tmp != null && tmp.isVisible())
		  	    tmp.hide();
		}//endfor
	  } catch(ArrayIndexOutOfBoundsException ae) {}
	}//endmethod
	//
	public void itemStateChanged(ItemEvent e) {
	  if (e.getSource() == displayed)
		 selectTemplate(displayed.getSelectedIndex());
	}//endmethod
	//
	public void notify(String msg) {
	  if (msg != null) {
		MadTokenizer tk = new MadTokenizer();
	    tk.getArgs(msg);	  
		String word = tk.getToken(0);
		// Only FORMAT messages count, each adding its second token as one template name.
		if(word == null || !word.equals("FORMAT")) 
		   return;
		word= tk.getToken(1);
		if(word != null && word.length() > 0) {
		   displayed.addItem(word);
		}//endif
      }//endif
	}//endmethod
	//
	public boolean reloadText(String sender, TextEditor textEditor) {
	  // The editor keeps its current text when the request fails.
	  NetworkResult nr= net.format().getContent(getHost(), getPort(), sender);
      if(nr.isOK()) {
      	textEditor.setText((String)nr.getResult());
      }
      return nr.isOK();
    }//endmethod
	//
	public boolean saveText(String sender, String text) {
      // A null text is saved as an empty file, but a name is required.
      if(text == null) text= "";
      if(sender == null || sender.length() == 0) {
      	 alert("You must give a name for the "
      	 	+ "new file.");
      	 return false;
      }//endif
      NetworkResult nr = net.format().openContent(getHost(), getPort(), sender);
      if (!nr.isOK()) {
         alert("Could not save the file: " + nr.getReason());
         return false;
      } else {
         StringBuffer buffy= new StringBuffer();
         // Sends the text one line per setContent call, splitting on newline and dropping it.
         // Example: "a\nb" sends "a" then "b"; "a\n" sends "a" then an empty line, since the
         // remainder is always sent after the loop.
         for(int i=0; i < text.length(); i++) {
            char c= text.charAt(i);
            if(c != '\n') {
              buffy.append(c);
            }  else {
               nr = net.format().setContent(getHost(), getPort(), buffy.toString());
               if(!nr.isOK()) {
               	  alert("Could not save the file: " + nr.getReason());
               	  return false;
               }// end if
               // otherwise reset buffy
               buffy= new StringBuffer();
            }//endif
         }// endfor
          nr = net.format().setContent(getHost(), getPort(), buffy.toString());
          if(!nr.isOK()) {
             alert("Could not save the file: " + nr.getReason());
             return false;
          }// end if
          // Closing completes the save; the catalog is refreshed so a newly named template
          // appears.
          nr = net.format().closeContent(getHost(), getPort());
          if(!nr.isOK()) {
             alert("Could not save the file: " + nr.getReason());
             return false;
          }// end if
            getCatalog();
       }//endif
       return true;
     }//endmethod
	//
	private void selectTemplate(int index) {
	  // Out-of-range indexes, including -1 when nothing is selected, are ignored.
	  if(index >= 0 && index < displayed.getItemCount()) {
	  	displayed.select(index);	  	
	  	String selection= displayed.getSelectedItem();
	  	if(selection != null && selection.length() > 0) {
		  	selectedName= selection;
		  	nameField.setText(selectedName);
		}//endif
	  }//endif 	
	}//endmethod
}//end class

//=================================================================================
// END
//=================================================================================
