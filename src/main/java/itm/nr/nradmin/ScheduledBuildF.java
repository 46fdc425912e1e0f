/*
 * A card for editing an index-build event: a database field, an activate checkbox, a time field
 * with a Get Time button, and a repeat choice. The database, timefield, b_updateTime and repeat
 * controls are inherited from ScheduledObjectF, and this class only lays them out. getRequest
 * turns the controls into an NRCP INVERT START request, and setRequest reads such a request back
 * into the checkbox and phase choice. SchedulePanel reads the card through getCommand and fills it
 * through ScheduledObject.writeFace.
 */
package itm.nr.nradmin;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * Card panel to schedule a build index event
 */

public class ScheduledBuildF extends ScheduledObjectF {
    private Checkbox autoActivateCheckbox;
    private Choice phaseChoice;

    public ScheduledBuildF() {
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        this.setLayout(gb);

        Label header1_ = new Label("NRindex", Label.LEFT);
        Label header2_ = new Label("Phase", Label.LEFT);

        Label activate_ = new Label("Starting @ ", Label.RIGHT);
        Label repeat_ = new Label(" run ", Label.RIGHT);

        autoActivateCheckbox = new Checkbox("activate");
        phaseChoice = new Choice();

        gb.setConstraints(header1_, CardPanel.getCS(1, 1, 1, 1, 0, 0.0, 0.0, gc.NORTHWEST, 0, 0, 0, 0));
        this.add(header1_);
        gc = CardPanel.getCS(2, 1, 1, 1, 2, 1.0, 0.0, gc.NORTHWEST, 0, 0, 0, 0);
        gb.setConstraints(database, gc);
        this.add(database);
        gc = CardPanel.getCS(3, 1, 1, 1, 0, 0.0, 0.0, gc.NORTHEAST, 0, 0, 0, 5);
        gb.setConstraints(autoActivateCheckbox, gc);
        this.add(autoActivateCheckbox);
        gb.setConstraints(activate_, CardPanel.getCS(1, 2, 1, 1, 0, 0.0, 0.0, gc.NORTHWEST, 0, 0, 0, 0));
        this.add(activate_);
        gc = CardPanel.getCS(2, 2, 1, 1, 2, 1.0, 0.0, gc.NORTHWEST, 0, 0, 0, 0);
        gb.setConstraints(this.timefield, gc);
        this.add(timefield);
        gc = CardPanel.getCS(3, 2, 1, 2, 0, 0.0, 0.0, gc.NORTHEAST, 0, 0, 0, 5);
        gb.setConstraints(b_updateTime, gc);
        this.add(b_updateTime);
        gb.setConstraints(repeat_, CardPanel.getCS(1, 3, 1, 1, 0, 0.0, 0.0, gc.NORTHEAST, 3, 0, 0, 0));
        this.add(repeat_);
        gc = CardPanel.getCS(2, 3, 0, 1, 2, 1.0, 0.0, gc.NORTHEAST, 3, 0, 0, 5);
        gb.setConstraints(repeat, gc);
        this.add(repeat);

        // Set up the phase choice box
        phaseChoice.addItem("1");
        phaseChoice.addItem("2");
        phaseChoice.addItem("4");

    }

    public boolean getAutoActivate() {
        return autoActivateCheckbox.getState();
    }

    public String getName() {
        return ScheduledBuild.NAME;
    }

    public int getPhase() {
        return 1;
    }

    /**
     * With activate checked and database books this builds NRCP/1.0 INVERT START T 1 "books". An
     * empty database yields null, and ScheduledObjectF.toString then prints "null" as the request.
     */
    public String getRequest() {
        String prefix = "NRCP/1.0";
        String verb = "INVERT";
        String subject = "START";
        String activateFlag = "F";
        if (getAutoActivate()) activateFlag = "T";
        int phaseValue = getPhase();
        String phase = String.valueOf(phaseValue);
        String database = getDatabase();
        String tmp = null;
        if (database != null && database.length() != 0)
            tmp = prefix + " " + verb + " " + subject + " "
                    + activateFlag + " " + phase + " " + "\"" + database + "\"";
        return tmp;
    }

    public boolean handleEvent(Event e) {
        switch (e.id) {
            case Event.KEY_PRESS:
                // Tab moves focus from database to checkbox, to time field, to Get Time, to
                // repeat. Returning true consumes the key; a tab on any other component returns
                // false and skips the superclass handler.
                if (e.key == Event.TAB) {
                    if (e.target == database) autoActivateCheckbox.requestFocus();
                    else if (e.target == autoActivateCheckbox)
                        timefield.requestFocus();
                    else if (e.target == timefield)
                        b_updateTime.requestFocus();
                    else if (e.target == b_updateTime)
                        repeat.requestFocus();
                    else if (e.target == this)
                        database.requestFocus();
                    else
                        return false;
                    return true;
                } else
                    break;
            default:
                break;
        }
        return super.handleEvent(e);
    }

    public String niceString() {
        // getFrequency is the repeat choice's index, which picks the matching rpts label; niceTime
        // splits the 14 digits into year/month/day hour:minute:second. A trailing " *" marks
        // auto-activation.
        String repeat = "Build " + getDatabase() + " at " + ScheduledObjectF.niceTime(getTime())
                + " " + rpts[getFrequency()];
        if (getAutoActivate()) repeat += " *";
        return repeat;
    }

    public void setAutoActivate(boolean b) {
        autoActivateCheckbox.setState(b);
    }

    /**
     * Selects the phase choice at the given index
     */
    public void setPhase(int phase) {
        // Takes a Choice index, not a phase value.
        phaseChoice.select(phase);
    }

    /**
     * Sets the phase and the auto activation from an NRCP request
     */
    public void setRequest(String request) {
        MadTokenizer tok;
        String activateString, phaseString;

        tok = new MadTokenizer();
        tok.getArgs(request);
        tok.getToken(0);
        tok.getToken(1);
        tok.getToken(2);
        activateString = tok.getToken(3);
        phaseString = tok.getToken(4);
        tok.getToken(5);
        // A request lacking the activate or phase token leaves both controls unchanged.
        if (activateString == null || activateString.length() == 0 ||
                phaseString == null || phaseString.length() == 0) return;

        // Set the Phase
        try {
            // The phase is parsed and then selected by its text, so "04" selects "4"; a
            // non-numeric phase falls back to the first item.
            phaseChoice.select(String.valueOf(Integer.parseInt(phaseString)));
        } catch (NumberFormatException nfe) {
            setPhase(0);
        }
        // Set the Autoactivation
        if (activateString.equals("T")) setAutoActivate(true);
        else setAutoActivate(false);
    }

}
