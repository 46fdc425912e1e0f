package jpdf.viewer;

class LinkUnknownAction
  extends Destination
{
  private String source;

  /**
   * Keeps the type name as given; getType returns that same string.
   */
  LinkUnknownAction(String filePath)
  {
    source = filePath;
  }

  String getType()
  {
    return source;
  }
}
