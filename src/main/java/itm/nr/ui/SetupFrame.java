/*
 * Lets the user enter the CD-ROM path, checks that it names an existing directory, stores it in
 * the application settings and reloads them. A static reference to the open window lets callers
 * test it with isOpen and raise it with bringToFront; Cancel, closing the window and a successful
 * apply all clear it. The constructor lays out one label and field row through addRow, adds a
 * centred button panel below it, and pre-fills the field from the stored path.
 */
package itm.nr.ui;

import search.util.IndexControl;
import search.util.Log;
import search.util.AppSettings;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.File;
import java.io.IOException;

/**
 * SetupFrame presents a interface for user to setup the CD-ROM drive path.
 * <ul>
 * <li>bring to front</li>
 * <li>setup CD-ROM path</li>
 * <li>reload setting from config file</li>
 * </ul>
 */

public class SetupFrame extends Frame {
    private TextField pathField;
    private Button okButton, cancelButton, helpButton;

    /**
     * Shared by all instances; each constructor overwrites it, so only the most recently created
     * window is tracked.
     */
    private static Frame openWindow = null;

    public SetupFrame() {
        super("NetResults Setup");
        openWindow = this;

        Container P;

        setResizable(true);

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 1;
        addRow("CD-ROM path:", pathField = new TextField(), null, layout, c);
        String cdPath = AppSettings.getCdPath();
        // A drive path is stored with a leading slash by applyPath, so dropping the first
        // character shows a stored "/e:" as "e:".
        if (cdPath.indexOf(':') >= 0)
            cdPath = cdPath.substring(1);

        pathField.setText(cdPath);

        P = new Panel();
        P.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
        c.gridwidth = 1;
        P.add(okButton = new Button("OK"));
        P.add(cancelButton = new Button("Cancel"));
        P.add(helpButton = new Button("Help"));

        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 0, 0, 0);
        c.anchor = GridBagConstraints.SOUTH;
        layout.setConstraints(P, c);
        add(P);

        pack();
        show();
        // Resizing after pack replaces the packed size with a fixed 225 by 150.
        resize(225, 150);

        pathField.requestFocus();
    }

    public boolean action(Event evt, Object arg) {
        if (evt.target instanceof Button) {
            // The help message is non-modal, so the setup window stays usable while it is shown.
            if (evt.target == helpButton) {
                // Display a help dialog
                new MessageDialog(
                        openWindow,
                        "NetResults needs the path to the CD-ROM drive\n"
                                + "so that it can build URLs to the CD-ROM documents.\n\n"
                                + "If you are on UNIX or Mac, enter the path such as:\n"
                                + "/cdrom/javaone\n\n"
                                + "If you are running Windows, enter the drive letter such as:\n"
                                + "e:\n", "Help", MessageDialog.BUTTON_OK,
                        false);
                return true;
            } else if (evt.target == cancelButton) {
                hide();
                dispose();
                openWindow = null;
                return true;
            } else {
                applyPath();
                return true;
            }
        }
        return false;
    }

    /**
     * Places the label in column 1 and the input in column 2 of the row the caller set in c.gridy,
     * with the input stretching across the remaining width; gridwidth is reset to 1 on exit for
     * the next row.
     */
    void addRow(String label, Component input, Button button,
            GridBagLayout layout, GridBagConstraints c) {
        Label L;

        // insets, padding
        c.insets = new Insets(5, 5, 5, 5);

        c.fill = GridBagConstraints.NONE;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.gridwidth = 1;

        c.gridx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;

        add(L = new Label(label, Label.LEFT));
        layout.setConstraints(L, c);

        // The optional button reuses the label's constraints, so both go into column 1 of the same
        // row.
        if (button != null) {
            add(button);
            layout.setConstraints(button, c);
        }

        c.weightx = 1.0;
        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHWEST;

        add(input);
        layout.setConstraints(input, c);

        c.gridwidth = 1;
    }

    /**
     * Returns true if the dialog is currently open
     */
    public static boolean isOpen() {
        return (openWindow != null);
    }

    public boolean handleEvent(Event evt) {

        // Clearing the static slot makes isOpen report false, so the next setup request builds a
        // new window.
        if (evt.id == Event.WINDOW_DESTROY) {
            dispose();
            openWindow = null;
        }
        return super.handleEvent(evt);
    }

    private void applyPath() {
        String path = pathField.getText().trim();

        // Blank input is ignored silently and the window stays open.
        if (path.length() == 0)
            return;

        if (path.length() == 1)
            path += ":"; // assume lonesome letter is drive

        // Backslashes become slashes and one trailing slash is dropped, so "e:\" becomes "e:/" and
        // then "e:".
        String normalizedPath = path.replace('\\', '/');
        if (normalizedPath.endsWith("/") == true) {
            normalizedPath = normalizedPath.substring(0, normalizedPath.length() - 1);
        }

        String checkPath;
        // A drive path such as "e:" is checked as "e:/.", while "/cdrom/javaone" is checked as
        // "/cdrom/javaone/".
        if (normalizedPath.indexOf(':') >= 0) {
            checkPath = normalizedPath + '/' + ".";
        } else {
            checkPath = normalizedPath + '/';
        }
        boolean invalid = false;
        File pathF = new File(checkPath);
        // A missing path and a path that is not a directory both fail the same way: a modal
        // message, then return with the window still open for correction.
        if (!pathF.exists()) {
            invalid = true;
        } else if (pathF.isDirectory() == false) {
            invalid = true;
        }

        // Make sure path directory is valid
        if (invalid) {
            new MessageDialog(this, normalizedPath + " is an invalid path.\n"
                    + "Make sure that the CD-ROM is in the drive.",
                    "Invalid path", MessageDialog.BUTTON_OK, true);
            return;
        }

        // A drive path is stored with a leading slash, so "e:" becomes "/e:", which the
        // constructor strips again when it pre-fills the field.
        if (normalizedPath.indexOf(':') >= 0)
            normalizedPath = '/' + normalizedPath;
        AppSettings.setCdPath(normalizedPath);

        // The new path is stored before reload is called; if reload fails the error is only
        // logged, and the window still closes.
        try {
            AppSettings.reload();
            IndexControl.restartFileCleaner();
        } catch (IOException ex) {
            Log.log(this.toString(), ex, "Unable to reload server properties");
        }

        Log.log(this.toString(), AppSettings.getCdPath(), 2);
        hide();
        dispose();
        openWindow = null;
    }

    /**
     * Bring setup dialog to front.
     */
    public static void bringToFront() {
        // Does nothing when no setup window is open.
        if (openWindow != null)
            openWindow.toFront();
    }

}
