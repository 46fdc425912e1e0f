package itm.nr.nradmin;

/**
 * general event occuring in the future
 */
public abstract class ScheduledObject {
    private String database;
    private long time;
    private int frequency;
    private String request;
    private SchedulePanel panel;
    protected ScheduledObjectF face;

    /**
     * getName() runs before the subclass constructor body, so it must not rely on subclass fields.
     * ScheduledBuild returns a constant. face is null if the panel has no card of that name.
     */
    public ScheduledObject(SchedulePanel o) {
        panel = o;
        face = panel.getCommand(getName());
    }

    /**
     * Database affected by event
     *
     * @return database name, may be null
     */
    public String getDatabase() {
        return database;
    }

    public ScheduledObjectF getFace() {
        return face;
    }

    /**
     * Relative integer index of how often the event is to be repeated.
     *
     * @return index of repetition frequency
     */
    public int getFrequency() {
        return frequency;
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
    public String getRequest() {
        return request;
    }

    /**
     * Time an event next occurs represented as a 14 digit long
     */
    public long getTime() {
        return time;
    }

    /**
     * time database freq request all based on getters
     */
    public String getValues() {
        // Example: 19991231235900 2 "docs" NRCP/1.0 INVERT START T 1 "docs". This is the layout
        // setValues(String) parses after "SCHEDULE ", and it is the string change and delete send
        // to identify an event.
        return stringTime(getTime()) + " " +
                getFrequency() + " \"" +
                getDatabase() + "\" " +
                getRequest();
    }

    /**
     * A nice String for displays
     */
    public abstract String niceString();

    /**
     * make pretty date string
     */
    public static String niceTime(long lt) {
        // Only the last 14 decimal digits are used, and every preset digit is overwritten.
        // Example: 19991231235900 becomes 1999/12/31 23:59:00.
        char date[] = {'1', '9', '7', '0', '0', '1', '0', '1', '0', '0', '0', '0', '0', '0'};
        long i = 1;
        for (int j = 13; j >= 0; j--) {
            date[j] = Integer.toString((int) (lt / i % 10)).charAt(0);
            i = i * 10;
        }
        StringBuffer tmp = new StringBuffer(new String(date));
        // Separators are inserted from the highest position down, so each offset still refers to
        // the original digits.
        tmp.insert(12, ':');
        tmp.insert(10, ':');
        tmp.insert(8, ' ');
        tmp.insert(6, '/');
        tmp.insert(4, '/');
        return new String(tmp);
    }

    /**
     * Copies data from the layout face into our fields
     */
    public void readFace() {
        // The face must be a ScheduledBuildF, or the cast throws ClassCastException.
        ScheduledBuildF scf = (ScheduledBuildF) getFace();
        if (scf != null) {
            setDatabase(scf.getDatabase());
            setTime(scf.getTime());
            setFrequency(scf.getFrequency());
            setRequest(scf.getRequest());
        }
    }

    /**
     * Set the database to work on
     */
    public void setDatabase(String database) {
        this.database = database;
    }

    /**
     * Set the repetition frequency of the build event
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Set the NRCP request
     */
    public void setRequest(String request) {
        this.request = request;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Sets all the field values
     */
    public void setValues(long tm, int freq, String database, String request) {
        setTime(tm);
        setFrequency(freq);
        setDatabase(database);
        setRequest(request);
    }

    /**
     * Sets all the field values given a well formed request to unpack
     */
    public void setValues(String request) {
        String time, database, tmpRequest;
        int freq;
        long tm;

        int tokPosition = 0;
        try {
            // The layout is: optional "SCHEDULE " prefix, 14-digit time, space, one-digit
            // frequency, space, quoted database, space, then the request.
            if (request.substring(0, "SCHEDULE".length()).equals("SCHEDULE"))
                tokPosition = "SCHEDULE".length() + 1;
            time = request.substring(tokPosition, tokPosition + 14); // fourteen digits date
            tm = new Long(time).longValue();
            tokPosition += 15;
            // The frequency is read as a single digit, which covers the indexes 0 to 6.
            freq = Integer.parseInt(String.valueOf(request.charAt(tokPosition)));
            tokPosition += 2;
            database = "";
            // Without an opening quote the method returns and no field is set.
            if (request.charAt(tokPosition) == '"') tokPosition++;
            else return;
            while (request.charAt(tokPosition) != '"') {
                database += "" + request.charAt(tokPosition);
                tokPosition++;
            }
            // This skips the closing quote and the following space.
            tokPosition += 2;
            tmpRequest = request.substring(tokPosition);
            // Fields are set only after the whole line has parsed, so a failed parse leaves them
            // unchanged.
            setValues(tm, freq, database, tmpRequest);
        } catch (IndexOutOfBoundsException e) {
            System.out.println("ouch" + e);
        } catch (java.lang.NumberFormatException e) {
            System.out.println("ouch" + e);
        }
    }

    /**
     * long time to a 14 digit date string
     */
    public static String stringTime(long lt) {
        // The result is always 14 characters, and higher digits are dropped.
        char date[] = {'1', '9', '7', '0', '0', '1', '0', '1', '0', '0', '0', '0', '0', '0'};
        long i = 1;
        for (int j = 13; j >= 0; j--) {
            date[j] = Integer.toString((int) (lt / i % 10)).charAt(0);
            i = i * 10;
        }
        return new String(date);
    }

    /**
     * time frequency database request
     */
    public final String toString() {
        // This is final, so the string that identifies an entry to the server is always
        // getValues().
        return getValues();
    }

    /**
     * Writes all the field values to the face
     */
    public void writeFace() {
        ScheduledBuildF scf = (ScheduledBuildF) getFace();
        if (scf != null) {
            scf.setDatabase(getDatabase());
            scf.setTime(getTime());
            scf.setFrequency(getFrequency());
            scf.setRequest(getRequest());
        }
    }

}
