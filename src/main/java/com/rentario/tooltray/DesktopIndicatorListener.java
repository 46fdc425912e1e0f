package com.rentario.tooltray;

/**
 * Receives the clicks on a DesktopIndicator.
 *
 * @see com.rentario.tooltray.DesktopIndicator#addDesktopIndicatorListener
 */
public interface DesktopIndicatorListener {

  /**
   * Called when the user clicks the desktop indicator.
   *
   * @param source the DesktopIndicator that was clicked
   */
  public void onDesktopIndicatorClicked(DesktopIndicator source);

}
