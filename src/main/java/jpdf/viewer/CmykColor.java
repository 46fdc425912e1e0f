/*
 * Stores a colour as red, green and blue fractions, set directly from gray or RGB values or
 * converted from CMYK, and derives a weighted luminance from them.
 */
package jpdf.viewer;

class CmykColor implements Cloneable
{
   private double blue;
   private double green;
   private double red;

   CmykColor()
   {
      blue = 0;
      green = 0;
      red = 0;
   }

   public Object clone()
   {
      try
      {
         CmykColor clone = (CmykColor)super.clone();
         return clone;
      }
      catch (CloneNotSupportedException e)
      {
         throw new InternalPdfError(e.getMessage());
      }
   }

   double getBlue()
   {
      return blue;
   }

   double getGreen()
   {
      return green;
   }

   double getLuminance()
   {
      // The weights sum to 1, so a gray set with setGray(g) gives back a luminance of g.
      return 0.299 * red + 0.587 * green + 0.114 * blue;
   }

   double getRed()
   {
      return red;
   }

   /**
    * Each channel is one minus its ink plus black, floored at zero but not capped at one: c 0.3
    * with k 0.8 gives red 1 - 1.1, which is stored as 0.
    */
   void setCmyk(double c, double m, double y, double k)
   {
      red = 1.0 - (c + k);
      if (red < 0.0)
      {
         red = 0.0;
      }
      green = 1.0 - (m + k);
      if (green < 0.0)
      {
         green = 0.0;
      }
      blue = 1.0 - (y + k);
      if (blue < 0.0)
      {
         blue = 0.0;
      }
   }

   void setGray(double g)
   {
      blue = g;
      green = g;
      red = g;
   }

   void setRgb(double r, double g, double b)
   {
      red = r;
      green = g;
      blue = b;
   }
}
