/*
 * Wraps one Scrollable content panel with a horizontal and a vertical scrollbar and moves the
 * content by pixel offsets. The content gets a back reference through setScroller. updateScrollbar
 * reads the content's size and current offset, sets the scroll limits and positions the bars.
 * handleEvent turns a bar position into a pixel offset, clamps it to those limits and passes it
 * negated to setX or setY. Bar positions start at 1, and each step is worth 20 pixels.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;

public class Scroller extends Panel
{
  private Scrollable content;
  private Scrollbar horizontalBar, verticalBar;
  /**
   * Pixel limits for scrolling, set only by updateScrollbar; until it runs they are 0, so every
   * scroll clamps to offset 0.
   */
  private int maxScrollX, maxScrollY;

  public Scroller(Scrollable p)
  {
    setLayout(new BorderLayout());
    content = p;
    content.setScroller(this);
    horizontalBar = new Scrollbar(Scrollbar.HORIZONTAL);
    verticalBar = new Scrollbar(Scrollbar.VERTICAL);
    add("Center", p);
    add("East", verticalBar);
    add("South", horizontalBar);
  }

  /**
   * Zeroing the bars' values and ranges before disabling leaves no stale thumb position; enable
   * recomputes them.
   */
  public void disable()
  {
    horizontalBar.setValues(0, 0, 0, 0);
    verticalBar.setValues(0, 0, 0, 0);
    horizontalBar.disable();
    verticalBar.disable();
    super.disable();
  }

  public void enable()
  {
    // The bars were zeroed by disable, so updateScrollbar must run after re-enabling to restore
    // their ranges.
    super.enable();
    horizontalBar.enable();
    verticalBar.enable();
    updateScrollbar();
  }

  public boolean handleEvent(Event event)
  {
    // Returning true marks the event as handled, so nothing reaches the superclass while this
    // panel or its content is disabled.
    if(!isEnabled() || !content.isEnabled()) return true;
    switch(event.id)
    {
      case Event.SCROLL_LINE_UP:
      case Event.SCROLL_LINE_DOWN:
      case Event.SCROLL_PAGE_UP:
      case Event.SCROLL_PAGE_DOWN:
      case Event.SCROLL_ABSOLUTE:
        // Only single clicks on one of the two bars scroll; other targets fall through to the
        // superclass untouched.
        if(event.clickCount<2 && (event.target==horizontalBar || event.target==verticalBar))
        {
          // scrollbar positions start at 1 and step by 20 pixels
          int newValue = ((Integer)event.arg).intValue() - 1;
          // Example: bar position 5 gives (5 - 1) * 20 = 80 pixels.
          newValue*=20;
          if(event.target==horizontalBar){
            scrollToX(newValue);
          }else if(event.target==verticalBar){
            scrollToY(newValue);
          }
          repaint();
          getToolkit().sync();
        }
    }
    return super.handleEvent(event);
  }

  private void scrollToX(int newValue)
  {
    int scroll;

    scroll = newValue;
    if(scroll < 0) scroll = 0;
    else if(scroll > maxScrollX) scroll = maxScrollX;

    // A negative offset shifts the content left, so scrolling by 80 places it at x = -80.
    content.setX(-scroll);
  }

  private void scrollToY(int newValue)
  {
    int scroll;

    scroll = newValue;
    if(scroll < 0) scroll = 0;
    else if(scroll > maxScrollY) scroll = maxScrollY;

    content.setY(-scroll);
  }

  public void paint(Graphics g)
  {
    if(content != null)
    {
      content.repaint();
      content.getToolkit().sync();
    }
  }

  /**
   * Limits are the overflow plus a 40 pixel margin, or just 40 when the content fits. Example:
   * content 500 wide in a 300 wide view gives maxScrollX = 240 and a bar maximum of 1 + 12 = 13.
   */
  public void updateScrollbar()
  {
    int contentWidth, contentHeight;
    int parentWidth, parentHeight;
    int x, y, min;

    contentWidth = content.getContentWidth();
    contentHeight = content.getContentHeight();
    parentWidth = content.size().width;
    parentHeight = content.size().height;
    x = content.getX();
    y = content.getY();
    min = 40;

    if(contentWidth > parentWidth) maxScrollX = (contentWidth - parentWidth
      + min);
    else maxScrollX = min;

    if(contentHeight > parentHeight) maxScrollY = (contentHeight - parentHeight
      + min);
    else maxScrollY = min;

    // Converts the current offset back to a bar position. Example: x = -80 gives 1 + 4 = 5, the
    // inverse of handleEvent's mapping.
    horizontalBar.setValues(1 + -x/20, 0, 1, 1 + maxScrollX/20);
    verticalBar.setValues(1 + -y/20, 0, 1, 1 + maxScrollY/20);
  }
}
