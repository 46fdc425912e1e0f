package app.search;

/**
 * The SearchException class is the parent class of search exceptions. Defines two
 * constructors: one with no parameters and one with a String parameter.
 */
public class SearchException extends Exception {

  /**
   * Constructs a SearchException with no detailed message.
   */
  public SearchException() {
    super();
  }

  /**
   * Constructs a SearchException with the specified detailed message.
   * 
   * @param message The detailed message.
   * @see java.lang.Throwable#getMessage
   */
  public SearchException( String message ) {
    super( message );
  }
}
