/*
 * Shows a modal error dialog naming a directory that could not be created, with a single OK
 * button. The constructor builds, packs and displays it, and either clicking the button or closing
 * the window disposes it.
 */
package search.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

/**
 *	Dialog that pops up when the directory specified cannot be created.
 */

public class DirectoryCreateErrorDialog extends Dialog
	{
		public DirectoryCreateErrorDialog (Frame aParent, String aPathName)
			{
				// Passing true makes the dialog modal, so input to the parent frame is blocked
				// while it is open.
				super (aParent, true);
				setTitle ("File Creation Failed");
				setLayout (new BorderLayout ());
				setFont (new Font ("Dialog", Font.BOLD, 12));
				setBackground (Color.lightGray);
				Panel messagePanel = new Panel ();
				add ("Center", messagePanel);
				messagePanel.add (new Label ("Cannot create directory " + aPathName + 
					".  Perhaps the you do not have write permission or the disk is full.  Please choose again."));
				Panel buttonPanel = new Panel ();
				add ("South", buttonPanel);
				buttonPanel.add (new Button ("OK"));
				pack ();
				// Because the dialog is modal, show() returns only after the dialog is disposed,
				// so the constructor waits for the user.
				show ();
			}

		public boolean action (Event anEvent, Object anObject)
			{
				// OK is the only button, so any button click dismisses the dialog.
				if (anEvent.target instanceof Button)
					{
						dispose ();
						return (true);
					}
				else
					{
						return (false);
					}
			}

		public boolean handleEvent (Event anEvent)
			{
				// The window close box also dismisses the dialog; other events take the default
				// route, which passes button clicks to action().
				if (anEvent.id == Event.WINDOW_DESTROY)
					{
						dispose ();
						return (true);
					}
				else
					{
						return (super.handleEvent (anEvent));
					}
			}
	}
