/*
 * Provides a window for editing one named text, with a TextEditorParent doing the loading, saving
 * and tag lookup. The constructor fills the tag Choice from the parent. show and reload ask the
 * parent to reload, passing this editor as the receiver, and save hands it the text area contents.
 * A dirty flag is set by typing in the area or inserting a tag. When the flag is set, hide asks
 * the parent for a confirmation instead of closing. The dialog's Yes or No answer returns to
 * actionPerformed, which saves on Yes and closes in both cases.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class TextEditor extends Frame implements ActionListener {
	static class KeyPressHandler extends KeyAdapter {
		private final TextEditor editor;

		KeyPressHandler(TextEditor te) {
			this.editor = te;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyPressed(KeyEvent event) {
			// Only keys typed in the text area mark the editor dirty, even though this handler is
			// also registered on the frame.
			if (event.getSource() == this.editor.editArea) {
				this.editor.dirty = true;
			}
		}
	}

	static class WindowCloseHandler extends WindowAdapter {
		private final TextEditor editor;

		WindowCloseHandler(TextEditor te) {
			this.editor = te;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
		 */
		@Override
		public void windowClosing(WindowEvent e) {
			// Calls the overridden hide, so closing a dirty window triggers the confirmation.
			this.editor.hide();
		}
	}

	// var: dirty
	private boolean dirty = false;

	// var: parent
	private TextEditorParent parent;

	// var: title
	private String title;

	// button refs
	private Button saveButton;
	private Button reloadButton;
	private Button closeButton;

	// gui refs
	private TextArea editArea;
	private Button insertButton;
	private Choice tagChoice;

	// constructor
	public TextEditor(final String name, final String title,
			final TextEditorParent themanager) {
		// The frame shows name in its title bar, while the title field is what getName returns and
		// what is passed to the parent as the filename.
		super(name);
		this.title = title;
		this.parent = themanager;
		this.addKeyListener(new KeyPressHandler(this));
		this.addWindowListener(new WindowCloseHandler(this));
		this.setLayout(new BorderLayout(5, 5));
		this.setBackground(Color.lightGray); // default background

		// panel for tags
		Panel top = new Panel();
		top.setLayout(new BorderLayout());
		Label tagText = new Label("Tags:", Label.LEFT);
		this.tagChoice = new Choice();
		this.insertButton = new Button("Insert");
		this.insertButton.addActionListener(this);

		top.add(BorderLayout.WEST, tagText);
		top.add(BorderLayout.CENTER, this.tagChoice);
		top.add(BorderLayout.EAST, this.insertButton);
		this.add(BorderLayout.NORTH, top);

		this.editArea = new TextArea();
		this.editArea.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.editArea.addKeyListener(new KeyPressHandler(this));
		this.add(BorderLayout.CENTER, this.editArea);

		// panel for control buttons
		Panel bottom = new Panel();
		bottom.setLayout(new GridLayout(1, 4));
		this.saveButton = new Button("Save!");
		this.reloadButton = new Button("Reload");
		this.closeButton = new Button("Close");

		this.reloadButton.addActionListener(this);
		this.saveButton.addActionListener(this);
		this.closeButton.addActionListener(this);

		bottom.add(this.saveButton);
		bottom.add(new Canvas());
		bottom.add(this.reloadButton);
		bottom.add(this.closeButton);

		this.add(BorderLayout.SOUTH, bottom);

		this.pack();
		this.resize(400, 400);

		// get tags and fill combo list
		Vector tags = this.parent.getTags();
		// A null tag list leaves the Choice empty; null or empty entries are skipped.
		if (tags != null) {
			for (int i = 0; i < tags.size(); i++) {
				String tag = (String) tags.elementAt(i);
				if (tag == null || tag.length() == 0) {
					continue;
				}
				this.tagChoice.addItem(tag);
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.saveButton) {
			// Hides only when the parent reports success; dirty is already false, so hide closes
			// directly.
			if (this.saveText()) {
				this.hide();
			}
		} else if (event.getSource() == this.reloadButton) {
			this.reloadText();
		} else if (event.getSource() == this.closeButton) {
			this.hide();
		} else if (event.getSource() == this.insertButton) {
			// Inserts the selected tag and a newline at the start of the current selection.
			int offset = this.editArea.getSelectionStart();
			this.editArea.insertText(this.tagChoice.getSelectedItem() + "\n",
					offset);
			this.dirty = true;
		} else if (event.getSource() == ((CardPanel) this.parent).adminui_.dialog_) { // dialog
																						// window
			if (event.getActionCommand().equals("Yes")) {
				this.saveText();
			}
			// Bypasses the overridden hide because dirty stays true after a No answer, and the
			// dirty check would ask again.
			super.hide();
		}
	}

	public String getName() {
		return this.title;
	}

	public void hide() {
		if (this.dirty) {
			// The window stays visible until the confirmation answer arrives in actionPerformed.
			this.parent.closeConfirmation(this);
		} else {
			super.hide();
		}
	}

	public boolean reloadText() {
		this.dirty = false;
		return this.parent.reloadText(this.getName(), this);
	}

	public boolean saveText() {
		// The flag is cleared before the parent is called, so it stays false even when the save
		// fails.
		this.dirty = false;
		return this.parent.saveText(this.getName(), this.editArea.getText());
	}

	public void setText(final String text) {
		this.editArea.setText(text);
	}

	public void show() {
		// Every opening starts clean with freshly reloaded text before the window appears.
		this.dirty = false;
		this.reloadText();
		super.show();
		this.enable();
	}

} // class TextEditor
