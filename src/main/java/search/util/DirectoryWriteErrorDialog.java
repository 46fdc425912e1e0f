/*
 * Shows a modal error dialog naming a directory that could not be written to, with a single OK
 * button. The constructor lays it out, packs it and displays it, and either clicking OK or closing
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
	*	Error dialog that pops up when an exception occurs writing to a directory
	*/

public class DirectoryWriteErrorDialog extends Dialog
	{
		public DirectoryWriteErrorDialog (Frame aParent, String aDirectoryName)
			{
				// The true argument makes the dialog modal, so the parent frame takes no input
				// until it closes.
				super (aParent, true);
				setTitle ("Unable To Write To Directory");
				setLayout (new BorderLayout ());
				setFont (new Font ("Dialog", Font.BOLD, 12));
				setBackground (Color.lightGray);
				Panel messagePanel = new Panel ();
				add ("Center", messagePanel);
				messagePanel.add (new Label ("Cannot write to directory " + aDirectoryName + 
					".  Perhaps you do not have write permission or the disk is full.  Please choose again."));
				Panel buttonPanel = new Panel ();
				add ("South", buttonPanel);
				buttonPanel.add (new Button ("OK"));
				pack ();
				// For a modal dialog, show() blocks until dispose() runs, so this constructor does
				// not return until the user dismisses it.
				show ();
			}

		public boolean action (Event anEvent, Object anObject)
			{
				// Any button means OK here; returning false for other targets leaves those actions
				// unhandled.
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
				// Closing the window disposes it just like OK; everything else goes to the default
				// handler.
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
