/*
 * Lazily created singleton holding one static enabled flag. Each setEnabled call notifies
 * observers with the value as a Boolean, even when the value is unchanged.
 */
package app.search;

import itm.nr.index3.ContentFormats;

import java.util.Observable;

public class SearchState extends Observable implements
		ContentFormats
{
	private static boolean enabled = false;
	private static SearchState instance;

	private SearchState()
	{
		return;
	}

	private static String logName()
	{
		return "SearchState";
	}

	public static synchronized SearchState getInstance()
	{
		if (instance == null)
			instance = new SearchState();

		return instance;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public synchronized void setEnabled(boolean _enabled)
	{
		this.enabled = _enabled;
		setChanged();
		notifyObservers(new Boolean(enabled));

		return;
	}

}
