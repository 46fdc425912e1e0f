/*
 * Edits a list of URL-to-directory mappings for the selected database and exchanges them with the
 * server through net.files(). getData empties the list and requests the mappings with this panel
 * as receiver, so reply lines reach notify, which parses them and stores them through addEntry;
 * saveData sends them back as open, one set per entry, then close. Each entry is kept as one
 * string of the form url "path", and every reader splits it with MadTokenizer.getArgs, so token 0
 * is the URL and token 1 is the path, spaces included. updateDisplay rebuilds the visible list
 * from entries, and the button states follow selection and typing.
 */
package itm.nr.nradmin;

import java.awt.Button;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

/**
 * Manage Map Panel
 * Data are stored in a SortedList in this format
 *   URL "path"
 */
public class MapPanel extends EditableCardPanel implements NetworkReceiver {
	private List mappingList = new List();
	private Button addButton, changeButton, deleteButton; 
	/**
	 * Backing store of the mappings. Its indexes match the rows of mappingList because
	 * updateDisplay adds the rows in the same order, and deleteEntry and updateEntry rely on that
	 * when given the selected row.
	 */
	private SortedList entries = new SortedList();
	private TextField pathField, urlField;

	public MapPanel(AdminUI ui, Vector hosts) {
		super(ui, hosts);
		
		pathField = new TextField();
		pathField.setEditable(true);
		urlField = new TextField();
		urlField.setEditable(true);
		addButton = new Button("Add");
		deleteButton = new Button("Delete");
		changeButton = new Button("Change");
	
		Panel adp = new Panel();
		adp.setLayout(new GridLayout(1, 3));
		adp.add(addButton);
		adp.add(changeButton);
		adp.add(deleteButton);

		add(mappingList, getHLCS(1, 1, 1.0));
		add(new Label("URL:", Label.LEFT), getLBCS(1, 2, 5));
		add(urlField, getTFCS(2, 2, 5));
		add(new Label("Path:", Label.LEFT), getLBCS(1, 3, 2));
		add(pathField, getTFCS(2, 3, 2));
		add(adp, getTFCS(1, 4, 2));
		add(buttons, getTFCS(1, 5, 5));
	}
		
	private static String normalizePath(String path) {
		if (path == null) path = "";
		String p = path.replace('\\', '/');
		if (p.length() > 0 && p.endsWith("/")) {
			if (!p.endsWith(":/") && !p.endsWith("|/")) {
				// Exclude the Windows root case such as "C:/" and "C|/"
				p = p.substring(0, p.length() - 1);
			}
		}
		return p;
	}

	public void clearData() {
		entries.removeAllElements();
	}

	public void clearDisplay() {
		int lastIndex = mappingList.countItems();
		if (lastIndex > 0) {
			mappingList.delItems(0, lastIndex - 1);
		}
		mappingList.clear();
		urlField.setText("");
		pathField.setText("");
	}

	/**
	 * Delete the entry at the given index.
	 */
	private void deleteEntry(int index) {
		entries.delItem(index);
		setModified(true);
	}

