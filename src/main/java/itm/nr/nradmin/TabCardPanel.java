package itm.nr.nradmin;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;

/**
 * Card area of a TabPanel, with a 4 px CardLayout gap. It paints a raised border: white on the top
 * and left, black on the right and bottom.
 */
class TabCardPanel extends Panel {
	public TabCardPanel() {
		this.setLayout(new CardLayout(4, 4));
	}

	public TabCardPanel(Color c) {
		this();
		this.setBackground(c);
	}

	/*
	 * Function paint. @params Graphics g
	 */
	public void paint(Graphics g) {
		// obtain our size
		Dimension tcpSize = this.getSize();
		// draw the highlight lines at top and left
		g.setColor(Color.white);
		g.drawLine(0, tcpSize.height - 1, 0, 0);
		g.drawLine(1, 0, tcpSize.width - 1, 0);

		// draw the shadow lines at right and bottom
		g.setColor(Color.black);
		g.drawLine(tcpSize.width - 1, 1, tcpSize.width - 1, tcpSize.height - 1);
		g.drawLine(1, tcpSize.height - 1, tcpSize.width - 1, tcpSize.height - 1);

		// cut out the part of the top highlight line that corresponds
		// to the currently active tab
		Container parent;
		TabPanel tabPanel;
		// The gap is only cut when the parent is a TabPanel. That way the active tab looks joined
		// to the card below it.
		if ((parent = this.getParent()) instanceof TabPanel) {
			tabPanel = (TabPanel) parent;
			Component active = tabPanel.getActiveItem();
			// test for null, just in case this event has arrived early
			if (active != null) {
				// get rectangle occupied by active tab item
				Point point = active.location();
				Dimension size = active.size();
				// fill corresponding portion of top highlight line
				// with panel's background color
				g.setColor(this.getBackground());
				// Keeps the tab's own edge pixels. A tab at x=10 with width 50 clears x=11 to x=59
				// of the top line.
				g.drawLine(point.x + 1, 0, point.x + size.width - 1, 0);
			}
		}

		// delegate painting children to superclass's paint method
		super.paint(g);
	}
}
