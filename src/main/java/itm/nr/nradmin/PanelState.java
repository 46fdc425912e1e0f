/*
 * Records why a panel state changed and broadcasts it, so observers can read the reason through
 * why() while being notified.
 */
package itm.nr.nradmin;

import java.util.Observable;

public class PanelState extends Observable implements KPanelState {
    int reason_;
    //
    public void change(int why) {
	change(why, null);
    }
    public void change(int why, Object arg) {
	reason_ = why;
	// Without setChanged, notifyObservers would skip every observer.
	setChanged();
	notifyObservers(arg);
	clearChanged();
    }
    public int why() {
	return reason_;
    }
}
