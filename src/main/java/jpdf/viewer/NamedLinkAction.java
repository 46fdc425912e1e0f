package jpdf.viewer;

/**
 * A go-to link within the same file. Its destination is either explicit or a name that the
 * document looks up.
 */
class NamedLinkAction extends Destination
{
  private ExplicitDestination destination = null;
  private String destName = null;

  NamedLinkAction(Object dest) throws PdfException
  {
    if (dest instanceof FontFile)
    {
      dest = ObjectResolver.resolve((FontFile)dest);
    }
    if (dest instanceof String && ((String)dest).startsWith("/"))
    {
      destName = ((String)dest).substring(1);
    }
    else if (dest instanceof PdfString)
    {
      destName = ((PdfString)dest).getValue();
    }
    else if (dest instanceof PdfArray)
    {
      destination = new ExplicitDestination((PdfArray)dest, true);
    }
    else
    {
      throw new PdfException("Illegal annotation destination");
    }
  }

  /** The explicit destination, or null when the link gives a name. */
  ExplicitDestination getDestination()
  {
    return destination;
  }

  /** The name without its slash, or null for an explicit destination. */
  String getDestName()
  {
    return destName;
  }
}
