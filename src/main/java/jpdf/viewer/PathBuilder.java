package jpdf.viewer;

import java.util.Vector;

/**
 * The path being built in a graphics state: a list of subpaths, of which the last may still be
 * open.
 */
class PathBuilder implements Cloneable
{
  private Vector subpaths = new Vector(4);
  private boolean open = false;

  void moveTo(Point2D point)
  {
    subpaths.addElement(new Path(point));
    open = true;
  }

  /** A line after a closed subpath starts a new subpath where the closed one began. */
  void lineTo(Point2D point)
  {
    startIfClosed(point);
    lastSubpath().lineTo(point);
  }

  void curveTo(Point2D control1, Point2D control2, Point2D end)
  {
    startIfClosed(control1);
    lastSubpath().addCurve(control1, control2, end);
  }

  private void startIfClosed(Point2D point)
  {
    if (!open)
    {
      moveTo(isEmpty() ? point : getCurrentPoint());
    }
  }

  private Path lastSubpath()
  {
    return (Path)subpaths.lastElement();
  }

  void closePath()
  {
    if (open)
    {
      lastSubpath().closePathIfOpen();
      open = false;
    }
  }

  /** The last point of the last subpath, or null while the path is empty. */
  Point2D getCurrentPoint()
  {
    return isEmpty() ? null : lastSubpath().lastPoint();
  }

  int subpathCount()
  {
    return subpaths.size();
  }

  Path subpath(int i)
  {
    return (Path)subpaths.elementAt(i);
  }

  boolean isEmpty()
  {
    return subpaths.isEmpty();
  }

  boolean hasOpenSubpath()
  {
    return open;
  }

  public Object clone()
  {
    try
    {
      PathBuilder copy = (PathBuilder)super.clone();
      copy.subpaths = new Vector(subpaths.size() + 4);
      for (int i = 0; i < subpaths.size(); i++)
      {
        copy.subpaths.addElement(((Path)subpaths.elementAt(i)).clone());
      }
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalPdfError(e.getMessage());
    }
  }
}
