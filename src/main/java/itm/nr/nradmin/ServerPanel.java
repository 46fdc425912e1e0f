/*
 * Edits a database's alternate server list next to a catalog of known servers. getData fetches the
 * servers, then the catalog. Network results arrive one line at a time through notify, and the cat
 * flag decides which vector gets each line. The ">>" button adds the selected catalog entry
 * remotely and locally. The "<<" button deletes the selected server remotely and returns it to the
 * catalog. refreshCatalog drops any catalog entry that matches a server already listed, and each
 * List is rebuilt from its Vector in order, so list indexes equal vector indexes.
 */
package itm.nr.nradmin;

import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.util.Vector;

public class ServerPanel extends SyncCardPanel implements NetworkReceiver
{
  private List serverList;
  private List catalogList;
  private Vector serverVector;
  private Vector catalogVector;
  private Button addButton;
  private Button removeButton;
  /**
   * false routes notify lines into serverVector and true into catalogVector; each fetch method
   * sets it before its request and changes it afterwards.
   */
  boolean cat=false;

  public ServerPanel(AdminUI ui, Vector adapters)
  {
    super(ui, adapters);

    serverList = new List();
    serverVector = new Vector();

    catalogList = new List();
    catalogVector = new Vector();

    addButton = new Button(">>");
    addButton.addActionListener(this);

    removeButton = new Button("<<");
    removeButton.addActionListener(this);

    Label catalogLabel = new Label("Catalog", Label.CENTER);
    Label listLabel = new Label("Server List", Label.CENTER);

    // Catalog is column 1, the buttons column 2, the server list column 3; "<<" sits in row 2
    // above ">>" in row 3.
    add(catalogLabel, CardPanel.getCS(1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
        0.45, 0.0, GridBagConstraints.NORTH, 0, 0, 0, 5));
    add(listLabel, CardPanel.getCS(3, 1, 1, 1, GridBagConstraints.HORIZONTAL,
        0.45, 0.0, GridBagConstraints.NORTH, 0, 0, 0, 5));

    add(catalogList, CardPanel.getCS(1, 2, 1, 3, GridBagConstraints.BOTH,
        0.45, 1.0, GridBagConstraints.NORTHWEST, 0, 5, 2, 5));
    add(serverList, CardPanel.getCS(3, 2, 1, 3, GridBagConstraints.BOTH,
        0.45, 1.0, GridBagConstraints.NORTHEAST, 0, 0, 2, 5));

    add(removeButton, CardPanel.getCS(2, 2, 1, 1, GridBagConstraints.HORIZONTAL,
        0.10, 0.0, GridBagConstraints.NORTH, 50, 0, 10, 5));
    add(addButton, CardPanel.getCS(2, 3, 1, 1, GridBagConstraints.HORIZONTAL,
        0.10, 0.0, GridBagConstraints.NORTH, 0, 0, 0, 5));
  }

  public void actionPerformed(ActionEvent event)
  {
    if(event.getSource() == addButton) onAddClicked();
    else if(event.getSource() == removeButton) onRemoveClicked();
    else super.actionPerformed(event);
  }

  private void addServer(ServerObject server)
  {
    NetworkResult result;

    // Duplicates are judged by ServerObject.equals, that is host plus admin port.
    if(indexOfServer(server) < 0)
    {
      if(isDatabaseValid())
      {
        // Only host and search port go to the server; the entry is added locally only when the
        // call reports OK.
        result = net.altsrv().set(getHost(), getPort(),
          getDatabaseName(), server.server, server.searchport);

        if(result.isOK())
        {
          serverVector.addElement(server);
          refreshServerList();
          return;
        }
        help("Failed to add.");
        return;
      }
    }
    help("Duplicate entry!");
  }

  private void addCatalogEntry(ServerObject server)
  {
    if(indexOfCatalogEntry(server) < 0)
    {
      catalogVector.addElement(server);
      refreshCatalog();
      refreshCatalogList();
    }
  }

  public void clearData()
  {
    catalogVector.removeAllElements();
    serverVector.removeAllElements();

    if(serverList.getItemCount() > 0) serverList.removeAll();
    if(catalogList.getItemCount() > 0) catalogList.removeAll();
  }

  private void refreshCatalog()
  {
    ServerObject duplicate;

    try
    {
      // count-- re-examines the slot the next element shifted into after a removal;
      // removeCatalogEntry also rescans and rebuilds the list itself.
      for(int count = 0; count < catalogVector.size(); count++)
      {
        duplicate = (ServerObject)(catalogVector.elementAt(count));

        if(indexOfServer(duplicate) >= 0)
        {
          removeCatalogEntry(duplicate);
          count--;
        }
      }
    }
    catch(ArrayIndexOutOfBoundsException e){}
  }

