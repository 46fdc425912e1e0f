/*
 * Builds an AWT card for managing indexes on a server, with a filter choice, a list of indexes,
 * name and comment fields, a clone row and buttons for create, edit, delete, set default and
 * enable. Index objects are kept in stored_, which notify fills during a reload, while displayed_
 * shows only those whose state matches the filter. The two are linked by the name, read as the
 * first token of each list entry. Each user action checks the selected object's state, sends a
 * request through net.db() to getHost()/getPort() and, on success, calls refresh(), which reloads,
 * redraws and reselects. reEnable() then relabels and enables the buttons for the selected
 * object's state.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

/**
 * Serves as the card itself, as the receiver of server updates through notify, and as the listener
 * for the shared confirmation dialog.
 */
public class ConfigPanel extends CardPanel implements NetworkReceiver, ActionListener
{
  /// panel
  protected Panel buttonPanel_ = new Panel ();

  /// index list
  protected List displayed_; // info displayed in the list
  /**
   * Holds ConfigObject entries in the order notify added them, while displayed_ holds only the
   * filtered toString text, so a list position is not a stored_ position and lookups go through
   * the name.
   */
  protected Vector stored_; // info stored in the list

  /// view filter
  protected Label l_filter;
  protected Choice c_filter; 

  /// buttons
  private Button defaultButton;
  private Button createButton;
  private Button deleteButton;
  private Button editButton;
  private Button cloneButton;
  private Button enableButton;

  /// text fields
  private TextField nameField;
  private TextField cloneNameField;
  private TextField commentField;

  private BoundPanel boundPanel;

  /**
   * The default and enable buttons change label in reEnable, and their listeners choose the action
   * by comparing the current label with these constants, so the text serves as both display and
   * command.
   */
  private static final String clearDefaultLabel = "Clear Default !";
  private static final String setDefaultLabel = "Set Default !";
  private static final String showProgressLabel = "Show Progress";

  private static final String enableLabel = "Enable  !";
  private static final String disableLabel = "Disable !";

  /**
   * As the first item added to c_filter, this is the filter selected at start, so every listed
   * state is shown until the user picks another.
   */
  public static final String ALL = "All Index";


  /** constructor */
  public ConfigPanel(AdminUI adminui, Vector relay)
  {
    super(adminui, relay);

    // One GridBagConstraints is reused for every component; each add method sets the same nine
    // fields before setConstraints, which keeps its own copy, so values from the previous
    // component do not carry over.
    GridBagLayout gbl = new GridBagLayout ();
    GridBagConstraints c = new GridBagConstraints ();
    buttonPanel_.setLayout (gbl);

	  // stored_ must exist before reEnable or any list event, since getSelectedObject reaches
	  // findByName, which walks it.
	  stored_ = new Vector();

    // Grid rows are 1 filter, 2 list, 3 name, 4 comment, 5 clone, 6 create/edit/delete and 7
    // default/enable; each add method places its component by gridx/gridy.
    addFilterLabel(gbl,c); 
    addFilterChoice(gbl,c);  
    addIndexList(gbl, c);
    addNameLabel(gbl,c);
    addNameField(gbl,c);
    addCommentLabel(gbl,c);
    addCommentField(gbl,c);
    addCloneLabel(gbl,c);
    addCloneNameField(gbl,c);
    addCloneButton(gbl,c);
    addCreateEditDeleteRow(gbl,c);
    addDefaultAndEnableRow(gbl,c);

    boundPanel =  new BoundPanel(getName(),buttonPanel_, true);	
    setLayout (new BorderLayout ());
    add ("Center", boundPanel);

    // Runs last because it dereferences the four action buttons; with the list still empty nothing
    // is selected, so all four start disabled.
    reEnable();

  }

