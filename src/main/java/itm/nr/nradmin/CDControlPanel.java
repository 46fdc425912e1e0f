package itm.nr.nradmin;

import java.util.Vector;

/**
 * @see ControlPanel
 * This class overrides the Constructor to remove unnecessary buttons from the panel.
 */

public class CDControlPanel  extends ControlPanel
{
   /**
    * Constructor for CDControlPanel.
	* This method removes unnecessary buttons.
    */

   public CDControlPanel(AdminUI adminui_, Vector observers)
   {
		super(adminui_, observers);
		// Only these four buttons go; all other ControlPanel buttons stay.
		buttonPanel_.remove(b_enable);
        buttonPanel_.remove(b_disable);
        buttonPanel_.remove(b_user);
        buttonPanel_.remove(b_shutdown);
   }
}
