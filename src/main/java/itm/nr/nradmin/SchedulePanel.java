/*
 * Shows the NR server's scheduled events in a list, lets the user edit one on a card, and sends
 * add, delete, change or run-now requests. reloadSchedules clears schedules and asks the server
 * for its events, passing this panel as the receiver. notify turns each "SCHEDULE" line into a
 * ScheduledBuild, and refreshList copies the entries into scheduleList, so row i always matches
 * element i. Selecting a row calls getSelected, which writes that entry onto its card and shows
 * the card through selectCard; that sets visible, the card addEvent and changeEvent read from.
 * Cards must be registered with addCard before notify runs, because each ScheduledObject looks up
 * its card by name when it is built.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Hashtable;
import java.util.Vector;

/**
 * general event scheduling entry/edit panel for NRAdmin
 */
public class SchedulePanel extends CardPanel implements NetworkReceiver {
    private Button addButton;
    private Button deleteButton;
    private Button changeButton;
    private Button goNowButton;
    /**
     * Rows are rebuilt only by refreshList, in the same order as schedules, so a list index can be
     * used directly as a Vector index.
     */
    private List scheduleList;
    private Vector schedules; // holds objects scheduled
    private Choice eventChoice;
    private BoundPanel boundPanel;
    private Panel cardPanel;
    private CardLayout cardLayout;
    /**
     * Maps card name to card; ScheduledObject's constructor calls getCommand(name), which reads
     * this map.
     */
    private Hashtable cardsByName = new Hashtable();
    /**
     * The card currently shown, returned by getCommand(); it is null whenever selectCard was given
     * a name that is not registered.
     */
    private ScheduledObjectF visible = null;

    public SchedulePanel(AdminUI a,Vector appRegionPanels) {
        super(a,appRegionPanels);

        BoundPanel cardB;
        Container cardContainer;
        Panel childPanel = new Panel();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        childPanel.setLayout(gb);

        // the vector holding the scheduled objects shown in the list
        schedules = new Vector();

        // Build the scheduleList
        scheduleList = new List();
        scheduleList.setFont(new Font("Dialog", Font.PLAIN, 12));
        gc = getCS(1, 1, 2, 1, 1, 1.0, 0.5,
                gc.NORTHWEST, 0, 0, 0, 5);
        gb.setConstraints(scheduleList, gc);
        childPanel.add(scheduleList);

        // build the chooser for available schedules
        eventChoice = new Choice();
        gc = getCS(1, gc.RELATIVE, 2, 1, 2, 1.0, 0.0,
                gc.NORTHWEST, 0, 0, 0, 5);
        gb.setConstraints(eventChoice, gc);
        childPanel.add(eventChoice);

        // Put an empty card panel into a bound panel
        cardLayout = new CardLayout();
        cardPanel = new Panel();
        cardPanel.setLayout(cardLayout);
        cardB = new BoundPanel(cardPanel, true);

        gc = getCS(1, gc.RELATIVE, 2, 1, 1, 1.0, 0.5,
                gc.NORTHWEST, 3, 0, 3, 5);
        gb.setConstraints(cardB, gc);
        childPanel.add(cardB);

        Label stickyNote = new Label("Note: Logout for scheduled events to be active.", Label.LEFT);
        gb.setConstraints(stickyNote, getTFCS(1, gc.RELATIVE));
        childPanel.add(stickyNote);

        cardContainer = new Panel();
        cardContainer.setLayout(new GridLayout(1, 5));

        addButton = new Button("Add");
        changeButton = new Button("Change");
        deleteButton = new Button("Delete");
        goNowButton = new Button("Go Now!");
        cardContainer.add(addButton);
        cardContainer.add(changeButton);
        cardContainer.add(deleteButton);
        Canvas spacer = new Canvas();
        cardContainer.add(spacer);
        cardContainer.add(goNowButton);
        gc = getCS(1, gc.RELATIVE, 2, 1, 2, 1.0, 0.0,
                gc.NORTHEAST, 5, 0, 0, 5);
        gb.setConstraints(cardContainer, gc);
        childPanel.add(cardContainer);

        // Bind childPanel which includes schedule list, add delete and change
        boundPanel = new BoundPanel(this.getName(), childPanel, true);
        setLayout(new BorderLayout());
        add("Center", boundPanel);

        // selectCard is given only the name of a second, new ScheduledBuildF, which is
        // ScheduledBuild.NAME, so the card registered on the line above is found and shown.
        addCard(new ScheduledBuildF());
        selectCard(new ScheduledBuildF().getName());
    }

