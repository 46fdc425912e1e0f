/*
 * Shows a modal dialog telling the user that the chosen path is a file, not a directory, with one
 * OK button. The constructor builds and shows it, and clicking OK or closing the window disposes
 * it.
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
 *	Dialog that pops up when the user selects a file when it is expecting a directory.
 */

public class FileNotDirectoryDialog extends Dialog
	{
		public FileNotDirectoryDialog (Frame aParent, String aFileName)
			{
				// The true argument makes the dialog modal, which blocks input to the parent
				// frame.
				super (aParent, true);
				setTitle ("File Not Directory");
				setLayout (new BorderLayout ());
				setFont (new Font ("Dialog", Font.BOLD, 12));
				setBackground (Color.lightGray);
				// message
				Panel messagePanel = new Panel ();
				add ("Center", messagePanel);
				messagePanel.add (new Label (aFileName + " is a file, not a directory.  Please choose again."));
				// buttons 
				Panel buttonPanel = new Panel ();
				add ("South", buttonPanel);
				buttonPanel.add (new Button ("OK"));
				// layout
				pack ();
				// show() on this modal dialog blocks until it is disposed, so the caller resumes
				// only after the user responds.
				show ();
			}

		public boolean action (Event anEvent, Object anObject)
			{
				// The only button is OK, so any button target dismisses the dialog.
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
				// The window close box is handled the same as OK; other events take the default
				// route to action().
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
