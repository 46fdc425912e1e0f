package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The <CODE>CatalogPanel</CODE> is used by the administrator to add and
 * remove servers from the server catalog. The user may also choose
 * to be shown a list of possible servers that can be added to
 * the catalog.
 * <P>
 * Clicking on an entry in the list shows an editor for changing the entry.
 */

public class CatalogPanel extends SyncCardPanel implements NetworkReceiver, ItemListener {
    
  private static final String  DERIVE_LABEL = "Derive";                  // label of button to get derived names
  private static final String  EDIT_LABEL = "Edit";                      // label of button to edit a server
    
  private List           serverList;                                 // list box for Server names and states
  private List           derivedList;                                // list box for derived server names
  private Panel     cardContainer;                              // holds the derived list and the server editor
  private Panel     derivedPanel;                               // show derived names
  private CardLayout     cardLayout;                                 // layout manager for cardContainer
  private Button         addButton;                                  // for adding a server
  private Button         changeButton;                               // for changing a server
  private Button         deleteButton;                               // for deleting selected server from admin server
  private Button         deriveButton;                                // show derived server names
  private ServerEditor    serverEditor;                                // edit parameters of selected server
  private Vector         servers;                                     // list of servers
  private Vector         derivedServers;                            // list of derived servers
    /**
     * notify uses this flag to choose a list. While false, catalog entries go to servers; while
     * true, they go to derivedServers.
     */
    private boolean        collectDerived = false;                     // when true, received entries go to the derived list

  public CatalogPanel (AdminUI adminui, Vector Observers) {
    super(adminui, Observers);
    serverList = new List();
    servers = new Vector();
    serverList.addItemListener(this);

    addButton = new Button("Add");
    addButton.addActionListener(this);
  changeButton = new Button("Change");
  changeButton.addActionListener(this);
  deleteButton = new Button("Delete");
  deleteButton.addActionListener(this);
    deriveButton = new Button(DERIVE_LABEL);
    deriveButton.addActionListener(this);

    derivedPanel = new Panel();
    derivedPanel.setLayout(new BorderLayout());
    derivedList = new List();
    derivedServers = new Vector();
    derivedPanel.add("Center", derivedList);

    serverEditor = new ServerEditor(this);

    // add panels to card container
    cardContainer = new Panel();
    cardLayout = new CardLayout();
    cardContainer.setLayout(cardLayout);
    // These card names must match the strings passed to cardLayout.show: "Derive" in showDerived
    // and EDIT_LABEL in showEditor.
    cardContainer.add("Derive", derivedPanel);
    cardContainer.add("Edit", serverEditor);

    // buttons
    Container buttonPanel = new Panel();
    // There are five columns; the blank Canvas at position four sets the derive button apart from
    // the edit buttons.
    buttonPanel.setLayout(new GridLayout(1, 5));
    buttonPanel.add(addButton);
    buttonPanel.add(changeButton);
    buttonPanel.add(deleteButton);
    buttonPanel.add(new Canvas());
    buttonPanel.add(deriveButton);

    this.add(serverList, CardPanel.getHLCS(1, 1, 0.3));
    this.add(buttonPanel, CardPanel.getTFCS(1, 2, 5));
    this.add(cardContainer, CardPanel.getHLCS(1, 3, 0.7));
    // The panel starts on the editor card with empty fields.
    showEditor(null);
  }
  
