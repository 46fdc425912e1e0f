/*
 * Shows a small frame with a fixed message, its visibility driven from its own thread. run polls
 * the volatile monitor flag every 200 ms: the frame is shown only after the flag has stayed true
 * for ten polls, about two seconds, and it is hidden as soon as the flag goes false.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

public class MessageBox extends Frame implements Runnable {
	private Panel owner;
	public volatile boolean monitor;

	public MessageBox(Panel parent, String message) {
		super("BrilaVel");
		owner = parent;
		setLayout(new BorderLayout());
		add("Center", new Label(message, Label.CENTER));
		setResizable(false);
		monitor = false;
	}

	public void run() {
		int count = 0;
		while (true) {
			try {
				Thread.sleep(200);
				if (!monitor) {
					if (isVisible()) { 
						count = 0;
						hide();
					}
				} else {
					// delay the showing
					// in order to avoid the window flash
					if (count < 10) {
						count++;
					} else {
						if (!isVisible()) {
							show();
						}
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void show() {
		Rectangle r = owner.bounds();
		int x = r.x + r.width / 2;
		int y = r.y + r.height / 2;
		// Places the window's top-left corner at the centre of the owner's bounds, with a fixed
		// size of 200 by 100.
		reshape(x, y, 200, 100);
		super.show();
		repaint();
		getToolkit().sync();
	}
}
