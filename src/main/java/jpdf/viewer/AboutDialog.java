/*
 * Builds the viewer's About box, with a centered label and an OK button in a south panel. OK and
 * the window's close box both only hide the dialog, so the same instance can be shown again.
 */
package jpdf.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The About box of the viewer; OK or closing the window hides it. */
class AboutDialog extends Dialog implements ActionListener {

  AboutDialog() {
    super(new Frame(), "About Jpdf", false);
    add(new Label("Jpdf: a viewer for PDF files", Label.CENTER), "Center");
    Panel buttons = new Panel();
    Button ok = new Button("OK");
    ok.addActionListener(this);
    buttons.add(ok);
    add(buttons, "South");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) { setVisible(false); }
    });
    // pack sizes the dialog to fit its label and button.
    pack();
  }

  public void actionPerformed(ActionEvent ev) {
    setVisible(false);
  }
}
