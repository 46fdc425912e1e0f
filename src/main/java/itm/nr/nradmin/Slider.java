/*
 * Draws a horizontal integer slider on a Canvas, with the track inset 20 pixels from every edge.
 * updateGeometry derives the track and thumb position from the component size and value. paint,
 * setValues and valueAtX call it, and the mouse handlers hit-test against the last computed
 * positions. The value changes by dragging the thumb, by clicking the track beside it, or with the
 * left and right arrow keys while focused. Each of these changes fires a "CurrentChanged"
 * ActionEvent; setValues changes the value without firing.
 */
package itm.nr.nradmin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

public class Slider extends Canvas implements FocusListener
{
  private int value, minimum, maximum;
  private String suffix;
  /**
   * Pixel x of the thumb centre, valid only as of the last updateGeometry call.
   */
  private int thumbX = 0;
  private int trackWidth, trackHeight;
  private boolean focused = false;

  private int trackLeft, trackTop, trackRight, trackBottom;
  private boolean dragging = false;

  protected Vector listeners = new Vector();

  public Slider(){ this(0, 0, 0, null); }

  public Slider(int value, int minimum, int maximum, String suffix)
  {
    setFont(new Font("Dialog", Font.BOLD, 10));
    setValues(value, minimum, maximum, suffix);
    addFocusListener(this);
    addMouseListener(new MousePressHandler(this));
    addMouseMotionListener(new MouseDragHandler(this));
    addKeyListener(new ArrowKeyListener(this));
  }

  public void addActionListener(ActionListener listener)
  {
    listeners.addElement(listener);
  }

  private synchronized void startDrag(){ dragging = true; }

  private int valueAtX(int x)
  {
    updateGeometry();
    // Integer arithmetic truncates. Example: width 150 gives track 20..130 and width 110; with
    // range 10..60, x = 75 yields 10 + (55 * 50) / 110 = 35.
    int resultValue = minimum + ((x - trackLeft)*(maximum-minimum))/trackWidth;
    if(resultValue < minimum) resultValue = minimum;
    else if(resultValue > maximum) resultValue = maximum;
    return resultValue;
  }

  private synchronized void stopDrag(){ dragging = false; }

  public void fireActionEvent()
  {
    // Iterating a copy means listeners added during dispatch are not called for this event.
    Vector listenersCopy = (Vector) listeners.clone();
    ActionEvent actionEvent = new ActionEvent(this, 0, "CurrentChanged");

    for(int count = 0; count < listenersCopy.size(); count++)
      ((ActionListener) listenersCopy.elementAt(count)).actionPerformed
      (actionEvent);
  }

  public void focusGained(FocusEvent e)
  {
    focused = true;
    repaint();
  }

  public void focusLost(FocusEvent e)
  {
    focused = false;
    repaint();
  }

  public Dimension getMinimumSize(){ return new Dimension(100, 42); }

  public Dimension getPreferredSize(){ return new Dimension(150, 50); }

  public int getValue(){ return this.value; }

  public boolean isFocusTraversable() { return true; }

  /**
   * Example: a 150x50 slider gets a track from x 20 to 130 and y 20 to 30, so 110 wide and 10
   * high.
   */
  private void updateGeometry()
  {
    trackLeft = 20;
    trackTop = 20;
    trackRight = size().width - trackLeft;
    trackBottom = size().height - trackTop;
    trackWidth = trackRight - trackLeft;
    trackHeight = trackBottom - trackTop;
    thumbX = thumbXForValue(value);
  }

  public void paint(Graphics g)
  {
    updateGeometry();

    g.setColor(Color.black);
    g.drawRect(trackLeft-2, trackTop-2, trackWidth+4, trackHeight+4);
    g.setColor(Color.gray);
    g.fillRect(trackLeft, trackTop, trackWidth, trackHeight);
    g.setColor(Color.darkGray);
    // The track left of the thumb is filled darker to show the chosen part.
    g.fillRect(trackLeft, trackTop, thumbX-2-trackLeft, trackHeight);
    g.setColor(Color.white);
    g.fillRect(thumbX-4, trackTop-2, 8, trackHeight+5);

    // The thumb outline turns red while dragging.
    if(dragging) g.setColor(Color.red);
    else g.setColor(Color.black);
    g.drawRect(thumbX-5, trackTop-3 , 10, trackHeight+7);
    g.drawLine(thumbX, trackTop+2, thumbX, trackBottom-2);
    g.setColor(Color.black);

    String valueString = new StringBuffer(String.valueOf(value)).append(" ")
      .toString();

    if(suffix != null) valueString = new StringBuffer(valueString)
      .append(suffix).toString();

    int sliderLength = g.getFontMetrics().stringWidth(valueString);
    // The value and its suffix are right-aligned above the track end; minimum and maximum are
    // printed below the two ends.
    g.drawString(valueString, trackRight- sliderLength,
      trackTop - 5);
    g.drawString(String.valueOf(minimum), trackLeft, trackBottom + 15);

    sliderLength = g.getFontMetrics().stringWidth(String.valueOf(maximum));
    g.drawString(String.valueOf(maximum), trackRight - sliderLength,
      trackBottom + 15);

    if(focused)
    {
      g.setColor(Color.black);
      g.drawRect(0, 0, size().width - 1, size().height - 1);
    }
  }

