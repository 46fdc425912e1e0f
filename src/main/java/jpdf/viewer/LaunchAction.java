package jpdf.viewer;

/** A link that opens a file. */
class LaunchAction extends Destination
{
  private String file;

  LaunchAction(PdfDictionary action) throws PdfException
  {
    file = Destination.getFileName(action.get("/F"));
  }

  String getFile()
  {
    return file;
  }
}
