package itm.nr.nradmin;

import java.util.Vector;

/**
 * The clients can plug in an ExplorerFilter to filter out the
 * ExplorerObjects selected for display based on the filters.
 *
 */

public class ExplorerFilter
{
	protected Vector extensions = new Vector ();

	/**
	 * Checks with all possible extensions to tell whether the trailing
	 * part of the file (an url) is what it want's to show.
	 * @returns true if it is one of them, else false
	 */
	public boolean accept (ExplorerObject eo)
	{
		// Only type FIL is filtered. An empty extension list accepts everything.
		if (eo.type == ExplorerObject.FIL && extensions.size () > 0)
		{
			for (int i = 0; i < extensions.size (); i++)
			{
				String ext = (String) extensions.elementAt (i);
				// The suffix match is case-sensitive, so ".GIF" does not match ".gif".
				if (eo.name.endsWith (ext)) return true;
			}

			return false;
		}
		return true;
	}

	/**
	 * e.g the client could add .jpeg, .gif etc. as addFilter (".gif");
	 * The leading dot is added when missing.
	 */
	public void addFilter (String ext)
	{
		// An empty string throws StringIndexOutOfBoundsException, and null throws
		// NullPointerException.
		if (ext.charAt (0) == '.')
			extensions.addElement (ext);
		else
			extensions.addElement ("." + ext);
	}

	/**
	 * Starts with a blank state again
	 */
	public void clear ()
	{
		extensions.removeAllElements ();
	}
}
