package search.util;

import java.io.PrintStream;

/**
 * Offset, size and level of a section.
 */

public class SectionRange implements Cloneable {

    public int offset = 0; 
    public int size = 0;   
    private int level;

    /**
     * Clones the object.
     * @return The clone object.
     */
    public synchronized Object clone() {
        try {
            // super.clone already copies every field, level included, so the two assignments
            // change nothing.
            SectionRange clone = (SectionRange)super.clone();
            clone.offset = offset;
            clone.size = size;
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not reached, since this class implements Cloneable.
            return null;
        }
    }
    
    public int getLevel () { return level; }
    
    /**
     * Displays the object contents to a stream.
     * @param ps The stream to be dumped to.
     */
    public void dump (PrintStream ps) {
        ps.println("offset: "+offset);
        ps.println("size: "+size);
    }

    public void setLevel (int level) {this.level = level;}
    
}
