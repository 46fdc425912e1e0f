/*
 * Holds only public static final constants and no methods or state. They cover timeouts in
 * milliseconds, batch and pending limits, small numbered codes, single-bit masks and ASCII
 * character codes.
 */
package search.util;

/** Contains shared constants.
*/
public class ConnectionFlags {

  // generic
  public static final String TEMP_DIR = "tmp";
  public static final short NO_VALUE = -1;
  /**
   * Timeouts are in milliseconds, so 10000 is ten seconds.
   */
  public static final int SHORT_TIMEOUT_MS = 10000;

  public static final int BATCH_SIZE = 100;
  public static final int MAX_PENDING = 20;

  public static final int MODE_NONE        = 0;

  public static final int ONE 		   = 1;
  public static final int TWO		   = 2;
  public static final int THREE 	   = 3;

  public static final int FLAG_NONE 	   = 0;
  public static final int FLAG_ONE 	   = 1;
  public static final int FLAG_TWO	   = 2;

  public static final int OPTION_ONE 	   = 1;
  public static final int OPTION_TWO 	   = 2;

  // single bit flags
  public static final int BIT_1 	   = 1;

  /**
   * Each BIT_ value is a distinct power of two, so masks can be combined with |; for example,
   * BIT_2 | BIT_8 is 10.
   */
  public static final int BIT_2 	   = 2;

  public static final int BIT_4 	   = 4;

  public static final int BIT_8 	   = 8;
  public static final int BIT_16 	   = 16;

  public static final int BIT_32  	   = 32;
  public static final int BIT_64  	   = 64;
  public static final int BIT_128 	   = 128;

  // character codes
  public static final int CHAR_AMPERSAND   = 38;
  /**
   * Each value is an ASCII code; for example, 124 is the vertical bar.
   */
  public static final int CHAR_PIPE 	   = 124;
  public static final int CHAR_BANG 	   = 33;
  public static final int CHAR_CARET 	   = 94;
  public static final int CHAR_TILDE 	   = 126;
  public static final int CHAR_SPACE 	   = 32;

  // useful time constants
  public static final int MEDIUM_TIMEOUT_MS = 30000;
  public static final int LONG_TIMEOUT_MS   = 50000;

  // the greater-than sign
  public static final int CHAR_GREATER 	   = 62;

}
