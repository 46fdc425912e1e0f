/*
 * A scheduled index build, named by NAME so that ScheduledObject finds the ScheduledBuildF card
 * and formats its display text through it.
 */
package itm.nr.nradmin;

/**
 * Holds scheduled build index information
 */

public class ScheduledBuild extends ScheduledObject {
    public static final String NAME = "Build NRindex";

    public ScheduledBuild(SchedulePanel o) {
        super(o);
    }

    public String getName() {
        return NAME;
    }

    public String niceString() {
        writeFace();
        return face.niceString();
    }
}
