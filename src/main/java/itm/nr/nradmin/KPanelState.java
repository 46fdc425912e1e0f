package itm.nr.nradmin;

/**
 * This interface holds all values the panels have for controlling GUI.
 */

 
public interface KPanelState {

  // Panel States
  /** Current panel has changed */
  public static final int CURRENT_CHANGED = 1;
  /** subcurrent panel has changed */
  public static final int SUBCURRENT_CHANGED =  2;
  /** link panel has been added */
  public static final int LINK_ADDED = 3;
  /** display panel has changed */
  public static final int DISPLAY_CHANGED = 4;
  /** linked card panel has been added */
  public static final int LINKEDCARD_ADDED = 5;
  /** unlinked card panel has been added */
  public static final int UNLINKEDCARD_ADDED = 6;
  /** server has started sending data */
  public static final int SENDING_DATA =  7;
  /** server has started receiving data */
  public static final int RECEIVING_DATA =  8;
  /** server has stoped sending data */
  public static final int STOPSENDING_DATA =  9;
  /** server has stopped receiving data */
  public static final int STOPRECEIVING_DATA =  10;
}
