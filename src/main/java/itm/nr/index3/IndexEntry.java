package itm.nr.index3;

/**
 * A node in a page path.
 */
public class IndexEntry implements Cloneable {

    /** Node name */ 

    public String name;

    /** Node rank */ 

    public int rank;

    /** Node weight */ 

    public int weight;

    /** Node hits */ 

    public int hits;

    /**
     * Node page id
     *
     */
    public int id;

    /** Flag to indcate whether this node
     * is enabled
     */
    public boolean enabled;

    /**
     * Node value
     */
    public String value;

    /**
     * Create an empty node instance
     */
    public IndexEntry() {
    }

    /**
     * Construct a node from its name, rank, weight,
     * hits, page id and enabled flag
     */
    public IndexEntry(String n, 
	int r, 
	int w, 
	int h, 
	int i, 
	boolean e) 
    {
	name = n;
	rank = r;
	weight = w;
	hits = h;
	id = i;
	enabled = e;
	// The value stays null until setValue is called. While it is null, toString leaves it out.
	value = null;
    }

    /**
     * Clone method.
     * 
     * @return and Object
     */
    public synchronized Object clone() {

	try {

	    // super.clone already copies every field. The strings are shared, not copied.
	    IndexEntry copy = (IndexEntry) super.clone();

	    copy.name = name;
	    copy.rank = rank;
	    copy.weight = weight;
	    copy.hits = hits;
	    copy.id = id;
	    copy.enabled = enabled;
	    copy.value = value;

	    return copy;
	}

	// Really this should never happen.

	catch (CloneNotSupportedException e) {

	    return null;
	}
    }

    /**
     * Set value
     */
    public void setValue(String v) {

	value = v;
    }

    /**
     * Return the string value of this entry
     * 
     * @return String
     */
    public String toString() {

	final String enabledFlag;

	if (enabled) {

	    enabledFlag = "T";

	} else {

	    enabledFlag = "F";
	}

	if (value != null) {

  	    // Space-separated fields with T or F for enabled. Example: IndexEntry("a",1,2,3,4,true)
  	    // gives "a 1 2 3 4 T".
  	    return name + " " + rank + " " + weight +

		" " + hits + " " + id + " " + enabledFlag + 
		" " + value;

	} else {

  	    return name + " " + rank + " " + weight +

		" " + hits + " " + id + " " + enabledFlag;

	}
    }
}
