package com.rentario.tooltray;

import brilavel.serve.NRServer;

import javax.swing.JOptionPane;

/**
 *  This class displays an icon in the traybar of
 *  operating system.
 *
 */

public class TrayIcon
    implements DesktopIndicatorListener {

  static int         clicks    = 4;
  static int         quickImage;
  static int         comicImage;

  /**
   *  Called in response to the user clicking the desktop indicator.
   *  This is a DesktopIndicatorListener method.
   *
   */
  public void onDesktopIndicatorClicked(DesktopIndicator source) {

    // Only a Yes answer (0) acts; No or closing the dialog leaves main waiting.
    if( JOptionPane.showConfirmDialog(null,"Do you want to shutdown the Search Engine?.","Message",
                                          JOptionPane.YES_NO_OPTION) == 0)
    {
      CheckBrilaVel check = new CheckBrilaVel();
      if (check.isShutDown()) {
        synchronized (listener)
        {
          listener.notifyAll();
        }
      } else {

        // no engine answered: make sure the NRServer singleton exists
        try {
          String className = "itm.nr.serve.NRServer";
          // If the named class is not on the classpath, the message is printed and the dialog
          // below still shows.
          Class.forName( className );
          NRServer.getNRServer();
        } catch (ClassNotFoundException e) {
          System.out.println(e.getMessage());
        }

        JOptionPane.showMessageDialog(null,"There is no Search Engine running!!!","Message",JOptionPane.INFORMATION_MESSAGE);

        // Wakes main on this path too, so the program exits whether or not an engine answered.
        synchronized (listener) {
          listener.notifyAll();
        }
      }
    }

  }

   /**
    * Shows the tray icon and waits until the engine is shut down.
    *
    */
   public static void main(String[] args) {

     // start up the taskbar icon dll
     if (!DesktopIndicator.initialize()) {
       System.err.println(
           "Either you are not on Windows, or there is a problem with the "
           + "DesktopIndicator library!"
       );
       return;
     }

     // load the tray image
     comicImage = DesktopIndicator.loadImage("astaIcon.ico");
     if (comicImage == -1) {
       System.err.println("Could not load the image file \"comic.ico\"!");
       return;
     }
     // initialize the desktop indicator
     DesktopIndicator indicator = new DesktopIndicator();
     listener = new TrayIcon();
     indicator.addDesktopIndicatorListener(listener);
     // update already shows the icon with this tooltip; the show() call below repeats it.
     indicator.update(comicImage,"Stop Search Engine");
     indicator.show();
     System.err.println("See the taskbar icon? Click it!");

     try {
       synchronized (listener) {
         // Blocks until the click handler notifies the shared static listener, or an interrupt.
         listener.wait();
       }
     } catch (InterruptedException e) {
       // stop waiting
     }
     // hide it again
     indicator.removeDesktopIndicatorListener(listener);
     indicator.hide();
     System.err.println("Goodbye!");

     // Ends the AWT threads started by the dialogs, which would otherwise keep the JVM running.
     System.exit(0);

   }

   static TrayIcon listener;

}
