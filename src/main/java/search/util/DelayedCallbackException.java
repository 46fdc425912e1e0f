/*
 * Subtype of ItemNotFoundException, built with or without a message.
 */
package search.util;

public class DelayedCallbackException extends ItemNotFoundException{
    public DelayedCallbackException(){
		super();
	}
    public DelayedCallbackException(String message){
		super(message);
	}
}
