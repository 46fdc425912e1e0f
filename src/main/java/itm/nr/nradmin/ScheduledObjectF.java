package itm.nr.nradmin;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Scheduled event panel.
 */
public abstract class ScheduledObjectF extends Panel {
    /**
     * These constants are indexes into rpts and into the repeat Choice. The stored frequency is
     * such an index, so their order must not change.
     */
    public final static int ONCE = 0;
    public final static int HOURLY = 1;
    public final static int DAILY = 2;
    public final static int WEEKDAY = 3;
    public final static int WEEKLY = 4;
    public final static int MONTHLY = 5;
    public final static int YEARLY = 6;
    public final static String rpts[] = {"One Time",
            "Hourly",
            "Daily",
            "Monday thru Friday",
            "Weekly",
            "Monthly",
            "Yearly"};
    protected TextField database = new TextField(10);
    protected TimeField timefield = new TimeField(this);
    protected Button b_updateTime;
    protected Choice repeat = new Choice();

    public ScheduledObjectF() {
        // Items are added in rpts order, so the selected index equals the matching constant.
        for (int i = 0; i < rpts.length; i++)
            repeat.addItem(rpts[i]);
        b_updateTime = new Button("Get Time");
    }

    /**
     * Database the event works on
     *
     * @return database name
     */
    public String getDatabase() {
        return database.getText();
    }

    /**
     * Relative integer index of how often the event is to be repeated.
     *
     * @return index of repetition frequency
     */
    public int getFrequency() {
        return repeat.getSelectedIndex();
    }

    /**
     * The name of the scheduled event.
     *
     * @return name of event
     */
    public abstract String getName();

    /**
     * A well formed NRCP request describing the event
     *
     * @return  the NRCP request, may be null
     */
    public abstract String getRequest();

    /**
     * Time an event next occurs represented as a 14 digit long
     */
    public long getTime() {
        return timefield.getValue();
    }

    public Component getUpdateTimeButton() {
        return b_updateTime;
    }

    public boolean handleEvent(Event e) {
        return super.handleEvent(e);
    }

    /**
     * A nice formatted String for displays
     */
    public abstract String niceString();

    /**
     * make pretty date string
     */
    public static String niceTime(long lt) {
        char date[] = {'1', '9', '7', '0', '0', '1', '0', '1', '0', '0', '0', '0', '0', '0'};
        long i = 1;
        for (int j = 13; j >= 0; j--) {
            date[j] = Integer.toString((int) (lt / i % 10)).charAt(0);
            i *= 10;
        }
        StringBuffer tmp = new StringBuffer(new String(date));
        tmp.insert(12, ':');
        tmp.insert(10, ':');
        tmp.insert(8, ' ');
        tmp.insert(6, '/');
        tmp.insert(4, '/');
        return new String(tmp);
    }

    /**
     * Set the database to work on
     */
    public void setDatabase(String databaseName) {
        // A null database is shown as empty text.
        if (databaseName == null) databaseName = "";
        database.setText(databaseName);
    }

    /**
     * Set the repetition frequency of the build event
     */
    public void setFrequency(int frequency) {
        // This selects by index, which matches the frequency constants.
        repeat.select(frequency);
    }

    /**
     * Set the NRCP request
     */
    public abstract void setRequest(String rqst);

    /**
     * Set the next occurrence time
     */
    public void setTime(long time) {
        timefield.setValue(time);
    }

    /**
     * time database freq request all based on getters
     */
    public String toString() {
        // Unlike ScheduledObject.getValues, the time is printed as a plain long and is not padded
        // to 14 digits.
        return getTime() + " " +
                getFrequency() + " \"" +
                getDatabase() + "\" " +
                getRequest();
    }

}
