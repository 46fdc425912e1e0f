import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import itm.nr.nradmin.Gui;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class SDCDBuildTest {

  /** The program shows its splash first, and a click on it turns to the admin card. */
  @Test
  public void splashThenTheAdminCardOnAClick() {
    Gui.assumeDisplay();
    SDCDBuild frame = new SDCDBuild();
    Component splash = frame.panel.getComponent(0);
    Component admin = frame.panel.getComponent(1);
    assertTrue(splash.isVisible());
    assertFalse(admin.isVisible());
    splash.dispatchEvent(new MouseEvent(splash, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, false));
    assertTrue(admin.isVisible());
    frame.dispose();
  }
}
