/*
 * Shows the selected index's attributes on the left and a column of buttons on the right, each
 * opening an editor card for one part of that index. A button press looks up its card by the
 * button's label. getPanel builds a card on first request, announces it to the shared panel state
 * and caches it in hash, so later presses reuse it. Each activation reloads the index information
 * from the server and disables the buttons while that index is being built.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

public class BuildPanel 
    extends CardPanel
    implements ActionListener
{
	/**
	 * These labels are also the keys of hash and the action commands, since an AWT Button with no
	 * command set reports its label; relabelling a button changes the key it looks up.
	 */
	public static final String COMMENT = "Comment";
	public static final String MAP = "Path Maps";
	public static final String FILTER = "File Filter";
	public static final String URL = "File Selection";
	public static final String TERM = "Stop Word";
	public static final String ALT = "Alternate Server";
	public static final String FORMAT = "Format Styles";
	public static final String FIELDS = "Fields";
	public static final String BUILD = "Build / Schedule";
	public static final String CDPATH = "VirtualCD Path";
	public static final String BUILDINDEX = "Build index";

    private Vector observers;
	private Information info;
	/**
	 * Card cache keyed by button label, filled lazily by getPanel and under BUILD by active.
	 */
	protected Hashtable hash = new Hashtable();
	private Button commentButton;
	// changed to protected to allow change of label VirtualCD Path 
	protected Button b_map;	
	private Button filterButton;
	private Button selectionButton;
	private Button wordButton;
	private Button serverButton;
	private Button styleButton;
	private Button fieldsButton;
	// changed to protected to allow change of label Build index  
	protected Button b_build;
	
    public BuildPanel( AdminUI adminui_, Vector observers )
    {
		super(adminui_, observers);
        this.observers = observers;
		Panel panel = new Panel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setFont(new Font("Dialog", Font.BOLD, 12));
		panel.setLayout(gbl);

		// begin left half of form
		info = new Information();
		commentButton = new Button(COMMENT);
		commentButton.addActionListener(this);
		b_map = new Button(MAP);
		b_map.addActionListener(this);
		filterButton = new Button(FILTER);
		filterButton.addActionListener(this);
		selectionButton = new Button(URL);
		selectionButton.addActionListener(this);
		wordButton = new Button(TERM);
		wordButton.addActionListener(this);

		serverButton = new Button(ALT);
		serverButton.addActionListener(this);
		styleButton = new Button(FORMAT);
		styleButton.addActionListener(this);

		fieldsButton = new Button(FIELDS);
		fieldsButton.addActionListener(this);

		b_build = new Button(BUILD);
		b_build.addActionListener(this);

		// right side	
		Panel buttons = new Panel();
		// Fourteen rows hold nine buttons and four spacer canvases, leaving one row empty below
		// the build button.
		buttons.setLayout(new GridLayout(14,1));

		buttons.add(commentButton);
		buttons.add(new Canvas()); //spacer
		buttons.add(b_map);
		buttons.add(filterButton);
		buttons.add(selectionButton);	
		buttons.add(wordButton);
		buttons.add(new Canvas()); //spacer
		buttons.add(serverButton);
		buttons.add(styleButton);
		buttons.add(new Canvas()); //spacer
		buttons.add(fieldsButton);
		buttons.add(new Canvas()); //spacer
		buttons.add(b_build);

		gbl.setConstraints(info, getCS(1,1,1,1,1,1.0,1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 5, 5));
		panel.add(info);

		gbl.setConstraints(buttons, getCS(2,1,1,1,0,0.0,0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 5, 5));
		panel.add(buttons);

		// end right side
		BoundPanel bp = new BoundPanel(getName(), panel, true);
        
        setLayout(new BorderLayout());
        add("Center", bp);
    }

	public void actionPerformed(ActionEvent e)
	{
		// Pressing Fields, for example, asks getPanel for FIELDS, because the command is the
		// button label.
		if(!(e.getSource() instanceof Button)) { return; }
		CardPanel panel = getPanel(e.getActionCommand());
		if( panel != null ) { go(panel); }
	}

    public void active()
    {
		setScope();
        state_.change(CURRENT_CHANGED, this);
        loadIndexInfo();
		// Hashtable rejects null values, so the scheduler card is stored only once it exists;
		// getPanel never builds a BUILD card, so until then the build button does nothing.
		if(adminui_.scheduler != null) {
			hash.put(BUILD, adminui_.scheduler);
		}
    }

	public String getHelpKey()
	{
		return "P_DBEDIT";
	}
	public String getInfo()
	{
		return "Edit attributes of an Index.";
	}
	public String getName()
	{
		return "Index Editor";
	}

	/**
	 * Returns the cached card or creates it; names without a branch, such as BUILD, return only
	 * what hash holds, possibly null.
	 */
	public CardPanel getPanel(String name)
	{
		CardPanel panel = null;
		if( name != null && name.length() > 0 ) {
			panel = (CardPanel)hash.get(name);
			if(panel == null) {
				try {
					if(name.equals(COMMENT)) {
						panel = new CommentPanel(adminui_, observers);
					} else if(name.equals(MAP)) {
						panel = new MapPanel(adminui_, observers);
					} else if(name.equals(URL)) {
						// Browses http: URLs here; CDBuildPanel builds this card with file:
						// instead.
						panel = new ExplorerPanel(adminui_, observers, "http:");
					} else if(name.equals(FILTER)) {
						panel = new FilterPanel(adminui_, observers);
					} else if(name.equals(TERM)) {
						panel = new WordPanel(adminui_, observers);
					} else if(name.equals(ALT)) {
						panel = new ServerPanel(adminui_, observers);
					} else if(name.equals(FORMAT)) {
						panel = new FormatPanel(adminui_, observers);
					} else if(name.equals(FIELDS)) {
						panel = new FieldsPanel(adminui_, observers);
					}
					if( panel != null ) {
						// UNLINKEDCARD_ADDED is the notice CardManager.update answers with
						// addCard(card, false), registering the card without a navigator link.
						state_.change(UNLINKEDCARD_ADDED, panel);
						hash.put(name, panel);
					}
				} catch (Exception e) {
				    e.printStackTrace(System.out);
					panel = null;
				}
			}
		}
		return panel;
	}

	public void go(CardPanel panel)
	{
		showCard(panel);
	}

    /**
     * Rebuilds the info area for AdminUI's chosen database: with none chosen, the panel is
     * disabled and shows a prompt; while that index is being inverted, it is disabled and shows a
     * notice; otherwise each server line is shown as key = value.
     */
    private void loadIndexInfo()
    {
        ConfigObject cfg = adminui_.getDatabase();
        info.clear();
        if( cfg != null ) {
            info.setTitle(cfg.getName());
            String currentName =
                  (String)net.db().getInverting(getHost(), getPort()).getResult();
            // getInverting reports the index the server is building; a match stops here, before
            // any attributes are read.
            if( currentName != null && currentName.equals(cfg.getName()) ) {
                setEnabled(false);
                info.addLine("Cannot edit an Index while it is being built.");
                return;
            }
            NetworkResult nr =
                net.db().getInfo(getHost(),getPort(), cfg.getName());
            // If the info request fails, only the title remains, yet the panel is still enabled
            // below.
            if( nr.isOK() ) {
                String line;
                String key;
                String value;
                Vector v = (Vector)nr.getResult();
                for(int i=0; i < v.size(); i++) {
                    // An ArrayIndexOutOfBoundsException while reading a line stops the whole
                    // listing, not just that line.
                    try {
                        line = (String)v.elementAt(i);
                        // Only tokens 0 and 1 are shown.
                        MadTokenizer toke = new MadTokenizer();
                        toke.getArgs(line);
                        key = toke.getToken(0);
                        value = toke.getToken(1);
						info.addLine(key + " = " + value);
						info.addNewLine();
                    } catch( ArrayIndexOutOfBoundsException e ) { break; }
                }
            }
            setEnabled(true);
        } else {
            setEnabled(false);
            info.setTitle("Index Name");
            info.addLine("Please select an Index using Index Manager....");
        }
    }

    /**
     * Enabling or disabling the card also applies to each of its nine buttons.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        commentButton.setEnabled(enabled);
        b_map.setEnabled(enabled);
        filterButton.setEnabled(enabled);
        selectionButton.setEnabled(enabled);
        wordButton.setEnabled(enabled);
        serverButton.setEnabled(enabled);
        styleButton.setEnabled(enabled);
        fieldsButton.setEnabled(enabled);
        b_build.setEnabled(enabled);
    }

    private void showInversion()
    {
        adminui_.showInversionProgress();
    }
}
