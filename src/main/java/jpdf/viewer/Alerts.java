package jpdf.viewer;

/** Messages about a PDF file for the person reading it. */
class Alerts
{
  /** A problem that reading goes on after. */
  static void warning(String msg)
  {
    System.err.println("Warning: " + msg);
  }
}
