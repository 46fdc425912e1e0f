/*
 * Panel that paints one image, stretched to fill the panel's current size on every repaint.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class SplashPanel
  extends Panel {

  SplashPanel(Image splashImage) {
    image = splashImage;
  }

  public void paint(Graphics g) {
    g.drawImage(image, 0, 0, getSize().width, getSize().height, this);
  }

  private Image image;
}
