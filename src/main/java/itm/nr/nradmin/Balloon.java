package itm.nr.nradmin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * Draws a title and word-wrapped text into a box on a component. "<HR>" in the text ends the line
 * and draws a separator.
 */
public class Balloon {
  private String title;
  private Font titleFont;
  private Color titleColor;
  private int gap;
  private String text;
  private Font textFont;
  private Color textColor;
  private int width;
  private int height;
  private Component target;

  /**
   * @param gap the space between the title and the text
   * @param width the width of the box, in which the text wraps
   * @param height the height of the box; what is below it is cut off
   */
  public Balloon(String title, Font titleFont, Color titleColor, int gap,
                 String text, Font textFont, Color textColor,
                 int width, int height, Component target) {
    this.title = title;
    this.titleFont = titleFont;
    this.titleColor = titleColor;
    this.gap = gap;
    this.text = text;
    this.textFont = textFont;
    this.textColor = textColor;
    this.width = width;
    this.height = height;
    this.target = target;
  }

  /** Draws the balloon with its top left corner at x, y of the target. */
  public void draw(int x, int y) {
    Graphics g = target.getGraphics();
    if (g == null) return;
    g.clipRect(x, y, width, height);
    int line = y;
    if (title != null) {
      if (titleFont != null) g.setFont(titleFont);
      g.setColor(titleColor == null ? Color.black : titleColor);
      line += g.getFontMetrics().getAscent();
      g.drawString(title, x + 2, line);
      line += g.getFontMetrics().getDescent() + gap;
    }
    if (text != null) {
      if (textFont != null) g.setFont(textFont);
      g.setColor(textColor == null ? Color.black : textColor);
      FontMetrics fm = g.getFontMetrics();
      StringTokenizer words = new StringTokenizer(text, " \t\r\n");
      String row = "";
      while (words.hasMoreTokens()) {
        String word = words.nextToken();
        if (word.equals("<HR>")) {
          line = drawRow(g, fm, row, x, line);
          g.drawLine(x + 2, line + 2, x + width - 4, line + 2);
          line += 4;
          row = "";
        } else if (row.length() > 0 && fm.stringWidth(row + " " + word) > width - 4) {
          line = drawRow(g, fm, row, x, line);
          row = word;
        } else {
          row = (row.length() > 0) ? row + " " + word : word;
        }
      }
      drawRow(g, fm, row, x, line);
    }
    g.dispose();
  }

  // draws one row below line and returns the new bottom line
  private int drawRow(Graphics g, FontMetrics fm, String row, int x, int line) {
    if (row.length() == 0) return line;
    g.drawString(row, x + 2, line + fm.getAscent());
    return line + fm.getHeight();
  }
}
