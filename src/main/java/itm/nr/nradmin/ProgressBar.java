/*
 * Draws a labelled progress bar on an AWT canvas: setBar stores a percentage, and paint renders it
 * as ten 3D chunks, with whole chunks in green plus one partial chunk. setBar does not repaint by
 * itself.
 */
package itm.nr.nradmin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class ProgressBar extends Canvas
{
  public int width = 200;
  public int height = 50;

  private String label;
  private double value;

  public ProgressBar(String title) {
    setFont(new Font("Dialog", Font.BOLD, 12));
    label = title;
    value = 0.0;
  }

  public Dimension minimumSize() {
    return new Dimension(width, height);
  }

  public void paint(Graphics g) {
    int x = 10;
    int y = 20;
    int w = size().width - (2 * x);
    int h = 20;

    int nChunks = 10;
    // Integer division: a 200-pixel canvas gives w = 180 and chunkWidth = 18, so any remainder of
    // w is left unpainted.
    double chunkWidth = w / nChunks;

    g.setColor(Color.black);
    g.drawString(label, x, y-5);
    String percent = String.valueOf((int) value) + " %";
    g.drawString(percent, w - 20, y-5);

    // Draw background
    g.setColor(Color.lightGray);
    g.fill3DRect(x, y, (int) (nChunks * chunkWidth), h, true);

    // Draw empty chunks
    g.setColor(Color.lightGray);
    for(int k=0; k < nChunks; k++)
      g.draw3DRect((int) (x + k * chunkWidth), y, 
		   (int) chunkWidth, h, false);

    // Draw full chunks
    g.setColor(Color.green);
    // Each chunk stands for 10 percent, so value 35 gives i = 3 full chunks, and values above 100
    // are capped at ten.
    int i = (int) (value / (100 / nChunks));
    if (i > nChunks)
      i = nChunks;
    for(int k=0; k < i; k++) 
      g.fill3DRect((int) (x + k * chunkWidth), y, 
		   (int) chunkWidth, h, true);

    // Draw partial chunk
    g.setColor(Color.green);    
    if ((i < nChunks) && (value > 0)) {
      // Fraction of the next chunk: for value 35 this is (35 - 30) / 10 * 18 = 9 pixels.
      double tmp = ((value - i * (100 / nChunks)) / (100 / nChunks)) * 
	chunkWidth;
      g.fill3DRect((int) (x + i * chunkWidth), y, (int) tmp, h, true);
    } 
  }     

  public Dimension preferredSize() {
    return new Dimension(width, height);
  }

  public void setBar(double v) {
    value = v;
  }

}
