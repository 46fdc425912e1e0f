package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TabPanel extends Panel {
	// static members
	public static final int TP_Next = 0;
	public static final int TP_Previous = 1;

	// the place where the tabbed panels go
	protected Panel tpItemPanel;

	// the place where the panel contents go
	protected Panel tpCardPanel;

	// the currently visible tab item
	protected TabItem tpActiveItem = null;

	// constructor.
	public TabPanel() {
		// use border layout
		this.setLayout(new BorderLayout(0, 0));
		// create tab panel at top
		this.add("North", this.tpItemPanel = new Panel());
		// create card panel (tabbed) to contain the panels
		this.add("Center", this.tpCardPanel = new TabCardPanel());

		// Tabs sit left-aligned with no gaps, so their borders touch.
		this.tpItemPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	}

	public TabPanel(final Color backgroundColor) {
		this();
		this.tpCardPanel.setBackground(backgroundColor);
	}

	/*
	 * Function addItem.
	 * 
	 * @params String name @params Component component
	 */
	public void addItem(final String name, Component component) {
		TabItem item;
		// The tab is filled with the card background so it blends with the gap that TabCardPanel
		// cuts in its border.
		item = new TabItem(name, this.tpCardPanel.getBackground());

		item.addListener(new ActionListener() {
			// inner class
			@Override
			public void actionPerformed(ActionEvent e) {
				TabPanel.this.select((TabItem) e.getSource());
			}
		});
		this.tpItemPanel.add(item);
		// The card is registered under the tab's name, and select() shows cards by
		// TabItem.getName(). Tab names must therefore stay unique and unchanged.
		this.tpCardPanel.add(name, component);
		// The first tab added becomes active. Later tabs do not change the selection.
		if (this.tpActiveItem == null) {
			this.tpActiveItem = item;
			this.tpActiveItem.setState(true);
		}
	}

	/*
	 * Function addTabItemsListener.
	 * 
	 * @params ActionListener list
	 */
	public void addTabItemsListener(final ActionListener list) {
		Component[] comps = this.tpItemPanel.getComponents();
		for (int idx = 0; idx < comps.length; ++idx) {
			if (comps[idx] instanceof TabItem) {
				((TabItem) comps[idx]).addListener(list);
			}
		}
	}

	/*
	 * Function findTabItem.
	 * 
	 * @params String name
	 */
	protected TabItem findTabItem(String name) {
		TabItem item = null;

		Component[] comps = this.tpItemPanel.getComponents();
		for (int idx = 0; idx < comps.length; ++idx) {
			if (comps[idx] instanceof TabItem
					&& ((TabItem) comps[idx]).getName().equals(name)) {
				item = (TabItem) comps[idx];
				break;
			}
		}
		return item;
	}

	/*
	 * Function getActiveItem.
	 */
	public TabItem getActiveItem() {
		return this.tpActiveItem;
	}

	/*
	 * Function select. @params int direction
	 */
	public void select(int direction) {
		// The direction wraps around at both ends. Any value other than TP_Previous moves forward.
		// There must be at least one tab, and every component in the tab row must be a TabItem.
		int tix;
		Component[] comps = this.tpItemPanel.getComponents();

		if (this.tpActiveItem != null) {
			// find the tab item
			for (tix = 0; tix < comps.length; ++tix) {
				if (comps[tix] == this.tpActiveItem) {
					break;
				}
			}
			if (tix >= comps.length) { // should never happen
				this.select((TabItem) comps[0]); // select first
			} else {
				if (direction == TabPanel.TP_Previous) {
					this.select((TabItem) comps[(tix == 0) ? comps.length - 1
							: tix - 1]);
				} else {
					this.select((TabItem) comps[(tix == comps.length - 1) ? 0
							: tix + 1]);
				}
			}
		} else { // no tab selected, so select first
			this.select((TabItem) comps[0]);
		}
	}

	/*
	 * Function select. @params TabItem item
	 */
	protected void select(TabItem item) {
		if (item != null) {
			// The previous tab is lowered before the new one is raised.
			if (this.tpActiveItem != null && this.tpActiveItem != item) {
				this.tpActiveItem.setState(false);
				this.tpActiveItem.repaint();
			}
			this.tpActiveItem = item;
			this.tpActiveItem.setState(true);
			this.tpActiveItem.repaint();
			// The card panel is repainted so the gap in its top line moves under the new tab.
			this.tpCardPanel.repaint();
			((CardLayout) this.tpCardPanel.getLayout()).show(this.tpCardPanel,
					item.getName());
		}
	}

	/*
	 * Function select. @params String name
	 */
	public void select(String name) {
		TabItem item;
		if ((item = this.findTabItem(name)) != null) {
			this.select(item);
		}
	}

}
