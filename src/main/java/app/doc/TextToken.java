/*
 * Pairs a text buffer, kept by reference, with a one-character kind code.
 */
package app.doc;

public class TextToken
{
  private StringBuffer text;
  private char kind;

  public TextToken(StringBuffer string, char type)
  {
    text = string;
    kind = type;
  }

  public char getKind()
  {
    return kind;
  }

  public StringBuffer getText()
  {
    return text;
  }
}