  /**
   Here we handle actions on the DIALOG.
   */
  public void actionPerformed(ActionEvent e)
  {
    // A "Yes" on the alert confirms deletion of the current index.
    if (e.getSource() == adminui_.dialog_ &&
      e.getActionCommand().equals("Yes"))
    {
      // The index to delete is read from adminui_, which select() sets from the list selection,
      // not from the list directly.
      ConfigObject dat = adminui_.getDatabase();
      if (dat!=null&& dat.getName()!=null)
      {
        NetworkResult nr = net.db().delete(getHost(), getPort(), dat.getName());
        if(nr.isOK())
          refresh();
        else 
          alert(nr.getReason());
      }
    }

    // Reached for any action event, so the buttons are reset even when the dialog answer was not
    // Yes.
    reEnable();
  }
  
  
  /**
   Activate a Index.
   */
  public void activate(ConfigObject ds)
	{
		if (isUsable(ds)){
      // Only Completed or Enabled indexes can become the default; for a Default Index the button
      // reads Clear Default and goes to deactivate instead.
      if (ds.getState().equals("Completed") || ds.getState().equals("Enabled"))
      {
          NetworkResult nr = net.db().activate(getHost(), getPort(), ds.getName());
          if(nr.isOK())
            refresh();
          else 
            alert(nr.getReason());
      }
      else 
        help("The Index must be at least complete to be activated!");
    }
    else
      help("Activate what?");
	}

  /**
   * Entering the card clears adminui_'s database first, so refresh finds no match in the list and
   * select(-1) falls back to the first entry; with entries a and b, a becomes selected and is set
   * in adminui_.
   */
  public void active()
  {
    // Do not use super.active();
    setScope();
    state_.change(CURRENT_CHANGED, this);
    adminui_.setDatabase(null);
    refresh();
  }
 

  /**
   Create an Index using supplied name.
   */
  private void createIndex(String name)
  {
    // Checks run in order: empty, allowed characters, already in stored_. Only then is the create
    // request sent, and the duplicate check only sees names loaded by the last refresh.
    if (name==null || name.length()==0)
      help("You must enter the new Index name.");
    else 
      if (!isValidName(name))
        alert("Please use alphabets, numbers or '_' in Index names.");
      else if (findByName(name)!=null)
          help(name+" already exists!");
        else
        {

        ConfigObject database = new ConfigObject(name);

        NetworkResult nr = net.db().create(getHost(), getPort(), name);
        if(nr.isOK())
          refresh();
        else 
          alert(nr.getReason());
      }
  }

  /*
   * This wipes clean the stored objects and the display of information
   * in the list.
   */
  public void clear()
  {
    // Empties both the model and the view; the comment field and the adminui_ selection are left
    // as they are.
    stored_.removeAllElements();
    if (displayed_.getItemCount()>0)
      displayed_.removeAll();

    this.nameField.setText("");
  }

