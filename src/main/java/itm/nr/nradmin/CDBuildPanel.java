package itm.nr.nradmin;

import java.util.Vector;

/**
 * @see BuildPanel
 * This class overrides the method getPanel(String name).
 */

public class CDBuildPanel extends BuildPanel {
   
    private Vector observers;
    
   /**
	* Constructor for CDBuildPanel.
	*/	

    public CDBuildPanel(AdminUI adminui_, Vector observers ){
				
	    super( adminui_, observers);
	    // Kept here because BuildPanel's own observers field is private.
	    this.observers = observers; 
		// After relabelling, clicks on these two buttons look up BUILDINDEX and CDPATH instead of
		// BUILD and MAP.
		b_build.setLabel(BUILDINDEX);
		b_map.setLabel(CDPATH);
		
    }
	
	/**
	* Activates the panel and registers the build index card.
	*/	
	 
    public void active() {
	
	    super.active();
	    // The build-index card is registered on every activation, once AdminUI has created it.
	    if(adminui_.buildindex != null)
		    hash.put( BUILDINDEX, adminui_.buildindex );
	
	}
	
	/**
	* Returns the card for the given button name, creating the VirtualCD Path
	* and file selection cards here and leaving all others to BuildPanel.
	*/	
	 
    public CardPanel getPanel(String name) {
	
	    // Builds the VirtualCD Path card, and a file selection card that browses "file:" rather
	    // than "http:". Every other name is left to BuildPanel.getPanel.
	    CardPanel panel = null;
		boolean val =false;
		if( name != null && name.length() > 0 ) {
				panel = (CardPanel)hash.get(name);
				if(panel == null) {
					if(name.equals(CDPATH))
						panel = new CDPathPanel(adminui_, observers);
					else if(name.equals(URL))
		                panel = new ExplorerPanel(adminui_, observers, "file:");
					else 
						val = true;
					if(panel != null)
						hash.put(name, panel);
				}
				if(val == true){
					val = false;
					return super.getPanel(name);
				}
				else {
					return panel;
				}
		}
		return panel;
	
	}

}
