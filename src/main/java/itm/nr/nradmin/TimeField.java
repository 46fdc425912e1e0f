/*
 * An AWT canvas that edits a fixed 14-digit number, drawn as a date line and a time line with
 * separators between the digit groups. The digits live in a char array with a cursor index into
 * it. handleEvent moves the cursor from clicks and Home, End and arrow keys, and overwrites the
 * digit under the cursor when a digit key is released. It turns Enter into an action event
 * delivered to the parent container. paint draws each digit at the spot digitPosition computes,
 * while a background thread started by the constructor blinks a box around the cursor digit
 * whenever the field has focus.
 */
package itm.nr.nradmin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

//
// This class implements a text field for entering a time/date value.
// The digits are shown as YYYY/MM/DD on the first line and HH:MM:SS
// on the second line.
// The user should access a TimeField using the getValue() and
// setValue() methods.  The returned or set value is the digits read
// as one number, YYYYMMDDHHMMSS.
//

public class TimeField
    extends Canvas
    implements Runnable {

    /**
     * Set by GOT_FOCUS and cleared by LOST_FOCUS; mouse clicks move the cursor, and run blinks it,
     * only while this is true.
     */
    private boolean focused = false;

    /**
     * Fourteen characters, kept as digits because only digit keys and setValue write them; index 0
     * is the most significant digit that getValue parses.
     */
    private char digits[] = { '1', '9', '7', '0', '0', '1',
                              '0', '1', '0', '0', '0', '0',
                              '0', '0'
                            };

    /**
     * Index of the digit the next digit key overwrites; every path that changes it keeps it within
     * 0 to digits.length - 1.
     */
    private int cursor    = 0;

    /**
     * boxWidth and boxHeight are recomputed from the component size on each paint, and fontHeight
     * from the current font.
     */
    private int gap, fontHeight, boxWidth, boxHeight;

    /**
     * Receives the action event built from an Enter key.
     */
    private Container parent;

    /**
     * The blink thread starts here and runs until stop is called.
     */
    public TimeField(Container parent) {
        this.parent = parent;
        start();
    }

    private void drawDigit(char c, int x, int y, Graphics ig) {
        ig.drawString(String.valueOf(c), x, y);
    }

    //
    // Position of a digit: date on the first line, time on the second
    //

    private static final int digitSpacing = 10;

    /**
     * Positions are drawString baselines, ten pixels per slot from x = 4, with date digits on y =
     * 15 and time digits on y = 30. Each later group is shifted one extra slot right, leaving a
     * free slot for a separator. For example, index 4 gives 4 + 5*10 = 54, leaving x = 44 for the
     * slash. Index 8 gives 4 + 2*10 = 24. An index outside 0 to 13 returns (0, 0).
     */
    private static Point digitPosition(int index) {
        Point p = new Point(0,0);

        if (index < 4) {
            p.x = 4 + (index)*digitSpacing;
            p.y = 15;
        } else if (index < 6) {
            p.x = 4 + (index+1)*digitSpacing;
            p.y = 15;
        } else if (index < 8) {
            p.x = 4 + (index+2)*digitSpacing;
            p.y = 15;
        } else if (index < 10) {
            p.x = 4 + (index-6)*digitSpacing;
            p.y = 30;
        } else if (index < 12) {
            p.x = 4 + (index-5)*digitSpacing;
            p.y = 30;
        } else if (index < 14) {
            p.x = 4 + (index-4)*digitSpacing;
            p.y = 30;
        }

        return p;
    }

    //
    // Map a mouse position to the index of a digit
    //

    private static int cursorIndexAt(int x, int y, char digits[]){
        int i = -1;

        // Inverse of digitPosition. On the first line x = 60 gives (60-4)/10 - 1 = 4, the first
        // month digit. A position on no digit gives -1; otherwise the result is clamped to a
        // valid index.
        if (y > 2 && y < 18) {
            if (x > 2 && x < 44) {
                i = (x-4)/10;
            } else if (x > 44 && x < 74) {
                i = (x-4)/10 - 1;
            } else if (x > 74 && x < 104) {
                i = (x-4)/10 - 2;
            }

        } else if ( y > 18 && y < 34) {
            // On the second line the hour digits start at x = 24, so x = 30 gives (30-4)/10 + 6 =
            // 8, the first hour digit, and x = 90 gives 8 + 4 = 12, the first seconds digit.
            if (x > 24 && x < 44) {
                i = (x-4)/10 + 6;
            } else if (x > 44 && x < 74) {
                i = (x-4)/10 + 5;
            } else if (x > 74 && x < 104) {
                i = (x-4)/10 + 4;
            }
        }

        if (i > digits.length - 1) {
            i = digits.length - 1;
        }

        return i;
    }

    //
    // Get the value as the digits read as one number.
    //

    public long getValue() throws NumberFormatException {
        // Leading zeros parse normally, so the result can have fewer than fourteen decimal digits.
        return new Long(new String(digits)).longValue();
    }

    /**
     * Keys act on release events; every mouse, key and focus case returns true, so only other
     * event types reach Canvas.handleEvent.
     */
    public boolean handleEvent(Event evt) {

        switch (evt.id) {

        case Event.MOUSE_DOWN: {
            // A click on an unfocused field only takes focus. The cursor moves on a later click,
            // once GOT_FOCUS has set focused.
            if (focused) {
                int i = cursorIndexAt(evt.x, evt.y, digits);
                if (i >= 0) {
                    cursor = i;
                }
            } else {
                requestFocus();
            }
            return true;
        }

        case Event.KEY_RELEASE:
        case Event.KEY_ACTION_RELEASE: {
            switch (evt.key) {

            case Event.END: {
                cursor = digits.length - 1;
                break;
            }

            case Event.HOME: {
                cursor = 0;
                break;
            }

            case Event.DOWN: {
                // Up and Down move six positions and clamp at the ends, e.g. cursor 10 with Down
                // gives 16, clamped to 13.
                int i = cursor + 6;
                if (i > digits.length - 1) {
                    i = digits.length - 1;
                }
                cursor = i;
                break;
            }

            case Event.UP: {
                int i = cursor - 6;
                if (i < 0) {
                    i = 0;
                }
                cursor = i;
                break;
            }

            case Event.ENTER: {
                // The same event object is reused, with its id and target rewritten so the parent
                // sees an action from this field.
                evt.id  = Event.ACTION_EVENT;
                evt.target = this;
                parent.deliverEvent(evt);
                break;
            }

            case Event.RIGHT: {
                if (cursor < digits.length - 1) {
                    cursor++;
                }
                break;
            }

            case Event.LEFT:
            case Event.BACK_SPACE: {
                if (cursor > 0) {
                    cursor--;
                }
                break;
            }

            default: {
                // Non-digit keys have no effect. After the last digit is typed the cursor stays on
                // index 13, so further digits overwrite it. Movement keys do not repaint because
                // the cursor box is drawn by run, not by paint.
                char key = (char)evt.key;
                if (Character.isDigit(key)) {
                    digits[cursor] = key;
                    if (cursor < digits.length - 1) {
                        cursor++;
                    }
                    repaint();
                    getToolkit().sync();
                }
            }

            }
            return true;
        }

        case Event.GOT_FOCUS: {
            focused = true;
            repaint();
            getToolkit().sync();
            return true;
        }

        case Event.LOST_FOCUS: {
            focused = false;
            repaint();
            getToolkit().sync();
            return true;
        }

        default:
            return super.handleEvent(evt);
        }
    }

    public Dimension minimumSize() {
        return new Dimension(preferredWidth, preferredHeight);
    }

    public Dimension preferredSize() {
        return minimumSize();
    }

    /**
     * Redraws the frame and all digits but never the cursor box, which run draws directly over
     * this picture.
     */
    public void paint(Graphics ig) {
        ig.setFont(new Font("Dialog", Font.BOLD, 10));
        boxWidth = size().width - 1;
        boxHeight = size().height - 1;

        ig.setColor(Color.white);
        ig.fillRect(0, 0, boxWidth, boxHeight);
        ig.setColor(Color.black);
        ig.drawRect(0, 0, boxWidth, boxHeight);
        if (focused) {
            ig.setColor(Color.darkGray);
            ig.drawRect(1, 1, boxWidth - 2, boxHeight - 2);
        }
        ig.setColor(Color.black);

        fontHeight = getFont().getSize();

        for (int i = 0; i < digits.length; i++) {
            Point p = digitPosition(i);
            drawDigit(digits[i], p.x, p.y, ig);

            // Indices 4, 6, 10 and 12 start the month, day, minute and second groups; each
            // separator goes in the free slot one spacing to their left, e.g. 54 - 10 = 44 for the
            // slash before the month.
            if ( i == 4 || i == 6 ) {
                ig.drawString("/", p.x - digitSpacing, p.y);
            } else if ( i == 10 || i == 12 ) {
                ig.drawString(":", p.x - digitSpacing, p.y);
            }

        }

    }

    /**
     * Fixed size returned by both minimumSize and preferredSize.
     */
    private int preferredWidth  = 108;
    private int preferredHeight = 40;
    /**
     * Non-null while the blink loop should keep running; stop clears it, which ends run.
     */
    private Thread thread;

    public void run() {

        while (thread != null) {

            Graphics g = getGraphics();

            // While focused, the box around the cursor digit is drawn black for 500 ms and then
            // erased in white for 100 ms; cursor is read anew each cycle, so the box follows key
            // and mouse moves.
            while (g != null && focused) {

                Point p = digitPosition(cursor);

                g.setColor(Color.black);
                g.drawRect(p.x - 1, p.y - 12, digitSpacing, 15);
                getToolkit().sync();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException el) {}
                g.setColor(Color.white);
                g.drawRect(p.x - 1, p.y - 12, digitSpacing, 15);
                getToolkit().sync();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException el) {}
            }
            if (g != null) {
                g.dispose();
            }
            try {
                // Without focus, the loop polls again about once a second with a fresh Graphics.
                Thread.sleep(1000);
            } catch (InterruptedException el) {}
        }
    }

    //
    // Set the digits from the value, one decimal digit each.
    //

    public void setValue(long value) {
        long i, multiple = 10L;

        for ( i = digits.length - 1; i >= 0; i-- ) {

            // With multiple = 10^(14-i), digit i is (value % multiple) / (multiple/10); for value
            // 123, index 13 gets 3, 12 gets 2, 11 gets 1 and every other index 0. Digits above the
            // fourteenth are dropped.
            digits[ (int)i ] = Integer.toString( (int)((value % multiple) / (multiple/10)) ).charAt(0);

            multiple *= 10L;
        }
        repaint();
        getToolkit().sync();
    }

    //
    // Flash the cursor
    //

    public void start() {
        // A thread is created only if none exists and started only if not alive, so calling start
        // while it runs does nothing.
        if (thread == null) {
            thread = new Thread(this);
        }
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Clearing thread also makes the while condition in run false.
     */
    public void stop() {
        if (thread != null && thread.isAlive()) {
            thread.stop();
        }
        thread = null;
    }

}
