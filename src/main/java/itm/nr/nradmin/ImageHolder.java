/*
 * Draws an image on an AWT canvas inside two raised gray frames, with an optional bold label near
 * the bottom. The constructor stores the image, the label and a requested size. The requested size
 * only feeds minimumSize and preferredSize for the layout manager. Each paint recomputes the
 * geometry from the canvas's current size through layoutImage, then draws the frames, the scaled
 * image and the label using the x and y offsets it computed.
 */
package itm.nr.nradmin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/*********************************************************************
 *
 * Informational ImageHolder module class.
 * Draws an image in a raised frame, with an optional label.
 *
 ********************************************************************/
 
public class ImageHolder extends Canvas {
  public static final int CENTER = 1;
  public static final int NORTH = 2;
  public static final int SOUTH = 3;
  public static final int EAST = 4;
  public static final int WEST = 5;
  public static final int NORTHWEST = 6;
  public static final int SOUTHWEST = 7;
  public static final int NORTHEAST = 8;
  public static final int SOUTHEAST = 9;
  private String label;
  private Image image;
  private ImageObserver observer;
  private Dimension imageSize;
  private int x, y;
  private int width, height;
  private int direction = CENTER;

  public ImageHolder(Image img, int w, int h, ImageObserver o) {
    this(null, img, w, h, o);
  }
  public ImageHolder(String lbl, Image img, int w, int h, ImageObserver o) {
    observer = o;
    setLabel(lbl);
    setImage(img, w, h);
  }
  /**
   * Reports the w and h given to the constructor or setImage, not the image's own pixel size, so
   * the layout depends on the caller passing the intended size.
   */
  public Dimension minimumSize() {
    return new Dimension(imageSize.width, imageSize.height);
  }
  public void paint(Graphics g) {
    // Nothing is drawn, not even the frame or label, until an image is set.
    if (image != null) {
      layoutImage();
      g.setColor(Color.gray);
      g.fill3DRect(1,1,(width-2),(height-2),true);
      if (label == null) {
        g.fill3DRect((x+5),(y+5),(width-10),(height-10),true);
        // Stretches the image to the whole canvas less a 10 px margin on each side, and passes the
        // observer along for asynchronous loading updates.
        g.drawImage(image,(x+10),(y+10),(width-20),(height-20),observer);
      } else {
        g.fill3DRect((x+5),(y+5),(width-10),(height-10),true);
        g.drawImage(image,(x+10),(y+10),(width-20),(height-20),observer);
        g.setColor(Color.black);
        g.setFont(new Font("Dialog", Font.BOLD, 12));
        FontMetrics fm = g.getFontMetrics();
        if (fm != null) {
          // Centres the label horizontally: x plus half the width, minus half the text width. Its
          // baseline is the image's lower edge, 10 px above the bottom.
          g.drawString(label, (x+(width/2)-(fm.stringWidth(label)/2)), (y+height-10));
        }
      }
    } 
  }
  private void layoutImage() {
    width = size().width;
    height = size().height;
    // Side lengths of the square area used for the image.
    int imageWidth = width;
    int imageHeight = height;
    int halfWidth = (width/2);
    int halfHeight = (height/2);
    int imageHalfWidth = (imageWidth/2);
    int imageHalfHeight = (imageHeight/2);

    // The image area is a square whose side is the shorter canvas side. For example, a 200 x 100
    // canvas gives a 100 px square, and CENTER then yields x = (200 - 50) - 100 = 50 and y = (100
    // - 0) - 100 = 0.
    if (imageWidth > imageHeight) imageWidth = imageHeight;
    else imageHeight = imageWidth;

    switch (direction) {
    case NORTH: 
      x = (width-((int)((width-imageWidth)*0.5)))-imageWidth;
      y = 0;
      break;
    case NORTHWEST: 
      x=0;
      y=0;
      break;
    case NORTHEAST:
      x=width-imageWidth;
      y=0;
      break;
    case SOUTH:
      x=(width-((int)((width-imageWidth)*0.5)))-imageWidth;
      y=height-imageHeight;
      break;
    case SOUTHWEST:
      x=0;
      y=height-imageHeight;
      break;
    case SOUTHEAST:
      x=width-imageWidth;
      y=height-imageHeight;
      break;
    case EAST:
      x=width-imageWidth;
      y=(height-((int)((height-imageHeight)*0.5)))-imageHeight;
      break;
    case WEST:
      x=0;
      // Because the area is square, imageWidth equals imageHeight here, so this gives the same
      // vertical offset as EAST.
      y=(height-((int)((height-imageWidth)*0.5)))-imageWidth;
      break;
    case CENTER:
    default:
      x=(width-((int)((width-imageWidth)*0.5)))-imageWidth;
      y=(height-((int)((height-imageHeight)*0.5)))-imageHeight;
    }

    if((x+width) >= size().width) x=0;
    if((y+height) >= size().height) y=0;

  }
  public Dimension preferredSize() {
    return minimumSize();
  }
  /**
   * Takes effect at the next paint, because layoutImage reads direction then; values outside the
   * nine constants fall to the CENTER case.
   */
  public void setDirection(int dir) {
    direction = dir;
  }
  public void setImage(Image img, int w, int h) {
    image = img;
    imageSize = new Dimension(w,h);
  }
  public void setLabel(String lbl) {
    label = lbl;
  }
}
