package app.resource;

/**
 * The base class of Pair; it holds nothing itself.
 */
public class PairBase
  {
  public PairBase()
    {
    }
  }
