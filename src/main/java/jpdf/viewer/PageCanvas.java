package jpdf.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * The page on the screen: pages are drawn into an image of the page's size, which the canvas
 * shows once flush is called.
 */
class PageCanvas extends Canvas {

  private BufferedImage page;

  PageCanvas() {
    setBackground(Color.white);
  }

  /** Returns a fresh drawing context on an image of the given size, which the canvas takes. */
  Graphics graphicsFor(int width, int height) {
    if (page == null || page.getWidth() != width || page.getHeight() != height) {
      page = new BufferedImage(Math.max(width, 1), Math.max(height, 1),
        BufferedImage.TYPE_INT_RGB);
      setSize(width, height);
      // the scroll pane lays its child out again for the new size
      if (getParent() != null) getParent().validate();
    }
    return page.getGraphics();
  }

  /** Shows what has been drawn so far. */
  void flush() {
    repaint();
  }

  /** The page as drawn, or null before the first page. */
  BufferedImage getPage() {
    return page;
  }

  public Dimension getPreferredSize() {
    return (page == null) ? new Dimension(1, 1) : new Dimension(page.getWidth(), page.getHeight());
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    if (page != null) g.drawImage(page, 0, 0, this);
  }
}