  /**
   * Clamps the value into minimum..maximum but neither repaints nor fires an event.
   */
  public void setValues(int arg_value, int arg_min, int arg_max, String arg_sfx)
  {
    value = arg_value;
    minimum = arg_min;
    maximum = arg_max;
    suffix = arg_sfx;

    if(value < minimum) value = minimum;
    if(value > maximum) value = maximum;
    updateGeometry();
  }

  private int thumbXForValue(int val)
  {
    int dx = 0;

    // Equal bounds put the thumb at the right end and skip the division. Example: value 35 in
    // 10..60 on a track 20..130 gives 20 + 110 * 25 / 50 = 75.
    if(maximum == minimum) dx = trackRight;
    else dx = trackLeft + trackWidth*(value-minimum) / (maximum-minimum);

    if(dx < trackLeft) dx = trackLeft;
    else if(dx > trackRight) dx = trackRight;

    return dx;
  }

  static class ArrowKeyListener extends KeyAdapter
  {
    private final Slider owner;

    ArrowKeyListener(Slider owner)
    {
      this.owner = owner;
    }

    public void keyPressed(KeyEvent event)
    {
      // Arrow keys act only while focused and step by one within the bounds, firing only when the
      // value changed.
      if(owner.focused)
      {
        if(event.getKeyCode() == KeyEvent.VK_RIGHT)
        {
          if(owner.value < owner.maximum)
          {
            owner.value++;
            owner.repaint();
            owner.fireActionEvent();
          }
        }
        else if(event.getKeyCode() == KeyEvent.VK_LEFT)
        {
          if(owner.value > owner.minimum)
          {
            owner.value--;
            owner.repaint();
            owner.fireActionEvent();
          }
        }
      }
    }
  }

  static class MouseDragHandler extends MouseMotionAdapter
  {
    private final Slider owner;
    MouseDragHandler(Slider owner)
    {
      this.owner = owner;
    }

    public void mouseDragged(MouseEvent event)
    {
      int mouseX = event.getX();
      int mouseY = event.getY();

      // A drag begins only when the pointer passes within 6 pixels of the thumb and 3 of the track
      // height. After that, any x maps to a value through valueAtX until the mouse is released.
      if(owner.trackTop - 3 <= mouseY && mouseY <= owner.trackBottom + 3)
        if(owner.thumbX - 6 <= mouseX && mouseX <= owner.thumbX + 6)
          owner.startDrag();

      if(owner.dragging)
      {
        owner.value = owner.valueAtX(mouseX);
        owner.repaint();
        owner.fireActionEvent();
      }
    }
  }

  static class MousePressHandler extends MouseAdapter
  {
    private final Slider owner;

    MousePressHandler(Slider owner)
    {
      this.owner = owner;
    }

    public void mousePressed(MouseEvent event)
    {
      owner.requestFocus();

      int mouseX = event.getX();
      int mouseY = event.getY();

      // A press on the thumb starts a drag without changing the value; a press on the track to its
      // left or right steps the value by one toward that side.
      if(owner.trackTop - 3 <= mouseY && mouseY <= owner.trackBottom + 3)
      {
        if(owner.thumbX - 6 <= mouseX && mouseX <= owner.thumbX + 6)
        {
          owner.startDrag();
          owner.repaint();
        }
        else if(owner.trackLeft <= mouseX && mouseX<owner.thumbX - 6)
        {
          owner.value--;
          if(owner.value < owner.minimum) owner.value = owner.minimum;
          owner.repaint();
          owner.fireActionEvent();
        }
        else if(owner.thumbX + 6 < mouseX && mouseX <= owner.trackRight)
        {
          owner.value++;
          if(owner.value > owner.maximum) owner.value = owner.maximum;
          owner.repaint();
          owner.fireActionEvent();
        }
      }
    }

    public void mouseReleased(MouseEvent event)
    {
      // Ending the drag and repainting restores the black thumb outline.
      owner.stopDrag();
      owner.repaint();
    }
  }
}
