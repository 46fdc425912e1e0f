/*
 * Mutable record of an offset and a size, both starting at zero, plus a state value with a getter
 * and setter. clone copies all three fields; dump prints only offset and size.
 */
package search.util;

import java.io.PrintStream;

/**
 * Extent.
 */
public class Extent2 implements Cloneable{
	
  public int offset = 0;
  public int size = 0; 
  private int state;

  public synchronized Object clone() {
    try {
        Extent2 res = (Extent2)super.clone();
        res.offset = offset;
        res.size = size;
        return res;
    } catch(CloneNotSupportedException cnse){
        return(null);
    }
  }


    public int getState() { 
        return state; 
    }
    
    public void dump(PrintStream out) {
	    out.println("offset: " + offset);
	    out.println("size: " + size);
    }
    public void setState(int  state) { 
	    this.state = state; 
    }
}
