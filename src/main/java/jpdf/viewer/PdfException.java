package jpdf.viewer;

/** A PDF file, or a part of it, that cannot be read. */
public class PdfException extends Exception
{
  PdfException(String msg)
  {
    super(msg);
  }
}