  public void actionPerformed (ActionEvent e) {
    ServerObject server = null;
        if (e.getSource() == changeButton) {
            if (serverEditor.isVisible()) {
                ServerObject value = serverEditor.get();
                if (value != null
                    && value.server != null
                    && value.server.length() != 0) {
                    try {
                        // Change is a delete followed by an add. The new value is sent only if the
                        // old entry was removed; values that addServer refuses locally are reported
                        // first and the old entry is kept.
                        // With no selection the index is -1, elementAt throws, and nothing is
                        // changed.
                        int sel = serverList.getSelectedIndex();
                        ServerObject old = (ServerObject) servers.elementAt(sel);
                        int dup = indexOfServer(value);
                        if (value.searchport == value.adminport || (dup >= 0 && dup != sel)) {
                            addServer(value);
                        } else if (removeServer(old)) {
                            addServer(value);
                        }
                        // This reloads from the server, so servers and serverList reflect what the
                        // server now holds.
                        this.getData();
                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        // ignore
                    }
                }
        }
        serverEditor.clear();
    } else if (e.getSource() == addButton) {
        if (serverEditor.isVisible()) {
            server = serverEditor.get();
        } else {
            // When the derived card is showing, Add takes the selected derived entry. With nothing
            // selected, server stays null and addServer refuses it.
            try {
                int index = derivedList.getSelectedIndex();
                server = (ServerObject) derivedServers.elementAt(index);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // ignore
            }
        }
        addServer(server);
        serverEditor.clear();
        this.getData();
    } else if (e.getSource() == deriveButton) {
      // The derive button toggles between cards. From the editor it fetches the derived list; from
      // the list it opens the editor prefilled with the selected derived entry, or empty if none
      // is selected.
      if (serverEditor.isVisible()) {
            serverEditor.clear();
            showDerived();
        } else {
            ServerObject value = null;
            try {
                int index = derivedList.getSelectedIndex();
                value = (ServerObject)derivedServers.elementAt(index);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                value = null;
            }
            showEditor(value);
        }
    } else if (e.getSource() == deleteButton) {
        try {
            int index = serverList.getSelectedIndex();
            server = (ServerObject)servers.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // ignore
        }
        removeServer(server);
        serverEditor.clear();
        this.getData();
    } else {
    super.actionPerformed(e);
    }    
  }

  public void active() {
    super.active();
  }
  
  /**
   * Add a new server to the catalog.
   * @param entry catalog record to be added
   * @return <I>true</I> if the server was added
   */
  private boolean addServer (ServerObject entry) {
    // A null entry or an empty server name is rejected without any network call.
    if (entry == null || entry.server.length() <= 0) return false;
    // Duplicates are detected with ServerObject.equals against the local servers vector only.
    if (indexOfServer(entry) >= 0) {
      help("Duplicate entry.");
      return false;
    }
    // verify that Searchport != Adminport
    if (entry.searchport == entry.adminport) {
      alert("Search Port and Admin Port can not be the same!");
      return false;
    }
    NetworkResult retval = net.altsrv().setCatalog(getHost(), 
						   getPort(), 
						   entry.server, 
						   entry.searchport, 
						   entry.adminport,
						   entry.connect, 
						   entry.read, 
						   entry.enabled);
    // servers is not updated here; callers reload through getData.
    if (retval.isOK()) {
      help(entry + " has been added");
      return true;
    }
    alert("Failed to add server: " + retval.getReason());
    return false;
  }
  
  /**
   * Remove all object records in the list.
   */
  public void clearData() {
    // The vector and the list are cleared together. serverList item i must always be servers
    // element i, because selection indexes are used on the vector.
    servers.removeAllElements();
    if (serverList.getItemCount() > 0) {
      serverList.removeAll();
    }
  }
  
  /**
   * Show server editor for editing selected server.
   * 
   */
  private void showEditor (ServerObject srvobj) {
    deriveButton.setLabel(DERIVE_LABEL);
    if (srvobj == null) {
      serverEditor.clear();
    } else {
      // The editor gets a clone, so editing does not alter the catalog entry until Change or Add
      // sends it.
      serverEditor.set((ServerObject)srvobj.clone());
      serverEditor.repaint();
      serverEditor.getToolkit().sync();
    }
    cardLayout.show(cardContainer, EDIT_LABEL);
  }
  
  /**
   * Search serverList for a specific server.
   * @param ent ServerObject to be found
   * @return index of entry, -1 if not found
   */
  private int indexOfServer (ServerObject ent) {
    for (int i=0; i<servers.size(); i++) {
      if (((ServerObject)servers.elementAt(i)).equals(ent)) return i;
    }
    return -1;
  }
  
