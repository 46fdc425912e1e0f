package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Class for the panel in charge of search Control
 */

public class ControlPanel extends CardPanel 
		implements ActionListener {
	/** The information object. */
	private Information info;

	/** The properties button. */
	private Button propertiesButton;

	/** The hosted database button. */
	private Button hbButton;

	/** The statistics button. */
	private Button statsButton;

	/** The enable button. */
	protected Button b_enable;

	/** The disable button. */
	protected Button b_disable;

	/** The shutdown button. */
	protected Button b_shutdown;

	/** The user button. */
	protected Button b_user;

	/** The outlining bound panel. */
	private BoundPanel boundPanel;

	/** The main button panel. */
	protected Panel buttonPanel_;

	/** The pending flag. */
	private boolean pendingFlag = false;

	/** The service enabled flag. */
	private boolean serviceEnabled = false;

	/** The property panel. */
	private PropPanel propPanel;

	/** The user panel. */
	private UserPanel userPanel;

	/** The hosted database panel. */
	private HbPanel hbPanel;

	/** The entries. */
	private Vector entries;
	

	/**
	 * Initialize the service control panel
	 * 
	 * @param top
	 *            The calling UI
	 * @param lEntries
	 *            The entries to configure
	 */
	public ControlPanel(AdminUI top, Vector lEntries) {
		
		super(top, lEntries);
		
		entries = lEntries;
		buttonPanel_ = new Panel();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		buttonPanel_.setLayout(gbl);

		info = new Information();
		propertiesButton = new Button("Properties");
		propertiesButton.addActionListener(this);

		b_enable = new Button("Enable Service");
		b_enable.addActionListener(this);
		b_disable = new Button("Disable Service");
		b_disable.addActionListener(this);

		statsButton = new Button("Update Stats");
		statsButton.addActionListener(this);

		b_user = new Button("Change Password");
		b_user.addActionListener(this);

		b_shutdown = new Button("Shutdown!");
		b_shutdown.addActionListener(this);

		// The information area fills the first column; the buttons are
		// stacked in the second column.

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		// REMAINDER lets the information area span every button row of the second column.
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		// The large weight against 0.1 on the buttons gives nearly all extra width to the
		// information area, so the button column keeps its preferred width.
		gbc.weightx = 1000;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 5, 5);
		gbl.setConstraints(info, gbc);
		buttonPanel_.add(info);

		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 2, 5);
		gbl.setConstraints(b_enable, gbc);
		buttonPanel_.add(b_enable);

		// RELATIVE with gridx left at 2 stacks each following button directly below the previous
		// one, in the order they are added.
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(0, 0, 2, 5);
		gbl.setConstraints(b_disable, gbc);
		buttonPanel_.add(b_disable);

		// Put a gap between the properties button and the two above
		gbc.insets = new Insets(15, 0, 2, 5);
		gbl.setConstraints(propertiesButton, gbc);
		buttonPanel_.add(propertiesButton);

		gbc.insets = new Insets(15, 0, 2, 5);
		gbl.setConstraints(b_user, gbc);
		buttonPanel_.add(b_user);

		gbc.insets = new Insets(5, 0, 2, 5);
		gbl.setConstraints(b_shutdown, gbc);
		buttonPanel_.add(b_shutdown);

		gbc.insets = new Insets(15, 0, 2, 5);
		gbl.setConstraints(statsButton, gbc);
		buttonPanel_.add(statsButton);

		boundPanel = new BoundPanel("Service Control", buttonPanel_, true);

		this.setLayout(new BorderLayout());
		this.add("Center", boundPanel);
	}
		
	/**
	 * Action performed.
	 * 
	 * @param e
	 *            the action event
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == this.propertiesButton) {
			go(propPanel);
		}
		else if (e.getSource() == this.hbButton) {
			go(hbPanel);
		}
		else if (e.getSource() == this.b_enable) {
			net.control().enable( getHost(), getPort());
			// Both enable and disable re-read the service state from the server through enable(),
			// so the buttons follow the actual state rather than the click.
			enable();
		}
		else if (e.getSource() == this.b_disable) {
			net.control().disable( getHost(), getPort());
			enable();
		}
		else if (e.getSource() == this.statsButton) {
			refreshStats();
		}
		else if (e.getSource() == this.b_user) {
			go(userPanel);
		}
		else if (e.getSource() == this.b_shutdown) {
			dialog( "Are you sure you wish to shutdown the administration server?");
		}
		else if (e.getSource() == adminui_.dialog_) {
			// Shutdown runs only when the confirmation answer is "Yes"; any other answer just
			// refreshes the buttons.
			if (e.getActionCommand().equals("Yes")) {
				net.admin().shutdown( getHost(), getPort());
				go(adminui_.welcome);
			}
			enable();
		}
	}
	
	/**
	 * Become the active panel.
	 */
	public void active() {
		
		setScope();
		state_.change( CURRENT_CHANGED, this);
		
		// The property and user panels are built once, on first activation, and reused on later
		// activations.
		if (propPanel == null) {
			propPanel = new PropPanel(adminui_, entries);
			state_.change( UNLINKEDCARD_ADDED, propPanel);
		}
		if (userPanel == null) {
			userPanel = new UserPanel(adminui_, entries);
			state_.change( UNLINKEDCARD_ADDED, userPanel);
		}
	
		refreshStats();
	}
	
	/**
	 * Enable the control panel for the service.
	 */
	public void enable() {
		
		NetworkResult is_enabled = net.control().isEnabled( getHost(), getPort());
		
		// If the query fails, the last known state is kept; before any successful query that state
		// is disabled.
		if (is_enabled.isOK())
			serviceEnabled = ((Boolean)is_enabled.getResult()).booleanValue();

		if (serviceEnabled) {
			b_enable.disable();
			b_disable.enable();
		} else {
			b_enable.enable();
			b_disable.disable();
		}
		super.enable();
	}
		
	/**
	 * Gets the help key from the ControlPanel.
	 *
	 * @return the help key
	 */
	public String getHelpKey() {
		return "P_SVCCTRL";
	}

	/**
	 * Gets the info.
	 *
	 * @return the info
	 */
	public String getInfo() {
		return "Search Service Control.";
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return "Service Control";
	}

	/**
	 * Go to the panel.
	 * 
	 * @param o the panel to show
	 */
	public void go(CardPanel o) {
		// A panel that has not been created is ignored, so its button then does nothing.
		if (o != null)
			state_.change(DISPLAY_CHANGED, o);
	}

	/**
	 * Refresh stats.
	 */
	private synchronized void refreshStats() {
		
		// Rebuilds the statistics view from scratch; if the fetch fails only the title remains.
		info.clear();
		info.setTitle("Server Statistics");
		NetworkResult results = net.stat().get( getHost(), getPort());
		
		if (results.isOK()) {
			Vector lines = (Vector) results.getResult();
			
			for (int i=0; i<lines.size(); i++) {
				MadTokenizer tokens = new MadTokenizer();
				tokens.getArgs( (String)lines.elementAt(i) );
				String field = tokens.getToken(0);
				String value = tokens.getToken(1);
				
				// Lines with no first token are skipped; a missing second token shows as null in
				// the text.
				if (field != null && field.length() != 0) {
					info.addLine( field+" = "+value );
					info.addNewLine();
				}
			}
		}
		
		info.repaint();
		// Flushes pending drawing so the refreshed figures appear before the button state is
		// re-read.
		info.getToolkit().sync();
		enable();
	}
}
