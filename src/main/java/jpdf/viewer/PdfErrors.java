package jpdf.viewer;

/**
 * Reports a problem found in a PDF file on standard error; reading goes on after it.
 */
class PdfErrors
{
  static void report(String msg)
  {
    report(-1, msg);
  }

  /** A negative position is left out of the message. */
  static void report(int pos, String msg)
  {
    System.err.println("PDF error" + ((pos >= 0) ? " (" + pos + ")" : "") + ": " + msg);
  }
}
