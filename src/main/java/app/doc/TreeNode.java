package app.doc;

/**
* A search hit with additional flag and counter fields.
*/
public class TreeNode extends SearchHit {
    public boolean found;
    public boolean encodedPrefixRead;
    public int address;
    public int forValue;
    public int tryValue;

    /**
     * Create a new TreeNode with all flags false and all counters 0.
     */
    public TreeNode() {
        super();
        this.found = false;
        this.encodedPrefixRead = false;
        this.address = 0;
        this.forValue = 0;
        this.tryValue = 0;
    }

    /**
     * Also clears the inherited word, count and position, so one instance can be reused.
     */
    public void reset() {
        word = null;
        count = 0;
        position = 0;
        found = false;
        encodedPrefixRead = false;
        address = 0;
        forValue = 0;
        tryValue = 0;
    }
}
