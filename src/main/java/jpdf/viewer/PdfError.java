package jpdf.viewer;

/** Shared placeholder value standing for an error; prints as "<error>". */
class PdfError {
	
  /**
   * Shared single instance; equals is not overridden, so comparisons are by identity.
   */
  static final PdfError INSTANCE = new PdfError();
    
  public String toString() { return "<error>"; }
  
}
