/*
 * Checked exception, with a fixed default message or a caller-supplied one.
 */
package itm.nr.index2;

public class MaxNodesException extends Exception {
	public MaxNodesException() { 
		super("MaxNodesExceededException");
	}

    public MaxNodesException(String msg) { 
		super(msg);
	}
}