    public void active() {
        setScope();
        // The scheduled events are refetched and redrawn on every activation; the database name is
        // pushed onto the visible card only when the current database is valid.
        state_.change(CURRENT_CHANGED, this);
        reloadSchedules();
        refreshList();
        if (!isDatabaseValid())
            ;
        else
            getCommand().setDatabase(getDatabaseName());
    }

    /**
     * add to the list of cards which are available
     */
    private void addCard(ScheduledObjectF card) {
        // The card name is used as the CardLayout key, the Choice item and the map key, so
        // selectCard can switch all three with one string.
        cardPanel.add(card.getName(), card);
        eventChoice.addItem(card.getName());
        cardsByName.put(card.getName(), card);
    }

    /**
     * change the current event schedule
     */
    private void changeEvent() {

        String oldSchedule, newSchedule;
        NetworkResult n;

        try {
            // With nothing selected getSelectedIndex returns -1, and elementAt(-1) throws
            // ArrayIndexOutOfBoundsException; the catch falls through to the help call at the end.
            ScheduledObject o = (ScheduledObject) schedules.elementAt(scheduleList.getSelectedIndex());
            if (o == null) help("Change what?");
            else if ((oldSchedule = o.toString()) == null || oldSchedule.length() == 0) help("Change what?");
            else {
                ScheduledObjectF found = getCommand();
                if (found != null) {
                    newSchedule = found.toString();
                    if ((newSchedule == null) || (newSchedule.length() == 0))
                        help("Change what?");
                    else {
                        // The old event is deleted before the new one is set. If the delete fails,
                        // nothing is set; if the set fails, the old event is already gone from the
                        // server.
                        n = net.schedule().delete(getHost(), getPort(), oldSchedule);
                        if (!n.isOK()) {
                            alert("Failed to delete the old event: " + n.getReason());
                            help("Change what?");
                        } else {
                            n = net.schedule().set(getHost(), getPort(), newSchedule);
                            if (!n.isOK()) alert("Failed to add the new event: " + n.getReason());
                        }
                    }
                } else help("Change what?");
            }
            // Returning here keeps a handled request from also reaching the trailing help call.
            return;
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        help("Change what?");
    }

    /**
     * delete  an event from the current schedule
     */
    private void deleteEvent() {

        String oldSchedule;
        NetworkResult n;

        try {
            ScheduledObject o = (ScheduledObject) schedules.elementAt(scheduleList.getSelectedIndex());
            if (o == null) help("Delete what?");
            else if ((oldSchedule = o.toString()) == null || oldSchedule.length() == 0) help("Delete what?");
            else {
                n = net.schedule().delete(getHost(), getPort(), oldSchedule);
                if (!n.isOK()) alert("Failed to delete the old event: " + n.getReason());
            }
            return;
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        help("Delete what?");
    }

    protected ScheduledObjectF getCommand() {
        return visible;
    }

    /**
     * gets the specified card
     */
    protected ScheduledObjectF getCommand(String name) {
        return (ScheduledObjectF) cardsByName.get(name);
    }

    /**
     * get list of scheduled events from NR
     */
    private void reloadSchedules() {
        // The vector is emptied first so that notify rebuilds it from the server's reply; on
        // failure it holds only what notify received.
        schedules.removeAllElements();
        NetworkResult n = net.schedule().get(getHost(), getPort(), this);
        if (!n.isOK()) alert("Failed to get schedules: " + n.getReason());
    }

    public String getHelpKey() {
        return "P_SCHEDULE";
    }

    public String getInfo() {
        return "Manage scheduled events.";
    }

    public String getName() {
        return "Event Scheduler";
    }

    /**
     * get the scheduled object for the selected index
     */
    public ScheduledObject getSelected(int index) {
        // Returns null when the index is out of range, for example getSelected(0) on an empty
        // list, because elementAt throws and the exception is caught.
        ScheduledObject scheduled = null;

        try {
            scheduleList.select(index);
            scheduled = (ScheduledObject) schedules.elementAt(index);
            if (scheduled != null) {
                ScheduledObjectF faced = scheduled.getFace();
                if (faced != null) {
                    String faceName = faced.getName();
                    if (faceName != null) {
                        // Copies database, time, frequency and request onto the card; for
                        // ScheduledBuildF the request also sets the activate checkbox.
                        scheduled.writeFace();
                        selectCard(faceName);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return scheduled;
    }

    /**
     * Stops the time field of the visible card before switching to another
     * panel, so it does not keep running while off-stage.
     */
    public void go(CardPanel card) {
        if (visible != null && visible.timefield != null) visible.timefield.stop();
        super.showCard(card);
    }

    /**
     * start an index build right away with the current card's request
     */
    private void startInversion() {
        MadTokenizer token;
        String activateString, database;
        boolean activateFlag = false;
        int phase;
        NetworkResult n;

        // The card's request has the form NRCP/1.0 INVERT START <T|F> <phase> "<database>". Only
        // tokens 3 to 5 are used: for "... START T 1 \"books\"" the flag is true, the phase is 1
        // and token 5 names the database. A missing or non-numeric phase becomes 1.
        String request = getCommand().getRequest();
        token = new MadTokenizer();
        token.getArgs(request);
        token.getToken(0);
        token.getToken(1);
        token.getToken(2);
        activateString = token.getToken(3);
        if (activateString != null && activateString.equals("T")) activateFlag = true;
        try {
            phase = Integer.parseInt(token.getToken(4));
        } catch (NullPointerException npe) {
            phase = 1;
        } catch (NumberFormatException nfe) {
            phase = 1;
        }
        database = token.getToken(5);
        if (database != null) {
            n = net.index().start(getHost(), getPort(), activateFlag, phase, database, false);
            if (!n.isOK()) alert("Inversion failed: " + n.getReason());
            else {
                // point the UI at the database and show the inversion progress
                adminui_.setDatabase(new ConfigObject(database));
                adminui_.showInversionProgress();
            }
        } else help("Start what?...");
    }

    public boolean handleEvent(Event e) {
        switch (e.id) {
            case Event.LIST_SELECT:
                // show the selected schedule on its card
                if (scheduleList != null)
                    getSelected(scheduleList.getSelectedIndex());
                break;
            case Event.ACTION_EVENT:
                if (e.target == goNowButton) {
                    startInversion();
                } else if (e.target == eventChoice) {
                    // nothing to do for the chooser
                } else if (e.target == addButton) {
                    // After each edit the list is refetched and redrawn, and row 0 is loaded onto
                    // the card, so the card then shows the first entry rather than what was just
                    // typed.
                    addEvent();
                    reloadSchedules();
                    refreshList();
                    getSelected(0);
                } else if (e.target == deleteButton) {
                    deleteEvent();
                    reloadSchedules();
                    refreshList();
                    getSelected(0);
                } else if (e.target == changeButton) {
                    changeEvent();
                    reloadSchedules();
                    refreshList();
                    getSelected(0);
                } else {
                    // refresh selected card with the time from the NRCP client
                    if (getCommand() != null &&
                            getCommand().getUpdateTimeButton() == e.target) {
                        // The Get Time button lives on the card; its action event reaches this
                        // panel from the card and is matched by comparing it with the card's
                        // button.
                        getCommand().setTime(adminui_.getNRCPClient().getTime());
                    }
                }
                break;
            default:
                break;
        } // switch
        return super.handleEvent(e);
    }

    /**
     * add an event to the list
     */
    private void addEvent() {
        ScheduledObjectF found = getCommand();
        if (found != null) {
            // The card's toString joins the raw time, frequency index, quoted database and request
            // with spaces.
            String newSchedule = found.toString();
            if (newSchedule == null || newSchedule.length() == 0) help("Insert what?");
            else {
                NetworkResult n = net.schedule().set(getHost(), getPort(), newSchedule);
                if (!n.isOK()) alert("Failed to add the new event: "
                        + n.getReason());
            }
            return;
        }
        help("Insert what?");
    }

    /**
     * receive list of scheduled events from NR
     */
    public void notify(String item) {
        if (item != null) {
            if (item.startsWith("SCHEDULE")) {
                // Lines not starting with "SCHEDULE" are ignored. setValues expects "SCHEDULE", a
                // 14-digit time, a one-digit frequency, a quoted database and the request, each
                // separated by one space.
                ScheduledObject sIndex = new ScheduledBuild(this);
                sIndex.setValues(item);
                schedules.addElement(sIndex);
            }
        }
    }

    /**
     * display the currently selected schedule indexed by name
     */
    private void selectCard(String name) {
        // visible is cleared first, so an unknown name leaves no card active and later edits
        // report help instead of using a stale card.
        visible = null;
        ScheduledObjectF found = getCommand(name);

        if (found != null) {
            eventChoice.select(found.getName());
            cardLayout.show(cardPanel, found.getName());
            visible = found;
        }
    }

    /**
     * redraw the schedule list
     */
    private void refreshList() {
        ScheduledObject scobj;

        if (schedules == null || scheduleList == null) return;

        int cnt = scheduleList.countItems();
        if (cnt > 0)
            scheduleList.delItems(0, cnt - 1);
        scheduleList.clear();
        for (int i = 0; i < schedules.size(); i++) {

            scobj = (ScheduledObject) schedules.elementAt(i);
            // ScheduledBuild.niceString writes each entry onto the shared card before formatting
            // it, so after the loop the card holds the last entry's values.
            scheduleList.addItem(scobj.niceString());
        }
    }

}
