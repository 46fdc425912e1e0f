/*
 * Holds two objects as a value whose equality compares both components by reference identity.
 */
package app.resource;

public class Pair
    extends PairBase
  {
  private Object first;

  private Object second;

  public Pair(Object first, Object second)
    {
    super();
    this.first = first;
    this.second = second;
    }

  public boolean equals(Object obj)
    {
    if (obj == null || !(obj instanceof Pair))
      {
      return false;
      }
    else
      {
      Pair p = (Pair) obj;
      return first == p.getFirst() && second == p.getSecond();
      }
    }

  public int hashCode()
    {
    // XOR is symmetric, so Pair(a, b) and Pair(b, a) get the same hash.
    return first.hashCode() ^ second.hashCode();
    }

  public Object getFirst()
    {
    return first;
    }

  public Object getSecond()
    {
    return second;
    }
  }
