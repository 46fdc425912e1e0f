/*
 * Opens the application window with two cards: a splash image, shown first because it is added
 * first, and a CDAdminUI wired to a LocalClient. Releasing the mouse on the splash switches to the
 * admin card. Admin startup runs inside the constructor, before the window is shown.
 */
import itm.nr.nradmin.AdminUI;
import itm.nr.nradmin.CDAdminUI;
import itm.nr.nradmin.KAdminUI;
import itm.nr.nradmin.LocalClient;
import search.util.ItemNotFoundException;
import search.util.Log;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SDCDBuild
  extends Frame
  implements KAdminUI {

  public SDCDBuild() {
    super("ASTAware BrilaVel");

    // panel and cardLayout are set by their field initializers, which run before this constructor
    // body, so both are non-null here.
    panel.setLayout(cardLayout);

    MediaTracker tracker = new MediaTracker(this);

    Toolkit toolkit = getToolkit();
    Image aboutImage = toolkit.getImage("image/about.gif");

    tracker.addImage(aboutImage, 1);
    try {
      // Blocks until the splash image is loaded, so the first paint draws the whole image.
      tracker.waitForAll();
    }
    catch (InterruptedException e) {
      // show the splash screen even if loading was interrupted
    }

    Component splashPanel = new SplashPanel(aboutImage);

    panel.add("About", splashPanel);

    adminUI = new CDAdminUI(getName(), this);
    adminUI.setClient(new LocalClient());
    try {
      adminUI.startup(true);
    }
    catch (ItemNotFoundException e) {
      // A failed startup ends construction, so no window is shown.
      throw new IllegalStateException("Admin UI startup failed", e);
    }

    panel.add("CDAdminui", adminUI);

    final Panel cardPanel = panel;

    // clicking the splash screen switches to the admin panel
    splashPanel.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        cardLayout.show(cardPanel, "CDAdminui");
      }
    });

    move(location().x + 10, location().y);
    add("Center", panel);
    pack();
    // The insets are added so that the area inside the frame border is 450 by 350.
    resize(450 + insets().right + insets().left,
           350 + insets().top + insets().bottom);
    show();
  }

  Panel panel = new Panel();
  CardLayout cardLayout = new CardLayout();

  public static void main(String[] args) {
    Log.establishDefaults();
    new SDCDBuild();
  }

  public String getName () {return "BrilaVel Application";}

  private AdminUI adminUI;

}
