package jpdf.viewer;

/** How the samples of an image are laid out: its color space and bits per component. */
class ImageColorSpec
{
  private ColorSpace colorSpace;
  private int bitsPerComponent;

  ImageColorSpec(ColorSpace colorSpace, int bitsPerComponent)
  {
    this.colorSpace = colorSpace;
    this.bitsPerComponent = bitsPerComponent;
  }

  int getBitsPerComponent()
  {
    return bitsPerComponent;
  }

  int getComponentCount()
  {
    return colorSpace.getValueCount();
  }

  /**
   * The color of one sample, from its components as read: an index into the table of an indexed
   * space, else a fraction of the largest value that bitsPerComponent can hold.
   */
  void decode(byte[] components, CmykColor color)
  {
    double[] values = new double[components.length];
    double max = colorSpace.isIndexed() ? 1.0 : (double)((1 << bitsPerComponent) - 1);
    for (int i = 0; i < components.length; i++)
    {
      values[i] = (components[i] & 0xff) / max;
    }
    colorSpace.setColor(values, color);
  }
}
