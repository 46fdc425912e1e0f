/*
 * Checked exception; the no-argument constructor supplies a fixed message, the other a caller's.
 */
package itm.nr.index2;

public class AcceleratorTempTreeLimitException extends Exception {
	public AcceleratorTempTreeLimitException() { 
		super("AcceleratorTempTreeLimitExceededException");
	}

    public AcceleratorTempTreeLimitException(String msg) { 
		super(msg);
	}
}
