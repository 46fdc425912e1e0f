/*
 * Shows a fixed-size frame with a logo, a message and either Yes/No buttons or a single Close
 * button, and reports the user's choice. While the frame is visible, show disables the parent
 * component and hide enables it again. In confirm mode a button press records whether Yes was
 * pressed, hides the frame and forwards a new event to the parent, which must implement
 * ActionListener. setText stores the message, and paint redraws it.
 */
package itm.nr.nradmin;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Confirmation extends Frame implements ActionListener {
  
  public static final String TRUE = "true";
  public static final String FALSE = "false";
  private AdminUI adminUI;
  private Component parent = null;
  private String text = null;
  private boolean confirmed;
  private Information info = null;
  private ImageHolder imageHolder = null;
  public Button ok;
  public Button cancel;
  boolean alert = false;
    
  public Confirmation (AdminUI adminui, boolean alert, Component parent) {
	  super("BrilaVel AdminUI");
	  adminUI = adminui;
	  this.alert = alert;
	  Image image;
	  MediaTracker mt = new MediaTracker(adminUI.getObserver());
	  String pic = "image/nrlogo.gif";
	  this.parent = parent;
	  
	  // set up component properties
	  setBackground(Color.lightGray);
	  setFont(new Font("Dialog", Font.PLAIN, 12));
	  
	  // set up gadgets: buttons, and image
	  GridBagLayout constrain = new GridBagLayout();
	  GridBagConstraints constraints = new GridBagConstraints();
	  this.setLayout(constrain);

	  // In alert mode both buttons are labelled Close, but only cancel is placed in the panel, so
	  // confirmed always ends up false.
	  if (alert) {
		ok = new Button("Close");
		cancel = new Button("Close");
	  } else {
		ok = new Button("Yes");
		cancel = new Button("No");
	  }

	  if (adminUI.getCodebase() == null) {
		image = adminUI.getToolkit().getImage(pic);
	  } else {
		image = ((Applet) adminUI.getObserver()).getImage(adminUI.getCodebase(), pic);
	  }
	  mt.addImage(image, 1);
	  // Blocks until the logo has loaded so ImageHolder gets a complete image; an interruption is
	  // ignored and construction continues.
	  try { mt.waitForAll(); } catch (InterruptedException ie) {}
	  imageHolder = new ImageHolder(image, 100, 100, this);
	  info = new Information();

	  constraints.gridx = 1;
	  constraints.gridy = 1;
	  constraints.fill = GridBagConstraints.NONE;
	  constraints.weightx = 0.1;
	  constraints.weighty = 1;
	  constraints.insets = new Insets(5, 5, 5, 5);
	  constrain.setConstraints(imageHolder, constraints);
	  this.add(imageHolder);

	  constraints.gridx = 2;
	  constraints.gridy = 1;
	  constraints.fill = GridBagConstraints.BOTH;
	  constraints.weightx = 0.9;
	  constraints.weighty = 1.0;
	  constraints.anchor = GridBagConstraints.NORTHEAST;
	  constrain.setConstraints(info, constraints);
	  this.add(info);

	  Panel buttons = new Panel();
	  buttons.setLayout(new GridLayout(1, 2));
	  if (!alert) buttons.add(ok);
	  buttons.add(cancel);
	  ok.addActionListener(this);
	  cancel.addActionListener(this);
	  constraints.gridx = 1;
	  constraints.gridy = 2;
	  constraints.gridwidth = GridBagConstraints.REMAINDER;
	  constraints.fill = GridBagConstraints.HORIZONTAL;
	  constraints.weightx = 1;
	  constraints.weighty = 0;
	  constraints.anchor = GridBagConstraints.SOUTH;
	  constrain.setConstraints(buttons, constraints);
	  this.add(buttons);
	  this.pack();

	  // Called after pack, so the frame is always 350 by 200 pixels whatever the packed size was.
	  this.setSize(350, 200);
	  this.setResizable(false);
	}

  public void actionPerformed (ActionEvent e) {
	  // Only the ok button counts as confirmation; cancel sets confirmed to false.
	  confirmed = (e.getSource() == ok);
	  this.hide();
	  if (!alert) {
		// The event's source is this frame, so the parent can call getConfirmationState; the
		// button's action command, such as "Yes" or "No", is passed on.
		ActionEvent event = new ActionEvent(this, 0, e.getActionCommand());
		((ActionListener) parent).actionPerformed(event);
	  }
	}

  public boolean getConfirmationState() {
	  return confirmed;
	}

  public void hide() {
	  super.hide();
	  if (parent != null) parent.setEnabled(true);
	}

  public void paint (Graphics g) {
    // repaint the logo image
    if (imageHolder != null) {
      imageHolder.repaint();
      imageHolder.getToolkit().sync();
    }
    // The message area is cleared before the text is added, so repeated repaints show the message
    // once rather than piling up lines.
    if (text != null && info != null) {
      info.clear();
      info.addLine(text);
      info.repaint();
      info.getToolkit().sync();
    } 
  }
  
  public void setText (String txt) {
	  text = txt;
	  repaint();
      getToolkit().sync();
    }

  public void show() {
    // Resets the answer on each show, so a window closed without a button press reads as not
    // confirmed.
    confirmed = false;
    // keep the user from interacting with the parent while this window is visible
    if (parent != null)parent.setEnabled(false);
    super.show();
	repaint();
	getToolkit().sync();
  }
  
}