  /**
   * Linear search with ServerObject.equals; a null element ends the search with -1.
   */
  private int indexOfServer(ServerObject server)
  {
    ServerObject temp;

    if(server == null) return -1;

    for(int count = 0; count < serverVector.size(); count++)
    {
      temp = (ServerObject)serverVector.elementAt(count);
      if(temp == null) return -1;
      if(server.equals(temp)) return count;
    }

    return -1;
  }

  private int indexOfCatalogEntry(ServerObject server)
  {
    ServerObject temp;

    if(server == null) return -1;

    for(int count = 0; count < catalogVector.size(); count++)
    {
      temp = (ServerObject)catalogVector.elementAt(count);
      if(temp == null) return -1;
      if(server.equals(temp)) return count;
    }

    return -1;
  }

  private NetworkResult fetchServers()
  {
    NetworkResult result = null;

    if(isDatabaseValid())
    {
      cat=false;
      serverVector.removeAllElements();
      // Lines that notify receives for this request go to serverVector while cat is false.
      result = net.altsrv().get(getHost(), getPort(), getDatabaseName(), this);
      refreshServerList();
      cat=true;
    }
    return result;
  }

  private NetworkResult fetchCatalog()
  {
    NetworkResult result;

    cat=true;
    catalogVector.removeAllElements();
    // With cat true, lines that notify receives for this request go to catalogVector, and the
    // servers already listed are then filtered out.
    result = net.altsrv().getCatalog(getHost(), getPort(), this);
    refreshCatalog();
    refreshCatalogList();
    cat=false;

    return result;
  }

  /**
   * Servers are fetched first so the catalog refresh can filter against them. Without a valid
   * database nothing is fetched and the result is null.
   */
  public NetworkResult getData()
  {
    NetworkResult result = null;

    result = fetchServers();
    // The catalog is fetched only after the server fetch returned OK.
    if(result != null && result.isOK()) result = fetchCatalog();
    return result;
  }

  public String getHelpKey()
  {
    return "P_ALTSRV";
  }

  public String getInfo()
  {
    return "Edit Alternate Server list";
  }

  public String getName()
  {
    return "Alternate Servers";
  }

  public CardPanel getParentCard()
  {
    return adminui_.dbeditor;
  }

  private void onAddClicked()
  {
    ServerObject server;
    int selected;

    // With nothing selected the index is -1; elementAt then throws ArrayIndexOutOfBoundsException,
    // which is caught, so the click does nothing.
    selected = catalogList.getSelectedIndex();

    try
    {
      server = (ServerObject)(catalogVector.elementAt(selected));
      if(server != null)
      {
        addServer(server);
        refreshCatalog();
        refreshCatalogList();
      }
    }
    catch(ArrayIndexOutOfBoundsException e){}
  }

  private void onRemoveClicked()
  {
    ServerObject server;
    int selected;

    selected = serverList.getSelectedIndex();
    try
    {
      // The selection index can address the vector directly because refreshServerList adds items
      // in vector order.
      server = (ServerObject)(serverVector.elementAt(selected));
      if(server != null)
      {
        deleteServer(server);
        // The removed server goes back to the catalog so it can be added again.
        addCatalogEntry(server);
        refreshCatalog();
        refreshCatalogList();
      }
    }
    catch(ArrayIndexOutOfBoundsException e){}
  }

  public void notify(String serverString)
  {
    ServerObject server;

    if(serverString != null)
    {
      // Only lines starting with ALT_SERVER count, and entries whose parsed host is empty are
      // dropped.
      if(serverString.startsWith("ALT_SERVER"))
      {
        server = new ServerObject(serverString);
        if(server.server != null && server.server.length() != 0)
          if(!cat) serverVector.addElement(server);
          else catalogVector.addElement(server);
      }
    }
  }

  private void deleteServer(ServerObject server)
  {
    NetworkResult result;

    result = net.altsrv().delete(getHost(), getPort(), getDatabaseName(),
      server.server, server.searchport);

    if(result.isOK())
    {
      // removeElement compares by identity; the argument came from this vector, so the right
      // element is removed.
      serverVector.removeElement(server);
      refreshServerList();
    }
  }

  private void removeCatalogEntry(ServerObject server)
  {
    catalogVector.removeElement(server);
    refreshCatalog();
    refreshCatalogList();
  }

  private void refreshServerList()
  {
    ServerObject server;

    // Rebuilding in vector order keeps serverList index equal to serverVector index.
    if(serverList.getItemCount() > 0) serverList.removeAll();
    for(int count = 0; count < serverVector.size(); count++)
    {
      server = (ServerObject)(serverVector.elementAt(count));
      serverList.addItem(server.toString());
    }
  }

  private void refreshCatalogList()
  {
    ServerObject server;

    if(catalogList.getItemCount() > 0) catalogList.removeAll();
    for(int count = 0; count < catalogVector.size(); count++)
    {
      server = (ServerObject)(catalogVector.elementAt(count));
      catalogList.addItem(server.toString());
    }
  }
}
