package jpdf.viewer;

/** Character classes of the PDF file header. */
class CharTypes
{
  /** The version number in "%PDF-1.2" ends at the first character that is no digit or '.'. */
  static boolean isVersionTerminator(char ch)
  {
    return !(Character.isDigit(ch) || ch == '.');
  }
}
