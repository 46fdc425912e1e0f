package com.rentario.tooltray;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class DesktopIndicatorClickTest {

  /** A click on the shown tray icon, answered Yes, sends the shutdown request. */
  @Test
  public void clickAndYesSendShutdown() throws Exception {
    assumeFalse("the confirm dialog needs a display", GraphicsEnvironment.isHeadless());
    ServerSocket server = new ServerSocket(6018, 1, InetAddress.getByName("127.0.0.1"));
    try {
      assertTrue(DesktopIndicator.initialize());
      DesktopIndicator indicator = new DesktopIndicator(DesktopIndicator.loadImage("quick.ico"), "Test case");
      DesktopIndicatorTest.listener = new DesktopIndicatorTest();
      indicator.addDesktopIndicatorListener(DesktopIndicatorTest.listener);
      indicator.show();
      new DialogButton("Yes");
      indicator.fireClicked();
      // Only the start of the received text is compared, so a single copy of the request is enough
      // to pass.
      assertTrue(CheckBrilaVelTest.receive(server).startsWith(CheckBrilaVelTest.SHUTDOWN));
      // hide is reached only when the request arrived; the server socket is closed either way.
      indicator.hide();
    } finally {
      server.close();
    }
  }
}
