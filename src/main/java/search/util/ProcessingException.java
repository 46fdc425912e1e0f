package search.util;

/**
 * An Exception thrown during the processing 
 * 
 */
public class ProcessingException extends Exception {
	
    /**
     * Default constructor
     */
	public ProcessingException() {}

    /**
     * Constructor that takes a message
     * @param message The message for the exception
     */
	public ProcessingException(String message) {
		// The message is stored by Exception and returned by getMessage().
		super(message);
	}

} // ProcessingException
