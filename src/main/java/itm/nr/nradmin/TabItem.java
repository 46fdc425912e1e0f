package itm.nr.nradmin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A tab drawn on a canvas. Releasing the mouse over it sends an ActionEvent to every listener,
 * with the tab name as the command.
 */
public class TabItem extends Canvas {
	// static final members
	public static final Color TI_MinorShadowColor = new Color(125, 125, 125);

	protected static Dimension TI_Margin = new Dimension(6, 4);
	protected static int TI_SelectRaiseHt = 2;

	// color of the tab
	protected Color tiPaintColor = null;

	// name of tab
	protected String tiName;

	// size of tab
	protected Dimension tiSize = null;

	// selected state of tab
	protected boolean tiState;

	// listeners of tab selection events
	protected Vector listeners = new Vector();

	// constructors
	public TabItem(final String name) {
		this.tiName = name;
		this.addMouseListener(new MouseAdapter() {
			// inner class
			@Override
			public void mouseReleased(MouseEvent m) {
				TabItem.this.fireEvent();
			}
		});
	}

	public TabItem(final String name, final Color paintClr) {
		this(name);

		this.tiPaintColor = paintClr;
	}

	/*
	 * Function addListener. @params ActionListener list
	 */
	public void addListener(ActionListener list) {
		this.listeners.addElement(list);
	}

	/*
	 * Function computeSize. @params Graphics g
	 */
	protected Dimension computeSize(Graphics g) {
		FontMetrics fm;
		// The size is computed once and cached. It stays null while there is no name or no
		// Graphics, e.g. before the peer exists.
		if (this.tiSize == null && this.tiName != null && g != null) {
			fm = g.getFontMetrics();
			if (fm != null) {
				// A text width of 40 with ascent 12 and descent 3 gives 40+12 = 52 wide and 15+8+2
				// = 25 high.
				this.tiSize = new Dimension(fm.stringWidth(this.tiName)
						+ (TabItem.TI_Margin.width << 1), fm.getAscent()
						+ fm.getDescent() + (TabItem.TI_Margin.height << 1)
						+ TabItem.TI_SelectRaiseHt);
			}
		}
		return this.tiSize;
	}

	/*
	 * Function fireEvent.
	 */
	public void fireEvent() {
		int idx;
		ActionEvent actionEvent;
		// Iterating over a copy lets listeners add further listeners while an event is being
		// delivered.
		Vector targets = (Vector) this.listeners.clone();

		actionEvent = new ActionEvent(this, 0, this.tiName);
		for (idx = 0; idx < targets.size(); idx++) {
			((ActionListener) targets.elementAt(idx))
					.actionPerformed(actionEvent);
		}
	}

	/*
	 * Function getMinimumSize.
	 */
	@Override
	public Dimension getMinimumSize() {
		return this.tiSize == null ? this.computeSizeWithOwnGraphics()
				: this.tiSize;
	}

	private Dimension computeSizeWithOwnGraphics() {
		Graphics g = this.getGraphics();
		try {
			return this.computeSize(g);
		} finally {
			if (g != null) {
				g.dispose();
			}
		}
	}

	/*
	 * Function getName.
	 */
	@Override
	public String getName() {
		return this.tiName;
	}

	/*
	 * Function getPreferredSize.
	 */
	@Override
	public Dimension getPreferredSize() {
		return this.tiSize == null ? this.computeSizeWithOwnGraphics()
				: this.tiSize;
	}

	/*
	 * Function getState.
	 */
	public boolean getState() {
		return this.tiState;
	}

	/**
	 * Draw the TabItem.
	 */
	@Override
	public void paint(Graphics g) {
		Dimension d = this.size();
		// Unselected tabs are drawn 2 px lower, so the selected tab looks raised.
		int raise = this.tiState ? 0 : TabItem.TI_SelectRaiseHt;
		// The outline runs up the left edge, over a 2 px bevel, across the top, down the right
		// bevel and then down the right edge.
		int[] xPoints = { 0, 0, 2, d.width - 3, d.width - 1, d.width - 1 };
		int[] yPoints = { d.height - 1, raise + 2, raise, raise, raise + 2,
				d.height - 1 };
		int idx;

		// fill background if paint color specified
		if (this.tiPaintColor != null) {
			g.setColor(this.tiPaintColor);
			g.fillRect(0, 0, d.width, d.height);
		}

		// draw right line in black
		g.setColor(Color.black);
		// Segments 3-4 and 4-5, the right bevel and the right edge, are drawn black. The rest are
		// drawn white.
		for (idx = 3; idx < 5; ++idx) {
			g.drawLine(xPoints[idx], yPoints[idx], xPoints[idx + 1],
					yPoints[idx + 1]);
		}

		// draw other three lines in white
		g.setColor(Color.white);
		for (idx = 0; idx < 3; ++idx) {
			g.drawLine(xPoints[idx], yPoints[idx], xPoints[idx + 1],
					yPoints[idx + 1]);
		}

		// draw line just left of right line in gray
		g.setColor(TabItem.TI_MinorShadowColor);
		g.drawLine(xPoints[4] - 1, yPoints[4], xPoints[4] - 1, yPoints[5]);

		// write label
		if (this.tiName != null) {
			FontMetrics fm = g.getFontMetrics();
			g.setColor(this.getForeground());
			// ">>" binds looser than "-" and "+", so these halve whole sums. A width of 52 with
			// text width 40 gives x=6.
			g.drawString(this.tiName,
					d.width - fm.stringWidth(this.tiName) >> 1,
					(d.height + fm.getAscent() - fm.getDescent() >> 1) + raise);
		}
	}

	/*
	 * Function setName.
	 */
	public void setName(final String name) {
		this.tiName = name;
	}

	/*
	 * Function setSize. @params Dimension length
	 */
	public void setSize(Dimension length) {
		// A null argument recomputes the size only if none is cached yet. Otherwise the current
		// size is kept.
		this.tiSize = (length == null) ? this.computeSize(this.getGraphics())
				: length;
	}

	/*
	 * Function setState. @params boolean state
	 */
	public void setState(boolean state) {
		this.tiState = state;
	}
}
