/*
 * Checked exception carrying a fixed default message or one the caller passes.
 */
package itm.nr.index2;

public class NodeChoiceLettersLimitException extends Exception {
	public NodeChoiceLettersLimitException() { 
		super("NodeChoiceLettersLimitExceededException");
	}

    public NodeChoiceLettersLimitException(String msg) { 
		super(msg);
	}
}
