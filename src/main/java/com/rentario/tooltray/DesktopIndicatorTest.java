package com.rentario.tooltray;

import javax.swing.JOptionPane;

/**
 * A test case for the desktop indicator part of the Taskbar icon.
 *
 * @see com.rentario.tooltray.DesktopIndicator
 */

public class DesktopIndicatorTest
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
    System.err.println(new StringBuffer(String.valueOf(
        String.valueOf(clicks)
    )).append(" click(s) left...").toString());

    // A result of 0 is YES_OPTION; No or closing the dialog does nothing.
    if( JOptionPane.showConfirmDialog(null,"Do you really want to shutdown the Search Engine?.","Message",
                                          JOptionPane.YES_NO_OPTION) == 0)
    {
      CheckBrilaVel check = new CheckBrilaVel();
      if (check.isShutDown()) {
        synchronized (listener)
        {
          // Wakes main, which waits on the same static listener, so it can hide the icon and exit.
          listener.notifyAll();
        }
      } else {
        // Nothing is notified on this path, so main keeps waiting and the icon stays.
        JOptionPane.showMessageDialog(null,"There is no Search Engine running!!!","Message",JOptionPane.INFORMATION_MESSAGE);
      }
    }

}

   /**
    * Executes the test case.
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
     // load the quick image
     quickImage = DesktopIndicator.loadImage("quick.ico");
     if (quickImage == -1) {
       System.err.println("Could not load the image file \"quick.ico\"!");
       return;
     }
     // load the comic image
     comicImage = DesktopIndicator.loadImage("comic.ico");
     if (comicImage == -1) {
       System.err.println("Could not load the image file \"comic.ico\"!");
       return;
     }
     // initialize the desktop indicator
     DesktopIndicator indicator = new DesktopIndicator();
     listener = new DesktopIndicatorTest();
     indicator.addDesktopIndicatorListener(listener);
     // update already shows the icon, so the calls below toggle it, including a hide on an already
     // hidden icon.
     indicator.update(comicImage,"Test case");
     indicator.hide();
     // toggle it a few times
     indicator.show();
     indicator.hide();
     indicator.show();
     indicator.hide();
     indicator.hide();
     indicator.show();
     System.err.println("See the taskbar icon? Click it!");
     // wait until the click handler has shut the engine down
     try {
       synchronized (listener) {
         // Returns only after notifyAll from the click handler or an interrupt.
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

   static DesktopIndicatorTest listener;

}
