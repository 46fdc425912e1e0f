/*
 * Integer state codes 0 to 6, exposed as constants to any class implementing the interface.
 */
package itm.nr.command;

public interface Mode {
    int MODE_OFF = 0;
    int MODE_ON = 1;
    int MODE_PAUSED = 2;
    int MODE_BUSY = 3;
    int MODE_DONE = 4;
    int MODE_IDLE = 5;
    int MODE_ERROR = 6;
}
