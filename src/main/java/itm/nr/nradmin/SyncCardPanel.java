package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A card with a titled form area and a bottom button row. The back button appears only when there
 * is a parent card.
 */
public abstract class SyncCardPanel extends CardPanel implements ActionListener {

	// strings
	private static final String BACK_PREFIX = "Back to ";

	// buttons
	protected Button b_back = new Button(SyncCardPanel.BACK_PREFIX);

	public SyncCardPanel(AdminUI auiref, Vector data) {
		super(auiref, data);

		// set main layout
		this.setLayout(new BorderLayout());

		// set form layout for internal panel
		this.gridbag = new GridBagLayout();
		this.thisPanel.setLayout(this.gridbag);

		// create alterable title
		String boundpanel_title = this.getName();
		// With a parent, the title reads "Parent - Child", e.g. "Hosts - Edit".
		if (this.getParentCard() != null) {
			boundpanel_title = new StringBuffer(String.valueOf(this.getParentCard().getName()))
					.append(" - ").append(this.getName()).toString();
		}

		// build panels and add them
		this.add("Center", new BoundPanel(boundpanel_title, this.thisPanel,
				true));
		this.buttons.setLayout(new GridLayout(1, 1));

		// back button
		if (this.getParentCard() != null) {
			// The listener below is registered either way, but the button is only visible, and so
			// clickable, when a parent exists.
			this.buttons.add(this.b_back);
		}

		// add buttons panel to bottom
		this.add("South", this.buttons);

		// add listeners
		this.b_back.addActionListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
	 * )
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {

		// for confirmation alerts
		if (ae.getSource() == this.adminui_.dialog_) {
			// The panel is re-enabled whatever the answer. Only "Yes" moves on to toGo.
			setEnabled(true);
			if (ae.getActionCommand().equals("Yes")) { // do it
				this.clearAndShow(this.toGo);
			}
		} else if (this.b_back == ae.getSource()) { // back button
			this.clearAndShow(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see itm.nr.nradmin.CardPanel#active()
	 */
	@Override
	public void active() {

		// use this opportunity to update connection scope
		this.setScope();

		// change button labels
		if (this.getParentCard() != null) {
			// The label is refreshed on each activation, e.g. "Back to Hosts".
			this.b_back.setLabel(new StringBuffer(SyncCardPanel.BACK_PREFIX)
					.append(this.getParentCard().getName()).toString());
		} else {
			// This runs after setScope(), which resets link to false. A card without a parent
			// therefore ends up with link true.
			this.state_.change(CURRENT_CHANGED, this);
			this.link = true;
		}

		// clean data
		this.clearData();

		// retrieve data
		this.getData();
	}

	/**
	 * Adds a grid bag constraint with the given component.
	 * 
	 * @param comp
	 *            the component on which constraints are to be set
	 * @param c
	 *            the grid bag constraints
	 */
	public void add(Component comp, GridBagConstraints c) {
		// set grid bag constraints in member thisPanel
		this.gridbag.setConstraints(comp, c);
		this.thisPanel.add(comp);
	}

	/**
	 * Abstract function that clean data gui fields.
	 */
	abstract public void clearData();

	/**
	 * Abstract function that retrieve data by remote access.
	 */
	abstract public NetworkResult getData();

	/**
	 * Returns parent card.
	 * 
	 * @return the parent cardpanel.
	 */
	abstract public CardPanel getParentCard();

	/*
	 * (non-Javadoc)
	 * 
	 * @see itm.nr.nradmin.CardPanel#go(itm.nr.nradmin.CardPanel)
	 */
	@Override
	public void go(CardPanel destination) {
		// The fields are always cleared before another card is shown.
		this.clearAndShow(destination);
	}

	/**
	 * Handy shortcut for clean and show.
	 * 
	 * @param destination
	 *            to go.
	 */
	private void clearAndShow(CardPanel destination) {

		// clean various fields
		this.clearData();

		// show either the next panel or the parent.
		if (destination == null) {
			// A null destination means going back to the parent card.
			super.showCard(this.getParentCard());
		} else {
			super.showCard(destination);
		}
	}

	/**
	 * Set scope for connection (dbase, dbname, host, port).
	 */
	protected void setScope() {
		// clean previous values
		this.dbase = null;
		// The old scope is cleared first, so without adminui_ the fields stay null and 0.
		this.dbname = null;
		this.host = null;
		this.port = 0;

		if (this.adminui_ != null) {
			this.dbase = this.adminui_.getDatabase();
			this.dbname = this.adminui_.getDatabaseName();
			this.host = this.adminui_.getActiveHost();
			this.port = this.adminui_.getActivePort();
			this.state_.change(SUBCURRENT_CHANGED, this);
		}

		// Reset on every call; active() sets it back to true only for a card without a parent.
		this.link = false;
	}
}
