package jpdf.viewer;

/** Shared placeholder value standing for an error; prints as "<error>". */
class ErrorValue {
	
  /**
   * Shared single instance; equals is not overridden, so comparisons are by identity.
   */
  static final ErrorValue INSTANCE = new ErrorValue();
    
  public String toString() { return "<error>"; }
  
}
