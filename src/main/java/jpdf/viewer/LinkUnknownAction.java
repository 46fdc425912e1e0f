package jpdf.viewer;

class LinkUnknownAction
  extends Destination
{
  private String type;

  /**
   * Keeps the type name as given; getType returns that same string.
   */
  LinkUnknownAction(String type)
  {
    this.type = type;
  }

  String getType()
  {
    return type;
  }
}
