package com.rentario.tooltray;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A representation of the system-tray area (formerly known as the taskbar
 * area) on the Windows desktop. You can safely instantiate a DesktopIndicator
 * anywhere; when the native library is missing the calls do nothing. Note
 * that you must add your indicator listeners before calling show(), or you
 * run the risk of missing an early click.
 *
 * @see com.rentario.tooltray.DesktopIndicatorListener
 */
public class DesktopIndicator {

  // installed click-listeners
  private Vector listeners = new Vector();
  // image in the desktop indicator
  private int image;
  // hidden handler parameter on dll side
  private int handler = 0;
  // tooltip in the desktop indicator
  private String tooltip;

  /**
   * Constructs a new DesktopIndicator with no initial settings. You will
   * have to call update(<image>,<tooltip>) before you can show() it.
   */
  public DesktopIndicator() { }

  /**
   * Constructs a new DesktopIndicator with initial settings.
   *
   * @param img an integer representing the image, like the return from
   *            loadImage
   * @param tt the tooltip
   */
  public DesktopIndicator(int img, String tt) {
    image = img;
    tooltip = tt;
  }

  /**
   * Adds a click-listener to the desktop indicator.
   *
   * @param listener the DesktopIndicatorListener to add
   */
  public void addDesktopIndicatorListener(DesktopIndicatorListener listener) {
    // A listener added twice is called twice per click.
    listeners.addElement(listener);
  }

  /**
   * Hides the desktop indicator upon garbage-collection.
   */
  protected void finalize() {
    // Unlike the other wrappers, this does not catch UnsatisfiedLinkError; the JVM ignores
    // exceptions thrown from finalize.
    nativeDisable();
  }

  /**
   * Causes all click-listeners to receive an
   * onDesktopIndicatorClicked(DesktopIndicator) message. It is possible to
   * fire click-events on the underlying desktop indicator by simulating them
   * in this way.
   */
  public void fireClicked() {
    // Iterates over a copy, so a listener may add or remove listeners during dispatch without
    // disturbing this loop.
    Enumeration enumeration = ((Vector)listeners.clone()).elements();
    while (enumeration.hasMoreElements()) {
      DesktopIndicatorListener listener = (DesktopIndicatorListener)enumeration.nextElement();
      listener.onDesktopIndicatorClicked(this);
    }
  }

  /**
   * Frees an image from memory. If the image is currently in use, the results
   * will be undefined.
   */
  public static void freeImage(int img) {
    try {
      nativeFreeImage(img);
    } catch (UnsatisfiedLinkError e) {
      // native library not available
    }
  }

  /**
   * Hides the desktop indicator if it is currently shown. The desktop
   * indicator is shown by calling show().
   *
   * @see com.rentario.tooltray.DesktopIndicator#show
   */
  public void hide() {
    try {
      nativeHide();
    } catch (UnsatisfiedLinkError e) {
      // native library not available
    }
  }

  /**
   * Loads the underlying dynamic-link-library. Call this to check for the
   * presence of the dll.
   *
   * @return true if the dll is present or false if it is not present
   */
  public static boolean initialize() {
    // load the dynamic-link-library
    try {
      // Every native wrapper below depends on this succeeding; without the library they do nothing
      // or return -1.
      System.loadLibrary("IconTray");
      return true;
    } catch (UnsatisfiedLinkError e) {
      return false;
    }
  }

  /**
   * Loads an image file and returns an integer representing the image for use
   * as a desktop indicator image. Once you have finished with the image, free
   * it with freeImage(int).
   *
   * @param path the path to the image file you wish to load
   * @return an integer representing the image for use as a desktop indicator
   *         image or -1 if the image file could not be loaded
   * @see #initialize
   */
  public static int loadImage(String path) {
    try {
      // A missing library also returns -1, so callers cannot tell it from a file that failed to
      // load.
      return nativeLoadImage(path);
    } catch (UnsatisfiedLinkError e) {
      // native library not available
      return -1;
    }
  }

  /**
   * Like loadImage but loads an icon from the resource file for the program.
   *
   * @param id the id of the icon in the resource file for the program
   * @return an integer representing the image for use as a desktop indicator
   *         image or -1 if the resource could not be loaded
   * @see #loadImage
   */
  public static int loadImageFromResource(int id) {
    try {
      return nativeLoadImageFromResource(id);
    } catch (UnsatisfiedLinkError e) {
      // native library not available
      return -1;
    }
  }

  // native method for hiding the icon
  private synchronized native void nativeDisable() throws UnsatisfiedLinkError;

  // native method for showing the icon
  private synchronized native void nativeEnable(int image, String tooltip) throws UnsatisfiedLinkError;

  // native method for freeing an image
  private synchronized static native void nativeFreeImage(int img) throws UnsatisfiedLinkError;

  // native method for hiding the icon
  private synchronized native void nativeHide() throws UnsatisfiedLinkError;

  // native method for loading images
  private synchronized native static int nativeLoadImage(String path) throws UnsatisfiedLinkError;

  // native method for loading images from resources
  private synchronized native static int nativeLoadImageFromResource(int id) throws UnsatisfiedLinkError;

  /**
   * Removes the specified listener.
   *
   * @param listener the DesktopIndicatorListener to remove
   */
  public void removeDesktopIndicatorListener(DesktopIndicatorListener listener) {
    // Removes only the first occurrence if the listener was added more than once.
    listeners.removeElement(listener);
  }

  /**
   * Shows the desktop indicator if it is not currently shown. The desktop
   * indicator is hidden by calling hide().
   *
   * @see com.rentario.tooltray.DesktopIndicator#hide
   */
  public void show() {
    try {
      // Uses the stored values; after the no-argument constructor they are 0 and null until update
      // is called.
      nativeEnable(image, tooltip);
    } catch (UnsatisfiedLinkError e) {
      // native library not available
    }
  }

  /**
   * Updates the image and tooltip of the desktop indicator.
   *
   * @param img an int denoting the new image
   * @param tt a String denoting the new tooltip
   */
  public void update(int img, String tt) {
    // Stored first, so a later show() uses these values even if the native call fails.
    image = img;
    tooltip = tt;
    try {
      // This also shows the indicator, as show() does.
      nativeEnable(img, tt);
    } catch (UnsatisfiedLinkError e) {
      // native library not available
    }
  }

}
