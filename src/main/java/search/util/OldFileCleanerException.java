/*
 * Checked exception built with or without a message.
 */
package search.util;

public class OldFileCleanerException extends Exception{
	public OldFileCleanerException(){
	      super();
    }
    
        public OldFileCleanerException(String message){
	      super(message);
    }
}
