package app.document;

public class StringToken
{
  private String value;

  StringToken(String value)
  {
    this.value = value;
  }

  StringToken(StringBuffer buffer)
  {
    value = buffer.toString();
  }

  public String getValue()
  {
    return value;
  }

  /**
   * Wraps the value in parentheses, so "abc" prints as (abc).
   */
  public String toString()
  {
    return new StringBuffer("(").append(value).append(")").toString();
  }
}
