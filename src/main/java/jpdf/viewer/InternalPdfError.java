package jpdf.viewer;

/**
 * Unchecked. It is thrown for conditions the code treats as impossible, such as clone failure in a
 * Cloneable class.
 */
class InternalPdfError extends RuntimeException
{
  /* Constructs an InternalPdfError with the specified detail message. */
  InternalPdfError(String msg)
    { super(msg); }
}
