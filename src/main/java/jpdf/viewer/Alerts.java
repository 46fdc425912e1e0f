package jpdf.viewer;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Messages about a PDF file for the person reading it. */
class Alerts
{
  /** A problem that reading goes on after. */
  static void warning(String msg)
  {
    System.err.println("Warning: " + msg);
  }

  /** Shows the message in a window of its own, until its OK button is pressed. */
  static void show(String msg)
  {
    final Frame owner = new Frame();
    final Dialog alert = new Dialog(owner, "Jpdf", false);
    alert.add(new Label(msg), "Center");
    Panel buttons = new Panel();
    Button ok = new Button("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) { alert.dispose(); owner.dispose(); }
    });
    buttons.add(ok);
    alert.add(buttons, "South");
    alert.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) { alert.dispose(); owner.dispose(); }
    });
    alert.pack();
    alert.show();
  }
}
