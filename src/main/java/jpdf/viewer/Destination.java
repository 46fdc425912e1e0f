package jpdf.viewer;

/** What a link annotation does when it is clicked. */
abstract class Destination
{
  /**
   * A file specification is a string or a file specification dictionary, whose /F entry holds
   * the name.
   */
  static String getFileName(Object fileSpec) throws PdfException
  {
    if (fileSpec instanceof FontFile)
    {
      fileSpec = ObjectResolver.resolve((FontFile)fileSpec);
    }
    if (fileSpec instanceof PdfDictionary)
    {
      fileSpec = ((PdfDictionary)fileSpec).getValue("/F");
    }
    if (fileSpec instanceof PdfString)
    {
      return ((PdfString)fileSpec).getValue();
    }
    throw new PdfException("Illegal file specification");
  }
}
