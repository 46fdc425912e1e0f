package jpdf.viewer;

/** Shared marker that the lexer returns at the end of its input; prints as "<eof>". */
class PdfEof {

  static final PdfEof INSTANCE = new PdfEof();

  public String toString() { return "<eof>"; }

}
