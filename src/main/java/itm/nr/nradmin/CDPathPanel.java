/*
 * Edits one local folder for the selected index. Saving stores a file URL mapped to that folder
 * and also stores that URL under the "URL prefix - old" property. getData requests the files list
 * with this panel as receiver, notify takes url and path from a FILE line, and updateDisplay puts
 * path into the text field.
 */
package itm.nr.nradmin;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * @see EditableCardPanel
 * A GUI class to edit the local path mapped to a file URL
 */

public class CDPathPanel 
	extends EditableCardPanel
	implements NetworkReceiver
{
	private TextField pathField;
	private String url = null;
	private String path = null;
	private String oldPrefixProperty = "URL prefix - old";
	
   /**
    * Constructor for the class.
    */
	public CDPathPanel(AdminUI adminui_, Vector observers)
	{
		super(adminui_, observers);
		pathField = new TextField();
		pathField.setEditable(true);
		pathField.addKeyListener(new KeyAdapter() { 
			public void keyPressed(KeyEvent e) {setModified(true);}});

		add(new Label("Path:", Label.LEFT), getLBCS(1,1,2));
		add(pathField, getTFCS(2,1,2));
		add(buttons, getTFCS(1,2,25));
	}

	/**
	 * Turns backslashes into slashes and drops one trailing slash unless it follows a drive colon:
	 * "C:\cd\" gives "C:/cd" and "C:\" gives "C:/"; null becomes empty.
	 */
	private static String normalizePath(String rawPath)
	{
		if(rawPath == null) {
			rawPath = "";
		}
		// internally, use forward slashes
		String path = rawPath.replace('\\', '/');
		// remove trailing slash (not for a drive root)
		if (path.length() > 0
		     && path.endsWith("/")
		     && !path.endsWith(":/"))
		{ 
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	public void clearData()
	{
		return;
	}

	public void clearDisplay()
	{
		return;
	}

	public NetworkResult getData()
	{
		NetworkResult nr = null;
		if(isDatabaseValid()) {
			nr = net.files().get(getHost(), getPort(), getDatabaseName(), this);
		}
		setModified(false);
		return nr;
	}

	public String getHelpKey()
	{
		return "P_CDPATH";
	}

	public String getInfo()
	{
		return "Set the OLD_URL_PREFIX and the Map";
	}

	public String getName()
	{
		return "VirtualCD Path";	
	}
	
	// always return the database builder panel
	public CardPanel getParentCard()
	{
		CardPanel cp = null;
		if(adminui_ != null) {
			cp = adminui_.dbeditor;
		}
		return cp;
	}
	
	private String readPathField() 
	{
		return normalizePath(pathField.getText());
	}
	
	private String buildFileUrl()
 	{
		String urlPath = path.replace(':', '|');
		return "file://" + urlPath;
	}

	public void notify(final String value)
	{		
		if(value != null) {
			MadTokenizer toke = new MadTokenizer();
 			toke.getArgs(value);
            if(toke.getToken(0).equals("FILE")) {
				url = toke.getToken(1);
				int i = 1;
				// a file URL may contain spaces: join its tokens
				if(url.startsWith("file:")) {
					int lastUrlToken = toke.getNumberOfTokens()/2;
					while(i < lastUrlToken) {
						String buf = toke.getToken(++i);
						url = url + " " + buf;
					}
				}
				String tmp = toke.getToken(++i);
				path = "";
				// The path gathers the following tokens up to a null or empty one, joined by
				// spaces.
				while(tmp != null && tmp.length() != 0) {
					path = path + tmp + " ";		
					tmp = toke.getToken(++i);
				}
				if(url.length() != 0 && path.length() != 0) {
					path = normalizePath(path.trim());
					url = normalizePath(url);
					return;
				}
			}
			debug(value + " has been rejected");
		}
	}

	/**
	 * Steps run in order: open, set, close, set the property, reload; a failed set returns at once
	 * and skips the remaining steps.
	 */
	public NetworkResult saveData()
	{
		path = readPathField();
		url = buildFileUrl();
		NetworkResult result = null;
		if(isDatabaseValid()) {
			// (1) open the files list
			result =
				net.files().open(getHost(), getPort(), getDatabaseName());
			if(result.isOK()) {
				// (2) set files (FILE <url> <path>)
				NetworkResult nr =
				net.files().set(getHost(), getPort(), url, path);
				if(!nr.isOK()) { return nr; }
				// (3) close file
				net.files().close(getHost(), getPort());
				// (4) Set "URL prefix - old" <ForwardedURL>
				nr =
					net.prop().set(getHost(), getPort(), oldPrefixProperty, normalizePath(ByteCruncher.URLEncode(url)));
				if(!nr.isOK()) { return nr; }
				// reload the server's properties
				result =
					net.prop().reload(getHost(), getPort());
			}
		}
		return result;
	}

	public void updateDisplay()
	{
		pathField.setText(path);
	}
}