  private void addDefaultButton(GridBagLayout gbl, GridBagConstraints c, Panel buttonpanel)
  {
      defaultButton = new Button(setDefaultLabel);
      defaultButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
              // The label set by reEnable decides the action: Set Default activates, Show Progress
              // opens the progress view for the selected index, Clear Default deactivates, and any
              // other label just reloads.
              String buttonLabel = defaultButton.getLabel();
              if (buttonLabel != null) {
                  // take action according to the button label
                  if (buttonLabel.equals(setDefaultLabel))
                      activate(getSelectedObject());
                  else if (buttonLabel.equals(showProgressLabel)) {
                      adminui_.setDatabase(getSelectedObject());
                      adminui_.showInversionProgress();
                  }
                  else if (buttonLabel.equals(clearDefaultLabel))
                      deactivate(getSelectedObject());
                  else
                      refresh();

                  reEnable();
              }
          }
      });
      buttonpanel.add(defaultButton);
  }

  private void addCreateButton(GridBagLayout gbl, GridBagConstraints c, Panel buttonpanel)
  {
      createButton = new Button("Create");
      // Starts disabled; the nameField listener enables it once the trimmed text is non-empty and
      // not an existing name.
      createButton.setEnabled(false);
      createButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
              // The text goes to createIndex untrimmed, so surrounding spaces count as characters
              // for isValidName.
              createIndex(nameField.getText());
              reEnable();
          }
      });
      buttonpanel.add(createButton);
  }

  private void addCloneButton(GridBagLayout gbl, GridBagConstraints c)
  {
    cloneButton = new Button("Clone");
    cloneButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // The source is the index held by adminui_, which select() sets from the list; the clone
        // name comes from cloneNameField.
        if (!adminui_.isValidDatabase())
          help("You must enter the new Index name.");
        else
        {
          String sourceName = adminui_.getDatabaseName(); 
          String cloneName = cloneNameField.getText().trim(); 

          // With no source name nothing happens and the field keeps its text.
          if (sourceName==null || sourceName.length()==0)
            ;
          else if (!isValidName(cloneName))
            alert("Please use letters, numbers or '_' in Index names.");
          else 
          {
            NetworkResult nr = net.db().clone(getHost(), getPort(), sourceName, cloneName);
            if(!nr.isOK())
            {
              alert(nr.getReason());
            }
            else 
            {
              refresh();
            }

            // The clone field is cleared whether or not the request succeeded.
            cloneNameField.setText("");
            reEnable();
          }
        }
      }
    });
    // Starts disabled; the cloneNameField listener decides when it becomes usable.
    cloneButton.setEnabled(false);
    // Column 3 of row 5, right of the clone name field; fill NONE keeps the button at its natural
    // size.
    c.gridx = 3;
    c.gridy = 5;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHEAST;
    c.insets = new Insets(0,0,5,0);
    gbl.setConstraints( cloneButton, c);
    buttonPanel_.add(cloneButton);
  }

  /** Add the label for the Clone button and next to it
  a text field for its name. */
  private void addCloneLabel(GridBagLayout gbl, GridBagConstraints c)
  {
    Label label = new Label("Name clone as ", Label.LEFT);
    c.gridx = 1;
    c.gridy = 5;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Weights of .2 for labels and .8 for fields split extra width about one to four between
    // columns 1 and 2 on rows 1 and 3 to 5.
    c.weightx = .2;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,5,0);
    gbl.setConstraints( label, c);
    buttonPanel_.add(label);
  }
  /** Add the text field to the right of the Clone Name label */
  private void addCloneNameField(GridBagLayout gbl, GridBagConstraints c)
  {
    cloneNameField = new TextField();
    cloneNameField.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent e) {
        // Clone needs both a selected source and a trimmed, non-empty name not already in stored_;
        // with 'idx' stored, typing ' idx ' keeps the button disabled.
        if (getSelectedObject()==null)
          cloneButton.setEnabled(false);
        else 
        { 
          String name = cloneNameField.getText().trim();
          if (name.length()>0)
            cloneButton.setEnabled(!nameExists(name));
          else
            cloneButton.setEnabled(false);
        }
      }
    });

    c.gridx = 2;
    c.gridy = 5;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .8;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,5,2);
    gbl.setConstraints( cloneNameField, c);
    buttonPanel_.add(cloneNameField);
  }

  /**
  We must manage this portion of the panel so it does not
  expand the panel too wide.
  */
  private void addCreateEditDeleteRow(GridBagLayout gbl, GridBagConstraints c)
  {
    Panel createEditDeletePanel = new Panel();
    // A nested one-row GridLayout gives Create, Edit and Delete equal widths inside a single grid
    // cell; gbl and c are passed on, but the three buttons are added to this panel rather than
    // placed by gbl.
    createEditDeletePanel.setLayout(new GridLayout(1,3));
    addCreateButton(gbl,c, createEditDeletePanel);
    addEditButton(gbl, c, createEditDeletePanel);
    addDeleteButton(gbl, c, createEditDeletePanel);
    c.gridx = 1;
    c.gridy = 6;
    // gridwidth 0 is GridBagConstraints.REMAINDER, so the panel spans from column 1 to the end of
    // row 6.
    c.gridwidth = 0;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHEAST;
    c.insets = new Insets(0,0,0,0);
    gbl.setConstraints(createEditDeletePanel, c);
    buttonPanel_.add(createEditDeletePanel);
  }

  private void addDeleteButton(GridBagLayout gbl, GridBagConstraints c, Panel buttonPanel)
  {
    deleteButton = new Button("Delete");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // Only opens the confirmation; the delete itself happens in actionPerformed when the
        // dialog answers Yes.
        confirmDelete(getSelectedObject());
      }
    });
    buttonPanel.add(deleteButton);
  }

  private void addIndexList(GridBagLayout gbl, GridBagConstraints c)
  {
    displayed_ = new List();
    displayed_.setFont(new Font("Courier", Font.PLAIN, 12));

    displayed_.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Every selection change goes through select(), which loads the comment and resets the
        // buttons.
        select(displayed_.getSelectedIndex());
      }
    });

    c.gridx = 1;
    c.gridy = 2;
    // REMAINDER width and weighty .5 give the list the full row width and the spare height, since
    // it is the only component with a vertical weight.
    c.gridwidth = 0;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 0.5;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0, 5, 0, 5);
    gbl.setConstraints(displayed_, c);
    buttonPanel_.add(displayed_);
  }
  
  private void addEditButton(GridBagLayout gbl, GridBagConstraints c, Panel buttonPanel)
  {
    editButton = new Button("Edit");
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // Switches to the dbeditor card through go(CardPanel), which requires a usable selection.
        go();
      }
    });

    buttonPanel.add(editButton);
  }

  private void addEnableButton(GridBagLayout gbl, GridBagConstraints c, Panel buttonpanel )
  {
      enableButton = new Button(enableLabel);
      enableButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
              // Label-driven like the default button: Enable calls dbEnable, Disable calls
              // dbDisable, and anything else reloads.
              String buttonLabel = enableButton.getLabel();
              if (buttonLabel != null) {
                  if (buttonLabel.equals(enableLabel))
                      dbEnable(getSelectedObject());
                  else if (buttonLabel.equals(disableLabel))
                      dbDisable(getSelectedObject());
                  else
                      refresh();

                  reEnable();
              }
          }
      });

      buttonpanel.add(enableButton);
  }

  private void addFilterChoice(GridBagLayout gbl, GridBagConstraints c)
  {
    c_filter = new Choice();
    // Item texts other than ALL must equal state strings exactly, because updateDisplay compares
    // the chosen text with ds.getState().
    c_filter.addItem(ALL);
    c_filter.addItem("Still being Edited");
    c_filter.addItem("Indexing in Progress");
    c_filter.addItem("Completed");
    c_filter.addItem("Enabled");
    c_filter.addItem("Default Index");

    c_filter.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        // A filter change reloads from the server instead of re-filtering stored_, so it also
        // picks up changes made on the server.
        refresh();
      }
    });

    c.gridx = 2;
    c.gridy = 1;
    c.gridwidth = 0;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .8;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0, 5, 0, 5);
    gbl.setConstraints(c_filter, c);
    buttonPanel_.add(c_filter);
  }

  private void addFilterLabel(GridBagLayout gbl, GridBagConstraints c)
  {
    l_filter = new Label("View Filter:", Label.LEFT);
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .2;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0, 5, 0, 0);
    gbl.setConstraints(l_filter, c);
    buttonPanel_.add(l_filter);
  }

  private void addCommentLabel(GridBagLayout gbl, GridBagConstraints c)
  {
    Label label = new Label("Comment:", Label.LEFT);
    c.gridx = 1;
    c.gridy = 4;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .2;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,5,5);
    gbl.setConstraints( label, c);
    buttonPanel_.add(label);
  }

  private void addCommentField(GridBagLayout gbl, GridBagConstraints c)
  {
    commentField = new TextField();
    // Read-only; select() fills it from the server's comment for the selected index.
    commentField.setEditable(false);

    c.gridx = 2;
    c.gridy = 4;
    c.gridwidth = 0;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .8;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,2,5);
    gbl.setConstraints( commentField, c);
    buttonPanel_.add(commentField);
  }

  private void addNameLabel(GridBagLayout gbl, GridBagConstraints c)
  {
    Label label = new Label("Name:", Label.LEFT);
    c.gridx = 1;
    c.gridy = 3;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .2;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,0,0);
    gbl.setConstraints( label, c);
    buttonPanel_.add(label);
  }

  private void addNameField(GridBagLayout gbl, GridBagConstraints c)
  {
    nameField = new TextField();
    nameField.setEditable(true);
    nameField.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent e) {
        // Trims before the existence check, so ' idx' counts as the existing 'idx'; an empty or
        // blank field disables Create.
        String name = nameField.getText().trim();
        if (name.length()>0)
          createButton.setEnabled(!nameExists(name));
        else
          createButton.setEnabled(false);
      }
    });

    c.gridx = 2;
    c.gridy = 3;
    c.gridwidth = 0;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .8;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0,0,0,5);
    gbl.setConstraints( nameField, c);
    buttonPanel_.add(nameField);
  }

  /**
  We must manage this portion of the panel so it does not
  expand the panel too wide.
  */
  private void addDefaultAndEnableRow(GridBagLayout gbl, GridBagConstraints c)
  {
    Panel defaultEnablePanel = new Panel();
    // Uses the same nesting as row 6, with two equal cells for the default and enable buttons;
    // side insets of 10 keep this row in from the panel edges.
    defaultEnablePanel.setLayout(new GridLayout(1,2));
    addDefaultButton(gbl,c, defaultEnablePanel);
    addEnableButton(gbl, c, defaultEnablePanel);
    c.gridx = 1;
    c.gridy = 7;
    c.gridwidth = 0;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(5,10,0,10);
    gbl.setConstraints(defaultEnablePanel, c);
    buttonPanel_.add(defaultEnablePanel);
  }


  /**
   Disable a Index.
   */
  public void dbDisable(ConfigObject ds)
	{
		if (isUsable(ds)){
      // Disabling is allowed from Default Index or Enabled, the states in which reEnable labels
      // the button Disable.
      if (ds.getState().equals("Default Index") || ds.getState().equals("Enabled"))
      {
        NetworkResult nr = net.db().dbDisable(getHost(), getPort(), ds.getName());
        if(nr.isOK())
          refresh();
        else 
          alert(nr.getReason());
      }
      else 
        help("The Index must be at least enable to be disabled!");
		}
		else
			help("Disable what?");
	}

  /**
   Enable a Index.
   */
	public void dbEnable(ConfigObject ds)
	{
		if (isUsable(ds)){
      // Only a Completed index can be enabled; any other state gets a help message instead of a
      // request.
      if (ds.getState().equals("Completed"))
      {
          NetworkResult nr = net.db().dbEnable(getHost(), getPort(), ds.getName());
          if(nr.isOK())
            refresh();
          else 
            alert(nr.getReason());
      }
      else 
        help("The Index must be complete to be enabled!");
		}
		else
			help("Enable what?");
	}

	/*
	* action to DeActivate Index
	*/
  public void deactivate( ConfigObject ds)
	{
		if (isUsable(ds))
    {
      if (ds.getState().equals("Default Index"))
    	{
				// The request carries only host and port, no index name, so the selected object is
				// used only for the state check.
				NetworkResult nr = net.db().deactivate(getHost(), getPort());
				if(nr.isOK())
					refresh();
				else 
					alert(nr.getReason());
			}
			else
				help("The Index must be active to be deactivated!");
		}
		else
			help( "DeActivate what?");
		}

  private void confirmDelete(ConfigObject ds)
  {
    if (isUsable(ds))
    {
      // Indexes that are being indexed, default or enabled are refused; any other state, including
      // Still being Edited and Completed, goes on to the confirmation dialog.
      if (ds.getState().equals("Indexing in Progress"))
        alert("Can't delete while being indexed!");
      else if (ds.getState().equals("Default Index"))
        alert("Can't delete the active Index!");
      else if (ds.getState().equals("Enabled"))
        alert("Can't delete an available Index!");
      else
        dialog("Are you sure you wish to delete this?");
    }
    else
      help("Delete what?");
  }

  /**
   The information is kept in a vector and we need to
  find a given object within the vector by its position, which is supplied. 
  */
  protected ConfigObject find(int pos)
	{
		try
		{
			// elementAt throws ArrayIndexOutOfBoundsException for a negative or too-large
			// position, which is turned into null; find(3) on a three-element vector returns null.
			ConfigObject ds = (ConfigObject) stored_.elementAt(pos);
			return ds;
		}
		catch(ArrayIndexOutOfBoundsException ioe)
		{
			return null;
		}
	}

  /**
   Brute-force approach
  */
  private ConfigObject findByName(String name)
  {
    ConfigObject ds;
    
		// Linear scan in insertion order; with duplicate names the first stored object wins, and
		// null entries or null names are skipped.
		for (int i = 0; i < stored_.size(); i++)
		{
			try
			{
				ds =  find(i);
				if (ds!=null && ds.getName() != null && ds.getName().equals(name))
					return ds; 
			}
			catch (ArrayIndexOutOfBoundsException aobe){ 
				// If this ever happens, we ignore.
			}
    }
		return null;
  }

	/**
		Returns the index in the display of the entry
		for the given object, or -1 if there is none.
		
		This chops each displayed entry to extract the name
		and then compares that, since the display is not
		necessarily in the same order as the stored objects.
		*/
	protected int findIndexFromDisplay(ConfigObject ds)
	{
		if (ds==null || ds.getName()==null)
			return -1;
		else
		{
			for (int i = 0; i < displayed_.getItemCount(); i++)
			{
				String entry = displayed_.getItem(i);
				if (entry != null){
					// A fresh tokenizer reads each entry, and token 0 of the entry text is taken
					// as the name, so it must equal ds.getName() for the match to succeed.
					MadTokenizer tok = new MadTokenizer(); 
					tok.getArgs(entry);
					String name = tok.getToken(0);
					if (name!=null && name.equals(ds.getName()))
						return i;
				}
			}
		}
		return -1;
	}

  private void reloadFromServer()
  {
    // Clears first, then asks the server with this panel as receiver; stored_ grows only through
    // notify, so the list holds only what notify receives after the clear.
    clear();
    NetworkResult nr = net.db().get(getHost(), getPort(), this);
    if(!nr.isOK())
      alert(nr.getReason());
  }

  public String getHelpKey(){ return "P_DBMAN"; }

  public String getInfo()
  {
      return "Add, Edit, Delete, or Use a Index from the pool.";
  }

  public String getName(){ return "Index Manager"; }


  private ConfigObject getSelectedObject()
  {
		String entry = null;
    ConfigObject dat = null;
		
		if (displayed_.getItemCount()>0)
			entry = displayed_.getSelectedItem();

		if (entry != null)
		{
			MadTokenizer tok = new MadTokenizer(); 
			tok.getArgs(entry);
			String name = tok.getToken(0);
			if (name != null)
        dat = findByName(name);
		}

		return dat;
	}

	/**
   By position identifier, update that object's status.
  */
	private void updateStatus(int pos)
	{
		// find returns null for a bad position, and getStatus returns early on null.
		ConfigObject ds = find(pos);
		getStatus(ds);
	}

	/**
   Update the object's status from the server.
  */
  protected void getStatus(ConfigObject ds) {
      if (ds==null||ds.getName()==null)
          return;

      // The result is cast to String and stored as the object's state; on failure the old state
      // stays and an alert is shown.
      NetworkResult nr = net.db().getState(getHost(), getPort(), ds.getName());
      if (nr.isOK())
          ds.setState((String) nr.getResult());
      else
          alert(nr.getReason());
  }

  public void go ()
  {
    go(adminui_.dbeditor);
  }

  /**
  * custom convenience method for the dbeditor card
  */
  public void go (CardPanel database)
	{
		if (database!=null)
    {
      // Only the dbeditor card needs a selection, and it is placed in adminui_ before the card is
      // shown.
      if( database.equals( adminui_.dbeditor ) ) 
			{
        ConfigObject ds = getSelectedObject();
        if (isUsable(ds))
        {
          adminui_.setDatabase(ds);
          showCard(database);
        }
        else
          help("You must select a Index to view or edit.");
      }
      else 
        showCard(database);
		}
	}

  /*
  * If applied to a valid object, 
  * i.e., one that is non-null, has a name and status.
  */
  private boolean isUsable(ConfigObject ds)
	{
    // All three must be non-null because callers compare getState() with string constants right
    // after this check.
    return ds != null &&
      ds.getName()!=null &&
      ds.getState()!=null;
	}

  private static boolean isValidName(String name)
  {
    // The name must not be empty
    if (name==null || name.length()==0)
      return false;
    
    for (int i=0; i<name.length(); i++)
    {
      char ch = name.charAt(i);
      // The case checks accept any cased Unicode letter, not only ASCII; 'Index_2' passes,
      // 'my-idx' fails at '-', and a letter without case fails because it is neither lower nor
      // upper case.
      if (!Character.isDigit(ch) && !Character.isLowerCase(ch) &&
        !Character.isUpperCase(ch) && ch !='_')
        return false;
    }

    return true;
  }

  /**
  Searches self's index list for the name.
  */
  private boolean nameExists(String name)
  {
    ConfigObject ds = findByName(name); 
    return ds!=null;
  }
	/**
	* receives notification of updates
	* dbs with  DATABASE
	*/
	public void notify(String update){

    // Only updates whose first token is DATABASE and whose second is a non-empty name add an
    // object, and all others are ignored; duplicates are not checked, so a name sent twice is
    // stored twice.
    if (update != null)
    {
      MadTokenizer tok = new MadTokenizer();
      tok.getArgs(update);
      String type = tok.getToken(0);
      String name = tok.getToken(1);
      if (type!=null && type.equals("DATABASE") && name!=null && name.length()!=0)
      {
        ConfigObject ds = new ConfigObject(name);
        stored_.addElement(ds);
      }
    }
  }
	
	/*
	* for managing when buttons are enabled/disabled
	*/
	public void reEnable(){
		
		// Indexing in Progress enables only Show Progress; Completed gives Set Default, Enable,
		// Delete and Edit; Default Index gives Clear Default and Disable, without Delete; Enabled
		// gives Set Default and Disable, without Delete; any other state disables default and
		// enable, and no selection disables all four.
		ConfigObject ds = getSelectedObject();
		if (ds!=null && ds.getState()!=null){

			if (ds.getState().equals("Indexing in Progress"))
      {
          defaultButton.setLabel(showProgressLabel);
          defaultButton.setEnabled(true);
          enableButton.setEnabled(false);
          deleteButton.setEnabled(false);
          editButton.setEnabled(false);
			}
			else if (ds.getState().equals("Completed")){
        defaultButton.setLabel(setDefaultLabel); 
				defaultButton.setEnabled(true);
        enableButton.setLabel(enableLabel);
				enableButton.setEnabled(true);
				deleteButton.setEnabled(true);
        editButton.setEnabled(true);
			}
			else if (ds.getState().equals("Default Index")){
        defaultButton.setLabel(clearDefaultLabel);
				defaultButton.setEnabled(true);
        enableButton.setLabel(disableLabel);
        enableButton.setEnabled(true);
				deleteButton.setEnabled(false);
        editButton.setEnabled(true);
			}
      else if (ds.getState().equals("Enabled")){
        defaultButton.setLabel(setDefaultLabel);
				defaultButton.setEnabled(true);
        enableButton.setLabel(disableLabel);
        enableButton.setEnabled(true);
				deleteButton.setEnabled(false);
        editButton.setEnabled(true);
			}      
			else{
				// The labels are left as they were, since these two buttons are disabled anyway.
				defaultButton.setEnabled(false);
        enableButton.setEnabled(false);
				deleteButton.setEnabled(true);
				editButton.setEnabled(true);
			}
		}
		else	{
			defaultButton.setEnabled(false);
      enableButton.setEnabled(false);
			deleteButton.setEnabled(false);
			editButton.setEnabled(false);
		}
          
    // The panel itself is always re-enabled here through the superclass.
    super.setEnabled(true);
	}

  private void refresh()
  {
    // Reloads before redrawing, because updateDisplay works from stored_ and then reselects the
    // object held by adminui_.
    reloadFromServer();

    updateDisplay();
  }

	protected void select(int pos)
	{
    // take care of the case where the last element of the list
    // was removed by the user and so the new size is equal to
    // the position that the user is tring to select. 

    int indexToSelect = pos;

    // With 3 entries, pos 5 becomes 2 and pos -1 becomes 0; with an empty list, pos 0 becomes -1
    // and pos -1 becomes 0.
    if (pos>=displayed_.getItemCount())
      indexToSelect = displayed_.getItemCount()-1;
    else if (pos<0)
      indexToSelect = 0;

    displayed_.select(indexToSelect);

		ConfigObject dat = getSelectedObject();
    if (dat!=null)
    {
      // The selection is pushed into adminui_, where delete, clone and the editor card read it.
      adminui_.setDatabase(dat);
      nameField.setText(dat.getName()); 
      NetworkResult nr = net.db().getComment(getHost(), getPort(), dat.getName());
      // If the comment request fails, the comment field keeps its previous text and no alert is
      // shown.
      if (nr.isOK())
      {
        String comment = (String)(nr.getResult());
        if (comment==null || comment.length()==0)
          commentField.setText("no comment.");
        else 
          commentField.setText(comment);
      }
    }

		reEnable();
	}

  public void updateDisplay()
  {
    if (stored_ == null || displayed_ == null)
    return;

    // if the list is not empty, clear it
    if (displayed_.getItemCount()>0)
      displayed_.removeAll();

    // now copy the list
    for (int i = 0; i < stored_.size(); i++)
    {
      try
      {

        ConfigObject ds = find(i);
        if (ds.getName()!=null)
        {
          // A missing state is fetched from the server here, with one request for each such
          // object.
          if (ds.getState()==null)
            getStatus(ds);

          // With the filter on Completed, an Enabled index is skipped and a Completed one is
          // listed; with ALL, every object in one of the five listed states is shown, and objects
          // in any other or a null state never appear.
          String key = c_filter.getSelectedItem();
          if (ds.getState()!=null)
          { if (ds.getState().equals("Default Index"))
            {
              if(key.equals(ALL) || key.equals(ds.getState()))
                displayed_.addItem(ds.toString()); 
            }
            else if (ds.getState().equals("Indexing in Progress"))
            {
              if(key.equals(ALL) || key.equals(ds.getState()))
                displayed_.addItem(ds.toString());
            }
            else if (ds.getState().equals("Completed"))
            {
              if(key.equals(ALL) || key.equals(ds.getState()))
                displayed_.addItem(ds.toString());
            }
            else if (ds.getState().equals("Still being Edited"))
            {
              if(key.equals(ALL) || key.equals(ds.getState()))
                displayed_.addItem(ds.toString());
            }         
            else if (ds.getState().equals("Enabled"))
            {
              if(key.equals(ALL) || key.equals(ds.getState()))
                displayed_.addItem(ds.toString());
            }
          }
        }
      }
      catch(ArrayIndexOutOfBoundsException aobe){}
    }
    // After the rebuild, the previously chosen object is found by name in the new list; if it is
    // gone or none was chosen, findIndexFromDisplay gives -1 and select shows the first entry.
    ConfigObject ds = adminui_.getDatabase(); 
    int newPosition  = findIndexFromDisplay(ds);
    select(newPosition);
  }

}
