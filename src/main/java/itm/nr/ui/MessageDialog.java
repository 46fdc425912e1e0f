package itm.nr.ui;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A dialog for displaying error / help message. buttons can be OK button,
 * cancel button or both OK and Cancel.
 */

public class MessageDialog extends Dialog {
    /**
     * Button type constant
     */
    public static int BUTTON_OK = 1;

    /**
     * Button type constant
     */
    public static int BUTTON_CANCEL = 2;

    /**
     * Buttons
     */
    private Button okButton, cancelButton;

    /**
     * Constructor
     * 
     * @param owner
     *            owner Frame of this Dialog.
     * @param message
     *            message to display in this dialog.
     * @param title
     *            title of this dialog.
     * @param buttons
     *            buttons of this dialog.
     * @param modal
     *            flag of whether the dialog is modal.
     */
    public MessageDialog(Frame owner, String message, String title,
            int buttons, boolean modal) {
        super(owner, title, modal);

        Vector lines = splitLines(message);
        int lineCount = lines.size() + 1;
        int width = maxLineLength(lines);

        setResizable(true);

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 1;
        c.gridy = 1;
        TextArea messageArea = new TextArea(message, lineCount, width);
        messageArea.setEditable(false);
        layout.setConstraints(messageArea, c);
        add(messageArea);

        c.gridwidth = 1;
        if ((buttons & BUTTON_OK) != 0) {
            okButton = new Button("OK");
            c.gridx = 1;
            c.gridy = 2;
            c.weightx = 0.5;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(5, 0, 0, 0);
            if ((buttons & BUTTON_CANCEL) != 0) {
                c.anchor = GridBagConstraints.SOUTHEAST;
            } else {
                c.anchor = GridBagConstraints.CENTER;
            }
            layout.setConstraints(okButton, c);
            add(okButton);
        }

        if ((buttons & BUTTON_CANCEL) != 0) {
            cancelButton = new Button("Cancel");
            c.gridx = 2;
            c.gridy = 2;
            c.weightx = 0.5;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.SOUTHWEST;
            c.insets = new Insets(5, 5, 0, 0);
            layout.setConstraints(cancelButton, c);
            add(cancelButton);
        }

        pack();
        show();
        resize(400, 200);
    }

    /**
     * Perform actions
     */
    public boolean action(Event evt, Object arg) {
        if (evt.target instanceof Button) {
            hide();
            dispose();
            if (evt.target == okButton) {
                onOk();
            } else if (evt.target == cancelButton) {
                onCancel();
            }
            return true;
        }
        return false;
    }

    /**
     * Called when OK is pressed.
     */
    protected void onOk() {
    }

    /**
     * Called when Cancel is pressed or the dialog is closed.
     */
    protected void onCancel() {
    }

    private Vector splitLines(String message) {
        StringTokenizer st = new StringTokenizer(message, "\n");
        Vector lines = new Vector();
        while (st.hasMoreTokens()) {
            lines.addElement(st.nextToken());
        }
        return lines;
    }

    /**
     * evaluate events
     */
    public boolean handleEvent(Event evt) {
        if (evt.id == Event.WINDOW_DESTROY) {
            dispose();
            onCancel();
        }
        return super.handleEvent(evt);
    }

    private int maxLineLength(Vector lines) {
        int maxLen = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.length() > maxLen)
                maxLen = line.length();
        }

        return maxLen;
    }
}