  /**
   * Retrieve a list of server names and load them into the server list.
   * @return result from the get server list operation.
   */
  public NetworkResult getData() {
    // collectDerived is false so the ALT_SERVER callbacks made during getCatalog land in servers. The
    // vector is read as soon as the call returns, so every callback must have arrived by then.
    collectDerived = false;
    this.clearData();
    NetworkResult retval = net.altsrv().getCatalog(getHost(), getPort(), this);
    if (retval.isOK()) {
      for (int i=0; i<servers.size(); i++) {
	    ServerObject entry = (ServerObject) servers.elementAt(i);
	    serverList.addItem(entry.toString());
      }
    }
    // Once collectDerived is back to true, any later notify entries go to the derived list.
    collectDerived = true;
    return retval;
  }
  
  public String getHelpKey() {
    return "P_ALTSRVMAN";
  }
  
  public String getInfo() {
    return "Edit Alternate Server Catalog";
  }
  
  public String getName() {
    return "Server Catalog";
  }
  
  public CardPanel getParentCard () {
	return null;
  }
  
  public void itemStateChanged (ItemEvent e) {
    if (e.getSource() == serverList) selectServer(serverList.getSelectedIndex());
  }
  
  public void notify (String in) {
    if (in != null) {
      MadTokenizer toker = new MadTokenizer();
      toker.getArgs(in);
      String id = toker.getToken(0);
      // Only ALT_SERVER lines are kept. Entries with no server name are logged and dropped, as are
      // lines that fail to parse.
      if (id != null && id.equals("ALT_SERVER")) {
		try {
		  ServerObject entry = new ServerObject(in);
		  if (entry.server == null || entry.server.length() == 0) {
			debug ("ignoring " + in);
		  } else if (!collectDerived) {
			servers.addElement(entry);
		  } else {
		  	derivedServers.addElement(entry);
		  }
		} catch (NullPointerException e) {
		  debug (String.valueOf(e));
		} catch (NumberFormatException nfe) {
		  debug (String.valueOf(nfe));
		} 
      } else {
		debug ("ignoring " + in);
      }
    }
  }
  
  
  /**
   * Remove server entry from the catalog.
   * @param entry catalog record to be deleted
   * @return <I>true</I> if the server was removed
   */
  private boolean removeServer (ServerObject entry) {
    if (entry == null || entry.server.length() <= 0) return false;
    NetworkResult retval = 
      net.altsrv().deleteCatalog(getHost(), getPort(), entry.server, entry.searchport);
    if (retval.isOK()) {
      // This returns true only if the server accepted the delete and the entry, matched with
      // equals, was also in the local vector.
      return servers.removeElement(entry);
    }
    alert ("Failed to remove " + entry + ": " + retval.getReason());
    return false;
  }
  
  public void requestFocus() {
    addButton.requestFocus();
  }
  
  private void selectServer (int index) {
    Object value = null;
    try {
      // An index out of range, including -1 when nothing is selected, clears the editor instead of
      // throwing.
      value = servers.elementAt(index);
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      value = null;
    }
    serverList.select(index);
    showEditor((ServerObject) value);
  }
  
  private void showDerived() {
    // The label becomes EDIT_LABEL so the same button leads back to the editor.
    deriveButton.setLabel(EDIT_LABEL);
    cardLayout.show(cardContainer, "Derive");
    // The old derived entries are dropped from both list and vector so their indexes stay aligned.
    if (derivedList.getItemCount() > 0) derivedList.removeAll();
    derivedServers.removeAllElements();
    collectDerived = true;
    // The button is disabled during the request so it cannot be pressed again mid-fetch. collectDerived
    // routes the callbacks to derivedServers.
    deriveButton.setEnabled(false);
    NetworkResult retval = net.altsrv().getDerived(getHost(), getPort(), this);
    if (retval.isOK()) {
      ServerObject srv;
      for (int i=0; i<derivedServers.size(); i++) {
	    srv = (ServerObject) derivedServers.elementAt(i);
	    if (srv != null) derivedList.addItem(srv.toString());
      }
    }
    deriveButton.setEnabled(true);
    // collectDerived is reset afterwards, so later callbacks fill servers again.
    collectDerived = false;
  }
  
}
