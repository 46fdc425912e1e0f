package itm.nr.nradmin;

import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Card panel that shows the engine's directories and files as a tree under a root node named by
 * the protocol. Network replies arrive through notify(), which inserts nodes into that tree, and
 * the selected nodes are saved back as url settings.
 */
public class ExplorerPanel extends EditableCardPanel
  implements NetworkReceiver, ItemListener
{

  /**
   * The two arrays run in parallel by index. The index selected in recordDefChoice picks the code
   * that saveData applies to the tree.
   */
  private String[] recordTypeCodes, recordTypeNames;

  private String protocol;

  private Vector flatNodes;

  private Scroller dirScroller, fileScroller;

  protected ExplorerDir directory;

  protected ExplorerFile file;

  protected ExplorerObject root;

  /**
   * Starts at 50 and is only ever lowered, in apply, to the smallest token count minus one over
   * all path maps. For example, a map path of 3 tokens brings it down to 2.
   */
  protected int criticLevel=50;

  /**
   * The URL whose listing replies are arriving. FILE replies in notify build node paths from it,
   * so it must be set before each query.
   */
  private String currentUrl=null;

  private ExplorerFilter fileFilter;

  private MessageBox messageBox;

  //buttons
  private java.awt.Button addButton;

  //fields
  private java.awt.TextField nameField;

  //The images to be displayed on the GUI
  protected Image cdirImage, dirImage, locImage, remImage, filImage, topImage;

  //Choice for assigning a Record Definition
  private java.awt.Choice recordDefChoice;

  /**
   * Creates a new instance of ExplorerPanel
   */
  public ExplorerPanel(AdminUI adminui, Vector buttons, String protocol)
  {
    super(adminui,buttons);
    this.protocol=protocol;

    recordTypeCodes=new String[2];
    recordTypeCodes[0]="DOC";
    recordTypeCodes[1]="PARA";

    recordTypeNames=new String[2];
    recordTypeNames[0]="Document";
    recordTypeNames[1]="Paragraph";

    // Reused by saveData and clearSelection, and emptied before each use.
    flatNodes=new Vector();//this is used as a scratchpad.

    loadImages(adminui);

    //fileFilter should show all file types by default
    fileFilter=new ExplorerFilter();
    fileFilter.clear();

    //directory and file windows
    directory=new ExplorerDir(this);
    dirScroller=new Scroller(directory);

    file=new ExplorerFile(this);
    fileScroller=new Scroller(file);

    //name field and add button
    nameField=new java.awt.TextField();
    addButton=new java.awt.Button("Add");

    //add some items to the Record Definition Choice control.
    recordDefChoice=new java.awt.Choice();
    for(int i=0; i<recordTypeNames.length; i++)
    {
      recordDefChoice.addItem(recordTypeNames[i]);
    }
    recordDefChoice.addItemListener(this);

    //Add items to main panel
    java.awt.Panel rdefPanel=new java.awt.Panel();
    rdefPanel.setLayout(new java.awt.GridLayout(1,2));
    rdefPanel.add(new java.awt.Label("Record Definition: ",java.awt.Label.LEFT));
    rdefPanel.add(recordDefChoice);
    add(rdefPanel,CardPanel.getTFCS(1,1));


    //Add main panel
    java.awt.Panel bfpanel=new java.awt.Panel();
    bfpanel.setLayout(new java.awt.GridLayout(1,2));
    bfpanel.add(dirScroller);
    bfpanel.add(fileScroller);
    add(bfpanel,CardPanel.getCS(1,2,1,1,1,1.0,1.0,java.awt.GridBagConstraints.NORTHWEST,java.awt.GridBagConstraints.VERTICAL,0,0,5));

    //add buttons panel
    add(this.buttons,CardPanel.getTFCS(1,3,3));

    // Must run after directory and file exist, because it resets their view and offsets.
    clearData();

    // The message box runs on its own thread. Network calls only toggle its monitor flag.
    messageBox=new MessageBox(this,"Please wait...");
    Thread loop=new Thread(messageBox);
    loop.start();
  }

  /**
   * Resets the choice to the first entry first, because URL replies may switch it to Paragraph.
   * Errors are printed and not passed on.
   */
  public void active()
  {
    try
    {
      recordDefChoice.select(0);
      getData();
      updateDisplay();
      displayFiles();
    }
    catch(Exception e)
    {
      e.printStackTrace(System.out);
    }
    return;
  }

  /**
   * Turns the virtual url path into a real one,
   * then queries the network.
   * @param path The virual url path.
   * @return The result of the network query.
   */
  public NetworkResult addList(String path)
  {
    // An empty path sends no query. A null return makes apply stop.
    if(path==null || path.length()==0)
    {
      return null;
    }
    currentUrl=root.path2URL(path);
    // A path that maps to the bare protocol root is not queried. currentUrl has already been
    // overwritten at this point.
    if(currentUrl.equals(protocol+"//"))
    {
      return null;
    }
    //show the message box window, display the url we are adding, and wait...
    messageBox.monitor=true;
    NetworkResult nr = null;
    nr=net.files().list(getHost(),getPort(),getDatabaseName(),currentUrl,this);
    //turn off the message box window and return the net message
    messageBox.monitor=false;
    return nr;
  }

  /**
   * Gets a list of strings and populates the explorer
   * tree with them.
   * @param mapPanel The map panel containing the list.
   * @return Result of the network query.
   */
  protected NetworkResult apply(MapPanel mapPanel)
  {
    // Rebuilds the tree from scratch for each path map. This returns the first null or failed
    // result, and returns null when the list is empty.
    clearData();
    NetworkResult nr=null;
    MadTokenizer tok=new MadTokenizer();
    SortedList mapList=mapPanel.getList();
    for(int i=0; mapList != null && i<mapList.size(); i++)
    {
      tok.getArgs(mapList.elementAt(i));
      int tcount=tok.getNumberOfTokens();
      String path=tok.getToken(0);
      // Joins every token except the last with spaces. For example, "a b c" gives the path "a b".
      for(int j=1; j<=tcount-2; j++)
      {
        path+=" "+tok.getToken(j);
      }
        criticLevel=Math.min(criticLevel, root.getTokens(path).size()-1);
        nr=addList(path);
      if(nr == null || nr.isOK() == false) return nr;
    }
    repaint();
    getToolkit().sync();
    return nr;
  }

  public void clearData()
  {
    // Replaces the whole tree. Nodes from the old root are dropped.
    root=new ExplorerObject(protocol, this);
    directory.viewed=null;
    directory.setX(0);
    directory.setY(0);
    file.setX(0);
    file.setY(0);
  }

  public void clearDisplay()
  {
  }

  /**
   * Deletes a node, it's branches and leaves from the tree.
   * @param virtualpath The virtual path to the node.
   */
  public void delete(String virtualpath)
  {
    ExplorerObject node=findNode(virtualpath);
    // The root has no parent, so it is never removed.
    if(node != null)
    {
      ExplorerObject par=node.parent;
      if(par != null)
      {
        par.deleteChild(node);
        directory.setX(0);
        directory.setY(0);
        file.setX(0);
        file.setY(0);
        setModified(true);
      }
    }
  }

  protected void displayFiles()
  {

  file.clear();

  // With nothing viewed, the root is shown.
  if (directory.viewed == null)
  {
       directory.viewed = root;
  }

  if (directory.viewed != null)
  {
    // Re-queries the viewed node, so its listing is refreshed before it is shown. Directories are
    // listed before files.
    addList(directory.viewed.getURL());
    directory.viewed.closed=false;
    try
    {
      for(int dircnt=0; dircnt < directory.viewed.dirs.size(); dircnt++)
      {
        ExplorerObject _dir=(ExplorerObject)directory.viewed.dirs.elementAt(dircnt);
        if(fileFilter.accept(_dir))
        {
          file.display(_dir);
        }
      }

      for (int cnt=0; cnt<directory.viewed.files.size(); cnt++)
      {
        ExplorerObject _file=(ExplorerObject)directory.viewed.files.elementAt(cnt);
        if (fileFilter.accept(_file))
        {
          file.display(_file);
        }
      }
    }
    catch(ArrayIndexOutOfBoundsException e)
    {
    }
  }
  file.repaint();
  file.getToolkit().sync();

  }

  protected synchronized void displayFiles(ExplorerObject dir)
  {
    directory.viewed=dir;
    displayFiles();
  }

  public void draw()
  {
    if(directory != null)
    {
      directory.repaint();
      directory.getToolkit().sync();
    }
    if(file != null)
    {
      file.repaint();
      file.getToolkit().sync();
    }
  }

  private synchronized void showAllFiles()
  {
     fileFilter.clear();
     displayFiles();
  }
  private synchronized void filterDocuments() /*Shows Document Files*/
  {
     fileFilter.clear();

     // Each extension is added in lower and upper case only. Mixed-case forms are not listed.
     fileFilter.addFilter(".shtml");
     fileFilter.addFilter(".htm");
     fileFilter.addFilter(".html");
     fileFilter.addFilter(".txt");
     fileFilter.addFilter(".ps");
     fileFilter.addFilter(".doc");
     fileFilter.addFilter(".xml");
     fileFilter.addFilter(".xls");
     fileFilter.addFilter(".xlw");
     fileFilter.addFilter(".ppt");
     fileFilter.addFilter(".SHTML");
     fileFilter.addFilter(".HTM");
     fileFilter.addFilter(".HTML");
     fileFilter.addFilter(".TXT");
     fileFilter.addFilter(".PS");
     fileFilter.addFilter(".DOC");
     fileFilter.addFilter(".XML");
     fileFilter.addFilter(".XLS");
     fileFilter.addFilter(".XLW");
     fileFilter.addFilter(".PPT");



     displayFiles();
  }

  private synchronized void filterWordDocs()
  {
     fileFilter.clear();
     fileFilter.addFilter(".doc");
     fileFilter.addFilter(".DOC");
     displayFiles();
  }

  private synchronized void filterHtml()
  {
     fileFilter.clear();
     fileFilter.addFilter(".shtml");
     fileFilter.addFilter(".htm");
     fileFilter.addFilter(".html");
     fileFilter.addFilter(".SHTML");
     fileFilter.addFilter(".HTM");
     fileFilter.addFilter(".HTML");
     displayFiles();
  }

  private synchronized void filterPostscript()
  {
    fileFilter.clear();
    fileFilter.addFilter(".ps");
    fileFilter.addFilter(".PS");
    displayFiles();
  }

  private synchronized void filterText()
  {
    fileFilter.clear();
    fileFilter.addFilter(".txt");
    fileFilter.addFilter(".TXT");
    displayFiles();
  }

  private synchronized void filterXml()
  {
    fileFilter.clear();
    fileFilter.addFilter(".xml");
    fileFilter.addFilter(".XML");
    displayFiles();
  }

  /**
   * Searches the explorer tree for a node matching a virtual path.
   * @param virtualpath The virtual path to the node.
   * @return The ExplorerObject for the node found.
   */
  protected ExplorerObject findNode(String virtualpath)
  {
    // Returns the exact node when every token matches. If a child is missing, it returns the
    // deepest existing ancestor. If the first token differs from the root's name, it returns null.
    // A path made of the root token alone also yields null.
    Vector args=root.getTokens(virtualpath);
    ExplorerObject node=root;
    if(node.name.equals((String)args.elementAt(0)) == false)
    {
      return null;
    }
    else
    {
      //start with node after root
      for(int i=1; i<args.size(); i++)
      {
        ExplorerObject next=node.getChild((String)args.elementAt(i));
        if(next != null && i == args.size()-1) return next;
        else if(next == null)
        {
          //if the child node wasn't found, then the caller
          //probably wants the node one above the endpoint.
          return node;
        }
        node=next;
      }
    }
    return null;
  }

  public NetworkResult getData()
  {
    MapPanel pathMaps=(MapPanel)adminui_.dbeditor.getPanel("Path Maps");
    NetworkResult nr=null;
    if(pathMaps != null)
    {
      // The map panel's scope is set for its request, then this panel's scope is restored before
      // apply queries the network. Each later step runs only if the previous one succeeded.
      pathMaps.setScope();
      nr=pathMaps.getData();
      setScope();
      if(nr != null && nr.isOK())
      {
        nr=apply(pathMaps);
        if(nr != null && nr.isOK())
        {
          nr=fetchUrlData();
        }
      }
    }
    setScope();
    // Loading marks the panel modified through clearSelection. A fresh load must not count as an
    // edit.
    setModified(false);
    return nr;
  }

  public String getHelpKey()
  {
    return "P_FILESEL";
  }

  private void loadImages(AdminUI adminui)
  {
    String path="image/";
    cdirImage=getImage(path+"cdir.gif");
    dirImage=getImage(path+"dir.gif");
    locImage=getImage(path+"loc.gif");
    remImage=getImage(path+"rem.gif");
    filImage=getImage(path+"fil.gif");
    topImage=getImage(path+"top.gif");
  }

  public String getInfo()
  {
    return "Click on right mouse button or press down CTRL button and mouse button to select.";
  }

  public String getName()
  {
    return "Select Files";
  }

  public CardPanel getParentCard()
  {
    return adminui_.dbeditor;
  }

  public String getProtocol()
  {
    return protocol;
  }

  /**
   * Reads the indexer setting 'urls' and returns all the urls in it.
   * @return A list of all the urls.
   */
  private NetworkResult fetchUrlData()
  {
    // Unselects every node first, so only URLs in the stored setting end up selected. currentUrl
    // is cleared because URL replies set it themselves.
    clearSelection();
    currentUrl=null;
    messageBox.monitor=true;
    NetworkResult nr = null;
    nr=net.url().get(getHost(),getPort(),getDatabaseName(),this);
    messageBox.monitor=false;
    return nr;
  }

  /**
   * Inserts a node into the tree by matching the virtual path.
   * Missing intermediate directories are inserted as well.
   * @param type The node type code.
   * @param virtualpath The virtual path of the node.
   * @return true if the node was inserted.
   */
  protected boolean insertNode(int type, String virtualpath)
  {
    // Recursive calls below re-enter this same lock.
    synchronized(root)
    {
      ExplorerObject par=findNode(virtualpath);
      if(par == null)
      {
        return false;
      }
      else
      {
        String par_path=par.getURL();

         // findNode returned the node itself, so it already exists.
         if(virtualpath.equals(par_path))
        {
          //This node has already been loaded
          return false;
        }
        Vector par_tokens=root.getTokens(par_path);
        Vector tokens=root.getTokens(virtualpath);



        try
        {
          int i;
          int endpoint=tokens.size()-1;
          String tmp_path=par_path;
          // Creates each missing level between the found ancestor and the last token as a DIR
          // node, one recursive call per level. For example, with an ancestor of 2 tokens and a
          // path of 5, indexes 2 and 3 are created here and index 4 is added below.
          for(i=par_tokens.size(); i<endpoint; i++)
          {
            String segment=(String)tokens.elementAt(i);
            tmp_path=tmp_path+"/"+segment;
            ExplorerObject node=par.getChild(segment);
            if(node == null)
            {
              //intermediate directory node
              if(insertNode(ExplorerObject.DIR, tmp_path) == true)
              {
                 node=par.getChild(segment);
              }
              else
              {
                return false;
              }
            }
            par=node;
          }

          String name=(String)tokens.elementAt(endpoint);
          // Only DIR nodes are retyped. Directly under the root, a name equal to the host gives
          // LOC and any other name gives REM; an empty host counts as "localhost". One level
          // deeper, a name starting with '~' gives USR.
          if(type == ExplorerObject.DIR)
          {
            if(endpoint==1)
            {
               String ip = getHost();

               if(ip == null || ip.length() == 0)
               {
                  ip = new String("localhost");
               }

               //first level: the current host or another location
               if(name.equals(ip))
               {
                  type=ExplorerObject.LOC;
               }
               else
               {
                  type=ExplorerObject.REM;
               }
            }





            else if(endpoint==2 && name.charAt(0)=='~')
            {
              type=ExplorerObject.USR;
            }
          }
          par.addChild(new ExplorerObject(type, name, par));
          return true;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
          return false;
        }

      }
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    setModified(true);
  }

  /**
   * Processes net function calls
   * @param not_message The function command.
   */
  public void notify(String not_message)
  {
    // "FILE <T|F> <encoded name>" adds a child under currentUrl. "URL <T|F> <encoded url> <dtype>
    // <rdef> <T|F>" adds the node, applies its settings and selects it. A 'T' flag makes the node
    // type DIR, otherwise FIL.
    if(not_message != null)
    {
      MadTokenizer tok=new MadTokenizer();
      tok.getArgs(not_message);
      String function_name=tok.getToken(0);
      if(function_name != null)
      {
        if(function_name.equals("FILE"))
        {
          int type=ExplorerObject.FIL;
          if(tok.getToken(1).charAt(0) == 'T')
          {
            type=ExplorerObject.DIR;
          }
          String name=ByteCruncher.URLDecode(tok.getToken(2));
          insertNode(type, currentUrl+"/"+name);
        }
        else if(function_name.equals("URL"))
        {
          int type=ExplorerObject.FIL;
          if(tok.getToken(1).charAt(0) == 'T')
          {
            type=ExplorerObject.DIR;
          }
          currentUrl=ByteCruncher.URLDecode(tok.getToken(2));
          String dtype=tok.getToken(3);
          String rdef=tok.getToken(4);
          String pres_case=tok.getToken(5);

          boolean pcase=false;
          if(pres_case.charAt(0) == 'T')
          {
            pcase=true;
          }
          insertNode(type, currentUrl);
          ExplorerObject node=findNode(currentUrl);
          node.setDocumentType(dtype);
          node.setRecordDefinition(rdef);
          node.setPreserveCase(pcase);
          node.selected(true);
          // Stored record definitions are single letters. Any "P" switches a still-default choice
          // to Paragraph.
          if(node.rdef.equals("P") && recordDefChoice.getSelectedIndex()==0)
          {
            recordDefChoice.select(1);
          }
        }
      }
    }
  }

  /**
   * Sends the explorer's tree to the engine
   * to store as an indexer setting.
   * @return The result of the sending operation.
   */
  public NetworkResult saveData()
  {
    String databasename=null;
    NetworkResult nr=null;
    if(root != null)
    {
      int index=recordDefChoice.getSelectedIndex();
      // With nothing selected, the choice reports -1, which is treated as Document.
      if(index<0) index=0;
      root.applyRDef(recordTypeCodes[index]);
      databasename=adminui_.getDatabaseName();
      repaint();
      getToolkit().sync();
      nr=net.url().open(getHost(), getPort(), databasename);
      if(nr.isOK() == true)
      {
        //store data
        flatNodes.removeAllElements();
        root.save(flatNodes);
        //show the message box window, display the url we are adding, and wait...
        messageBox.monitor=true;
        for(int i=0; i<flatNodes.size(); i++)
        {
          ExplorerObject node=(ExplorerObject)flatNodes.elementAt(i);
          String zip="F";
          // Every type above FIL is sent as "T", which notify reads back as DIR.
          if(node.type > ExplorerObject.FIL)
          {
            zip="T";
          }
          String url=node.getURL();
          String dtype=node.dtype;
          String rdef=node.rdef;
          String pres_case="F";
          if(node.pcase == true)
          {
            pres_case="T";
          }
          // Only the first letter of the code is sent. For example, "PARA" is sent as "P".
          nr=net.url().set(getHost(), getPort(), zip, url, dtype, String.valueOf(rdef.charAt(0)), pres_case, null);
          if(nr.isOK() == false)
          {
            //turn off the message box window and return the net message
            messageBox.monitor=false;
            return nr;
          }
        }
        //turn off the message box window and return the net message
        messageBox.monitor=false;
        nr=net.url().close(getHost(), getPort());
      }
    }
    return nr;
  }

  private void clearSelection()
  {
    if(root != null)
    {
      flatNodes.removeAllElements();
      root.save(flatNodes);
      for(int i=0; i<flatNodes.size(); i++)
      {
        ExplorerObject node=(ExplorerObject)flatNodes.elementAt(i);
        node.selected(false);
      }
      flatNodes.removeAllElements();
      repaint();
      getToolkit().sync();
      setModified(true);
    }
  }

  public void updateDisplay()
  {
  }

}
