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
    return colorSpace.getComponentCount();
  }
}
