package jpdf.viewer;

/**
 * The page attributes that a page takes from the page tree nodes above it when it does not give
 * them itself: resources, media box, crop box and rotation.
 */
class PageGeometry
{
  private static final String RESOURCES_KEY = "/Resources".intern();
  private static final String MEDIA_BOX_KEY = "/MediaBox".intern();
  private static final String CROP_BOX_KEY = "/CropBox".intern();
  private static final String ROTATE_KEY = "/Rotate".intern();

  private PdfDictionary resources = null;
  // US letter when no node gives a media box
  private Point2D mediaBoxMin = new Point2D(0, 0);
  private Point2D mediaBoxMax = new Point2D(612, 792);
  private Point2D cropBoxMin, cropBoxMax;
  private boolean cropped = false;
  private int rotation = 0;

  /** Takes what node gives, and the rest from parent, which is null at the root. */
  PageGeometry(PageGeometry parent, PdfDictionary node)
  {
    if (parent != null)
    {
      resources = parent.resources;
      mediaBoxMin = parent.mediaBoxMin;
      mediaBoxMax = parent.mediaBoxMax;
      cropBoxMin = parent.cropBoxMin;
      cropBoxMax = parent.cropBoxMax;
      cropped = parent.cropped;
      rotation = parent.rotation;
    }
    Object value = node.getValue(RESOURCES_KEY);
    if (value instanceof PdfDictionary)
    {
      resources = (PdfDictionary)value;
    }
    Point2D[] box = readBox(node.getValue(MEDIA_BOX_KEY));
    if (box != null)
    {
      mediaBoxMin = box[0];
      mediaBoxMax = box[1];
    }
    if ((box = readBox(node.getValue(CROP_BOX_KEY))) != null)
    {
      cropBoxMin = box[0];
      cropBoxMax = box[1];
      cropped = true;
    }
    if ((value = node.getValue(ROTATE_KEY)) instanceof Integer)
    {
      rotation = ((Integer)value).intValue() % 360;
      if (rotation < 0)
      {
        rotation += 360;
      }
    }
  }

  /** A rectangle [x1 y1 x2 y2] as its lower left and upper right corners, or null. */
  private static Point2D[] readBox(Object value)
  {
    if (!(value instanceof PdfArray) || ((PdfArray)value).size() < 4)
    {
      return null;
    }
    double[] c = new double[4];
    for (int i = 0; i < 4; i++)
    {
      Object v = ((PdfArray)value).get(i);
      if (!(v instanceof Number))
      {
        return null;
      }
      c[i] = ((Number)v).doubleValue();
    }
    return new Point2D[] { new Point2D(Math.min(c[0], c[2]), Math.min(c[1], c[3])),
                           new Point2D(Math.max(c[0], c[2]), Math.max(c[1], c[3])) };
  }

  PdfDictionary getResources()
  {
    return resources;
  }

  Point2D getMediaBoxMin()
  {
    return mediaBoxMin;
  }

  Point2D getMediaBoxMax()
  {
    return mediaBoxMax;
  }

  /** Without a crop box the page shows its whole media box. */
  Point2D getCropBoxMin()
  {
    return cropped ? cropBoxMin : mediaBoxMin;
  }

  Point2D getCropBoxMax()
  {
    return cropped ? cropBoxMax : mediaBoxMax;
  }

  boolean isCropped()
  {
    return cropped;
  }

  int getRotation()
  {
    return rotation;
  }
}
