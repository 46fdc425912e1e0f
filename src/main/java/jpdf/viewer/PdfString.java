/*
 * Holds a PDF string value; toString wraps it in parentheses, so "abc" prints as "(abc)".
 */
package jpdf.viewer;

public class PdfString
{
  private String value;

  PdfString(String value)
  {
    this.value = value;
  }

  PdfString(StringBuffer buffer)
  {
    value = buffer.toString();
  }

  public String getValue()
  {
    return value;
  }

  public String toString()
  {
    return new StringBuffer("(").append(value).append(")").toString();
  }
}