	/**
	 * If only one of url and path is non-empty, searches by that one alone, and returns -1 when
	 * both are empty; otherwise returns the first row whose path or URL matches, so a row sharing
	 * either value counts as found.
	 */
	private int findEntry(String url, String path) {
		int idx = -1;
		if (url == null || url.length() == 0 || path == null || path.length() == 0) { 
			// one of two or both was null or zero length
			if (url != null && url.length() > 0) {
				idx = findByUrl(url);
			} else if (path != null && path.length() > 0){
				idx = findByPath(path);
			}
			return idx;
		}
		MadTokenizer token = new MadTokenizer();
		for (int i = 0; i < entries.size(); i++) {
			token.getArgs((String) entries.elementAt(i));
			String u = token.getToken(0);
			String p = token.getToken(1);
			if (p.equals(path) || u.equals(url)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	private int findByPath(String path) {
		int idx = -1;
		if (path == null || path.length() == 0) {
			return idx;
		}

		MadTokenizer token = new MadTokenizer();
		// Linear scan in which the first row whose second token equals path wins; -1 means no row
		// matched.
		for (int i = 0; i < entries.size(); i++) {
			token.getArgs((String) entries.elementAt(i));
			String u = token.getToken(0);
			String p = token.getToken(1);
			if (p.equals(path)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	private int findByUrl(String url) {
		int idx = -1;
		if (url == null || url.length() == 0) {
			return idx;
		}

		MadTokenizer token = new MadTokenizer();
		// Same scan as findByPath but on the first token; addEntry uses it to refuse a second
		// mapping for the same URL.
		for (int i = 0; i < entries.size(); i++) {
			token.getArgs((String) entries.elementAt(i));
			String u = token.getToken(0);
			String p = token.getToken(1);
			if (u.equals(url)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Select Database Interface
	 */

	public NetworkResult getData() {
		// When the database is not valid this returns null without contacting the server, yet the
		// old entries are already gone because clearData runs first.
		NetworkResult result = null;
		clearData();
		if (isDatabaseValid()) {
			result = net.files().get(getHost(), getPort(), getDatabaseName(), this);
		}
		// Resets the modified flag after the request, since addEntry sets it for every row that
		// notify stores.
		setModified(false);
		return result;
	}

	public String getHelpKey() {
		return "P_FILEMAP";
	}

	public String getInfo() {
		return "Map a directory path to an URL.";
	}

	protected SortedList getList() {
		return entries;
	}

	public String getName() {
		return "File MAP";
	}

	public CardPanel getParentCard() {
		return (adminui_ != null ? adminui_.dbeditor : null);
	}

	private String readPath() {
		String p = pathField.getText();
		p = normalizePath(p);
		return p;
	}

	private String readUrl() {
		String u = urlField.getText();
		u = normalizePath(u);
		return u;
	}

	/**
	 * Event Interface
	 */

	public boolean handleEvent(Event event) {
		switch (event.id) {
			case Event.KEY_PRESS:
				// Key code 10 is Enter: pressing it in the path field adds the typed mapping and
				// moves focus back to the URL field for the next one.
				if (event.key == 10 && event.target == pathField) {
					addFromFields();
					urlField.requestFocus();
					return true;
				}
				// Typing means the fields no longer show a stored row, so add and change become
				// possible and delete is turned off until a row is selected again.
				if (event.target == pathField || event.target == urlField) {
					addButton.enable();
					changeButton.enable();
					deleteButton.disable();
				}
				break;
			case Event.LIST_SELECT:
				if (event.target == mappingList) {
					showEntry(mappingList.getSelectedIndex());
				}
				break;
			case Event.ACTION_EVENT:
				if (event.target == addButton) {
					addFromFields();
					return true;
				} 
				if (event.target == deleteButton) {
					// Removes the row selected in the list, relying on list rows and entries
					// sharing indexes, then redraws.
					deleteEntry(mappingList.getSelectedIndex());
					updateDisplay();
					return true;
				} 
				if (event.target == changeButton) {
					String url = readUrl();
					String path = readPath();
					if (url.length() > 0 && path.length() > 0) {
						int idx = mappingList.getSelectedIndex();
						updateEntry(url, path, idx);
						updateDisplay();
					} else {
						help("Type URL and File Path");
					}
					return true;
				}
				break;
		}
		return super.handleEvent(event);
	}

	/**
	 * private methods
	 */

	private void addEntry(String url, String path) {
		if (url == null || url.length() == 0 || path == null || path.length() == 0) {
			help("Please enter URL and Path.");
			return;
		}
		// Only duplicate URLs are refused; two URLs may map to the same path. The alert gives the
		// zero-based index of the existing row.
		int idx = findByUrl(url);
		if (idx < 0) {
			String entry = url + " \"" + path + "\"";
			entries.addElement(entry);
			setModified(true);
		} else {
			alert("Found duplicate URL at row# " + idx);
		}		
	}

	private void addFromFields() {
		String url = readUrl();
		String path = readPath();
		
		if (url.length() > 0 && path.length() > 0) {
			addEntry(url, path);
			updateDisplay();			
		} else {
			help("Type URL and File Path");
		}
	}
				
			
	/**
	 * Network Processing
	 */

	public void notify(String result) {
		if (result == null) {
			return;
		}
		MadTokenizer token = new MadTokenizer();
		token.getArgs(result);
		// Expected reply: FILE, then the URL, then the path. getArgs has already split on spaces
		// and dropped any quotes, so both parts may arrive as several tokens.
		if (token.getToken(0).equals("FILE")) {
			// FILE ...
			String p = token.getToken(1);
			String u = p;
			int idx = p.startsWith("file:") ? 0 : 1; // idx is counter: the last URL token read
			if (p.startsWith("file:")) {
				u = "";
				// "file://host/path/data" => "file:// host /path/data"
				for (int i = 0, m = token.getNumberOfTokens()/2; i < m; i++) {
					idx++;	
					String t = token.getToken(idx);
					u += t;
				}
			}
			idx++;
			p = token.getToken(idx);
			String path = ""; 
			// Remaining tokens are rejoined with single spaces to rebuild a path that contained
			// spaces, so runs of spaces collapse to one. The loop ends at the first missing or
			// empty token.
			while (p != null && p.length() != 0) {
				path += p + " ";
				idx++;
				p = token.getToken(idx);
			}
			// Only a reply that yields both a URL and a path is stored; anything else falls
			// through to the rejection message.
			if (u.length() != 0 && path.length() != 0) {
				u = normalizePath(u.trim());			
				path = normalizePath(path.trim());
				addEntry(u, path);
				return;
			}
		}
		// bad return, reject
		debug(result + " has been rejected");
	}
		
	/*
	 * Update the data at the given index.
	 */
	private void updateEntry(String url, String path, int index) {
		// An out-of-range index, including -1 when no row is selected, is reported the same way as
		// missing input.
		if (url == null || url.length() == 0 || path == null 
		|| path.length() == 0 || index < 0 || index >= entries.size()) {
			help("Please enter URL and Path.");
			return;
		}
		String entry = (String) entries.elementAt(index);
		MadTokenizer token = new MadTokenizer();
		token.getArgs(entry);
		
		String oldUrl = token.getToken(0);
		String oldPath = token.getToken(1);
		// At least one of URL and path must stay equal to the stored row: with a stored row a "p",
		// the pair b, p or a, q is accepted, but b, q is refused.
		if (!oldUrl.equals(url) && !oldPath.equals(path)) {
			alert("Can not change both fields at the same time.");
		} else {
			String newEntry = url + " \"" + path + "\"";
			entries.replaceItem(newEntry, index);	
			setModified(true);
		}		
	}

	public NetworkResult saveData() {
		NetworkResult nr = null;
		if (isDatabaseValid()) {
			// Returns null when the database is not valid; otherwise the server is opened first,
			// and every set goes out between that open and the final close.
			nr = net.files().open(getHost(), getPort(), getDatabaseName());
		} else {
			return nr;
		}
		if (nr.isOK()) {			
			MadTokenizer token = new MadTokenizer();
			for (int i = 0; i < entries.size(); i++) {
				String entry = (String) entries.elementAt(i);
				token.getArgs(entry);
				String url = token.getToken(0);
				String path = token.getToken(1);
				nr = net.files().set(getHost(), getPort(), url, path);
				// Stops at the first failed set and returns its result, so later entries are not
				// sent and close is not issued.
				if (!nr.isOK()) {
					return nr;
				}
			}	
		} else {
			return nr;
		}
		return net.files().close(getHost(), getPort());			
	}

	/*
	 * Show the URL/Path on the textfields.
	 */
	private void showEntry(int index) {
		// Fields are blanked first, so an invalid index such as -1 leaves them empty.
		urlField.setText("");
		pathField.setText("");
		if (index < 0 || index >= entries.size()) {
			return;
		}
		String entry = (String) entries.elementAt(index);
		// each line in entries looks like:
		// ftp://ftp.example/pub/www "path"
		MadTokenizer token = new MadTokenizer();
		token.getArgs(entry);
		String url = token.getToken(0);
		String path = token.getToken(1);
		urlField.setText(url);
		pathField.setText(path);
		// A shown row can only be deleted; typing in a field re-enables add and change through
		// handleEvent.
		addButton.disable();
		changeButton.disable();
		deleteButton.enable();
	}

	public void updateDisplay() {
		clearDisplay();
		// each line in entries looks like:
	 	// ftp://ftp.example/pub/www "path"
		MadTokenizer token = new MadTokenizer();

		for (int i = 0; i < entries.size(); i++) {
			String line = (String) entries.elementAt(i);
			token.getArgs(line);
			String url = token.getToken(0);
			String path = token.getToken(1);
			// The list shows url == path, without the quotes used in storage.
			line = url + " == " + path; 
			mappingList.addItem(line);
		}
		// With no rows every button is disabled; otherwise the first row is selected and shown,
		// and showEntry sets the button states.
		if (entries.size() == 0) {
			addButton.disable();
			deleteButton.disable();
			changeButton.disable();
		} else {
			mappingList.select(0);
			showEntry(0);
		}
	}
}
