/*
 * Builds a small top-level window whose menu bar offers setup, shutdown and an about message, and
 * sends each choice to the setup window, a shutdown confirmation or a modal message dialog. The
 * constructor shows the frame and, when its flag is true, opens the setup window at once. Closing
 * the window does not close it directly; it raises the same shutdown confirmation as the menu
 * item.
 */
package itm.nr.ui;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

/**
 * This frame presents a option to set up search path and shutdown option.
 */

public class MainFrame extends Frame {

    /**
     * These labels are also the keys that action compares against the event's argument string, so
     * editing a label changes both what the menu shows and what gets matched.
     */
    private final static String MENU_SETUP = "Setup...";
    private final static String MENU_SHUTDOWN = "Shutdown";
    private final static String MENU_ABOUT = "About...";

    public MainFrame(boolean setup) {
        super("NetResults Desktop Edition");
        resize(300, 100);
        
        MenuBar menuBar = new MenuBar();
        setMenuBar(menuBar);
        
        // NetResults menu
        Menu nrMenu = new Menu("NetResults");
        nrMenu.add(new MenuItem(MENU_SETUP));
        nrMenu.add(new MenuItem(MENU_SHUTDOWN));
        menuBar.add(nrMenu);

        // about menu
        Menu helpMenu = new Menu("About");
        helpMenu.add(new MenuItem(MENU_ABOUT));
        menuBar.add(helpMenu);

        show();

        // Unlike the menu path in action, this opens the setup window without first checking
        // isOpen.
        if (setup)
            new SetupFrame();
    }

    /**
     * Handle menu events.
     */
    public boolean action(Event evt, Object arg) {
        if (evt.target instanceof MenuItem) {
            if (((String) evt.arg).equals(MENU_SETUP)) {
                // Keeps a single setup window: an open one is raised rather than replaced, since a
                // new one would overwrite the static reference that SetupFrame tracks.
                if (SetupFrame.isOpen())
                    SetupFrame.bringToFront();
                else
                    new SetupFrame();
                return true;
            } else if (((String) evt.arg).equals(MENU_SHUTDOWN)) {
                new ShutdownDialog(this);
                return true;
            } else if (((String) evt.arg).equals(MENU_ABOUT)) {
                String message = "NetResults V1.2\n\n"
                        + "Example Software Inc.\n"
                        + "100 Main Street, Suite 1\n"
                        + "Springfield, Region, A1A 1A1, Country\n\n"
                        + "(555) 010-0000\n" + "www.search.example";
                new MessageDialog(this, message, "About NetResults",
                        MessageDialog.BUTTON_OK, true);
                return true;
            }
        }
        // Any action that is not a recognised menu item returns false, so it continues up the AWT
        // event chain.
        return false;
    }

    public boolean handleEvent(Event evt) {
        // Returning true stops the default close handling, so the frame stays up and the decision
        // is left to the shutdown dialog.
        if (evt.id == Event.WINDOW_DESTROY) {
            new ShutdownDialog(this);
            return true;
        }
        return super.handleEvent(evt);
    }
}
