package app.document;

class StringFileInput
  extends FileInput
{
  private String source;

  /**
   * Keeps the path as given; getSource returns that same string.
   */
  StringFileInput(String filePath)
  {
    source = filePath;
  }

  String getSource()
  {
    return source;
  }
}
