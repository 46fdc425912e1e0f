package jpdf.viewer;

import java.util.Vector;

/** A PDF array. Indirect references are kept as they are. */
class PdfArray
{
  private Vector elements = new Vector(8);

  void add(Object value)
  {
    elements.addElement(value);
  }

  /** An index past the end gives null, as a missing operand. */
  Object get(int index)
  {
    return (index < elements.size()) ? elements.elementAt(index) : null;
  }

  int size()
  {
    return elements.size();
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer("[");
    for (int i = 0; i < elements.size(); i++)
    {
      result.append(' ').append(elements.elementAt(i));
    }
    return result.append(" ]").toString();
  }
}
