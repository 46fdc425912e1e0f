package itm.nr.nradmin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

/*********************************************************************
 *
 * Informational text module class.
 * This class is used to place messages on a Canvas.
 *
 ********************************************************************/

public class Information extends Canvas {

  private String title;
  private int width = 100;
  private int height = 100;
  private String text;
  private int offsetX = 1;
  private int offsetY = 1;
  

  public Information() {
    this(null);
    
  }

  /**
   * This constructor creates an Information module and prints
   * the title <code>title</code>.
   * 
   * @param title Title of Information module.
   * @see #setTitle(String)
   */
  public Information(String title) {
    setFont(new Font("Dialog", Font.PLAIN, 10));
    // clear() resets the title to null, so it must run before setTitle or the title would be lost.
    clear();
    setTitle(title);
  }

  /**
   * Adds a line to the end of Information display.
   * 
   * @param line A String to print out.
   */
  public void addLine(String line) {
    if (line != null) {
      // Lines are trimmed and run together with single spaces. A null line is ignored.
      text += line.trim() + " ";
    }
   
  }

  /**
   * Adds a separator line to the end of Information display.
   */
  public void addNewLine() {
    // The separator goes into the same text stream as the lines.
    text += "<HR> ";
  }

  /**
   * Clears out the title and content of the Information module.
   */
  public void clear() {
    setTitle(null);
    // Starts empty rather than null, so the first += doesn't add "null".
    text = new String();
  }

  /**
   * Returns the minimum frame size for the Information module.
   * 
   * @see #preferredSize
   * @return A Dimension object for Information module's minimum size.
   */
  public Dimension minimumSize() {
    // 100x100 until setFrameSize changes it.
    return new Dimension(width, height);
  }
  public void paint(Graphics g) {
    g.setColor(getBackground());  
    g.draw3DRect(offsetX, offsetY, (size().width - 2), (size().height - 2), false);
    // A new Balloon is built on every paint from the current title and text. It gets 4 px less
    // than the component on each axis and starts inside the 1 px border.
    new Balloon(title, new Font("Dialog", Font.BOLD, 12), Color.red,10,
                text, new Font("Dialog", Font.PLAIN, 10), Color.black, 
                (size().width - 4),(size().height - 4),this).draw((offsetX + 2),(offsetY + 2));
    
  }

  /**
   * Return the preferred frame size for the Information module.
   * 
   * @see #minimumSize
   * @return A Dimension object for Information module's preferred size.
   */
  public Dimension preferredSize() {
    return minimumSize();
  }

  /**
   * Sets frame size of Information module.
   *
   * @param w The width  of <code>Information module</code>.
   * @param h The height of <code>Information module</code>.
   */
  protected void setFrameSize(int w, int h) {
    width = w;
    height = h;
  }

  /**
   * Sets title of Information module.
   *
   * @param title New title for <code>Information module</code>
   */
  public void setTitle(String title) {
    this.title = title;
  }
}
