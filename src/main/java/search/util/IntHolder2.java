/*
 * Mutable int box with a public value, zero unless given one.
 */
package search.util;

public class IntHolder2{
	public int value;
	
    public IntHolder2(){}
	    
    public IntHolder2(int value){
        this.value = value;
    }
}
