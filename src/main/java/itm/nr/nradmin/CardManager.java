/*
 * Shows one admin card at a time through a CardLayout. Registering a card only sets its link flag
 * and tells the navigator via panelState; the card joins the layout on its first showCard. As an
 * Observer it turns add and display notices into addCard or showCard.
 */
package itm.nr.nradmin;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Panel;
import java.util.Observable;
import java.util.Observer;

public class CardManager
		extends Panel
		implements KPanelState, Observer {

	private AdminUI adminUi;

	private CardLayout cardLayout;

	// Card currently being displayed.
	private CardPanel currentCard = null;

	private PanelState panelState = new PanelState();

	public CardManager(AdminUI adminUi, Navigator navigator) {
		super();
		this.adminUi = adminUi;
		setFont(new Font("Dialog", Font.BOLD, 12));
		setBackground(this.adminUi.getBackground());
		cardLayout = new CardLayout();
		setLayout(cardLayout);

		// Navigator will observe panelState.
		panelState.addObserver(navigator);
	}

	public void addCard(CardPanel cp) {
		addCard(cp, false);
	}

	public synchronized void addCard(CardPanel cp, boolean link) {
		if (cp != null) {
			String cardName = cp.getName();
			if (cardName != null && cardName.length() != 0) {
				cp.link = link;
				panelState.change(LINK_ADDED, cp);
			}
		}
	}

	/**
	 * Navigation is left to the current card, which may refuse the target, as the logout card
	 * does.
	 */
	public void go(CardPanel cp) {
		if (currentCard != null && cp != null) {
			currentCard.go(cp);
		}
	}

	/**
	 * Each card is added once under getName; after a successful switch it becomes current, runs
	 * active with the receive light on, then shows its info text and takes focus.
	 */
	public void showCard(CardPanel cp) {
		// add page to panel if has not already been done
		if (!cp.isAdded()) {
			add(cp.getName(), cp);
			cp.setAdded(true);
		}

		if (showNamedCard(cp.getName())) {
			currentCard = cp;

			adminUi.recvLight(true);
			adminUi.getToolkit().sync();

			// let specific panel do something interesting
			currentCard.active();

			adminUi.recvLight(false);
			adminUi.getToolkit().sync();

			adminUi.help(currentCard.getInfo());
			adminUi.repaint();
			adminUi.getToolkit().sync();
			currentCard.requestFocus();
		}
	}

	/**
	 * Returns false only for an empty name or when CardLayout.show throws.
	 */
	private boolean showNamedCard(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			cardLayout.show(this, name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void update(Observable o, Object arg) {
		PanelState ps = (PanelState) o;
		int type = ps.why();
		if(type == LINKEDCARD_ADDED)
		{
			addCard((CardPanel)arg, true);
		}
		else if(type == UNLINKEDCARD_ADDED)
		{
			addCard((CardPanel)arg, false);
		}
		else if(type == DISPLAY_CHANGED)
		{
			showCard((CardPanel)arg);
		}	
	}
}
