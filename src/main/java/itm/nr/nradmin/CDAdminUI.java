package itm.nr.nradmin;

import search.util.ItemNotFoundException;

import java.awt.Component;

/**
 * A modified version of AdminUI used for creating BrilaVel.
 * This class overrides the method createTopLevelCards with cards for CDBuildPanel, BuildIndexPanel,
 * CDConfigPanel and CDControlPanel.
 * @see itm.nr.nradmin.AdminUI
 */

public class CDAdminUI extends AdminUI {
    
     /**
     * Constructor for CDAdminUI. 
     * calls the constructor of super class AdminUI
     */
   public CDAdminUI(String hash, Component c){
		// Only the hash and the component are passed on. Every other argument is empty, zero or
		// null.
		super("" , 0, null, "", "", hash, "", 0, c);
   }

 /**
     * Modified version of method createTopLevelCards of AdminUI.
     * creates all the required cards used in Search Disc and adds them to the CardManager.
     *
     */
	 
	protected void createTopLevelCards(boolean test) {
	  // The superclass cards come first, then the CD versions are assigned to the same fields.
	  // Linked cards are announced to the navigator in the order of these addCard calls.
	  super.createTopLevelCards(test);
	  configpanel = new CDConfigPanel(this, panelObservers_);
      cards_.addCard(configpanel, true);
      dbeditor = new CDBuildPanel(this, panelObservers_);
      cards_.addCard(dbeditor, true);
	  buildindex = new BuildIndexPanel(this, panelObservers_);
	  cards_.addCard(buildindex, true);
      template = new FormatEditor(this, panelObservers_);
      cards_.addCard(template, true);
	  catalog = new CatalogPanel(this, panelObservers_);
	  cards_.addCard(catalog, true);
      controlpanel = new CDControlPanel(this, panelObservers_);
      cards_.addCard(controlpanel, true);
      genericMode();
      // The config card is the first one shown, after the mode is set.
      cards_.showCard(configpanel);
	  
	  }
	/**
     * Prints the BrilaVel banner and then runs the startup of AdminUI.
     * @param runTest
     * passed on to AdminUI's startup.
     * @exception <code> ItemNotFoundException</code> thrown by AdminUI's startup
     *
     */ 
	public void startup(boolean runTest) throws ItemNotFoundException
	{
		// The banner goes to stdout before any startup work, including when startup throws.
		System.out.println("BrilaVel by Example Software Inc.\n\n");
		super.startup(runTest);
	}
	
}
