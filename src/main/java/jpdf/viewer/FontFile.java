package jpdf.viewer;

/**
 * An indirect reference ("12 0 R") to an object of a PDF file; ObjectResolver.resolve reads the
 * object it names.
 */
class FontFile
{
  final int number;
  final int generation;
  final ObjectResolver resolver;

  FontFile(int number, int generation, ObjectResolver resolver)
  {
    this.number = number;
    this.generation = generation;
    this.resolver = resolver;
  }

  public String toString()
  {
    return number + " " + generation + " R";
  }
}
