package search.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** Writes log messages to three channels: event, error and debug,
    each with its own file under the log directory.
    
    Example:
    
    <PRE>
    Log.log("event", "connect", Log.EVENT);
    Log.log("error", exceptionOccured, "Occured on file read");
    </PRE>
    */

public class Log {
  
  public static final int EVENT = 0;
  public static final int ERROR = 1;
  public static final int DEBUG = 2;
  
  /**
     Destinations that can be given to setDestination.
  */
  public static final int SCREEN = 1;
  /**
   * SCREEN and FILE are distinct bits, so SCREEN | FILE (value 3) selects both destinations.
   */
  public static final int FILE = 2;
  
  /**
   * Indexed by EVENT, ERROR and DEBUG, so those constants must stay 0, 1 and 2.
   */
  private static DailyLogger[] CHANNELS = new DailyLogger[3];
  
  
  static {
    // The log directory is relative to the working directory and must exist before the loggers
    // below open files in it.
    File f = new File("log");
    if (!f.exists()) {
      f.mkdir();
    }
    
    CHANNELS[EVENT] = new DailyLogger("log"+File.separator+"event");
    CHANNELS[ERROR] = new DailyLogger("log"+File.separator+"error");
    CHANNELS[DEBUG] = new DailyLogger("log"+File.separator+"debug");
    
    // error is enabled by default
    setEnabled(ERROR, true);
  }
  
  
  /**
     Sets up the default enabled state and destination
     of each channel.
  */
  public static void establishDefaults() {
    setEnabled(DEBUG, false);
    setDestination(DEBUG, FILE);
    
    setEnabled(ERROR, true);
    setDestination(ERROR, FILE);
    
    // Only EVENT's destination is set; its enabled state is left as it already was.
    setDestination(EVENT, FILE);
    
  }
  
  /**
     Query to see if a log file is enabled.
  */
  public static boolean isEnabled(int channel) {
    DailyLogger logger;
    try {
      // Any channel outside 0..2 is reported as disabled rather than throwing.
      logger = CHANNELS[channel];
    } catch (IndexOutOfBoundsException e) {
    	return false;
    }
    
    return logger.isEnabled();
  }
  
  
  /**
     Log the exception with the error channel.

     @param e the exception
     @param message
  */
  public static void log(String message, Exception e, String stracktrace) {
    DailyLogger logger = CHANNELS[ERROR];
    
    if (!logger.isEnabled()) {
      return;
    }
    
    // Write stack trace to memory.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The trace is captured in memory so that the message, the trace and the extra text go out as
    // one log entry.
    PrintStream ps = new PrintStream(baos);
    e.printStackTrace(ps);
    
    logger.log(message+":"+baos.toString()+" "+stracktrace);
    ps.close();
  }
  
  
  /**
     Log the message into the specified channel.

     @param message the String message
     @param channel the integer channel
  */
  public static void log(String message, String stracktrace,
  		int channel) {
    DailyLogger logger;
    
    try {
      // An unknown channel number falls back to the error channel instead of dropping the message.
      logger = CHANNELS[channel];
    } catch (IndexOutOfBoundsException e) {
    	logger = CHANNELS[ERROR];
    }
    
    if (!logger.isEnabled()) {
      return;
    }
    
    logger.log(message+":"+stracktrace);
    
  }
  
  
  /**
     Set the level of the logger.

   */
  public static void setDestination(int channel, int value) {
    DailyLogger logger;
    try {
      logger = CHANNELS[channel];
    } catch(IndexOutOfBoundsException e) {
    	// Unknown channels are ignored silently.
    	return;
    }
    
    // The value is passed through unchanged, for example SCREEN | FILE.
    logger.setLevel(value);
  }
  
  
  /**
     Enable or disable the logger.
  */
  public static void setEnabled(int channel, boolean value) {
    DailyLogger logger;
    try {
      logger = CHANNELS[channel];
    } catch(IndexOutOfBoundsException e) {
    	return;
    }
    
    logger.setEnabled(value);
    
    return;
  }
  
  
  
  /**
     Parse the user's settings that came from the
     Command Line
  */
  public static boolean setUserOption(String option) {
    // Any option not listed returns false and leaves every channel unchanged.
    if (option.equals("+d")) {
      Log.setEnabled(Log.DEBUG, true);
    } else if (option.equals("+ds")) {
      Log.setEnabled(Log.DEBUG, true);
      Log.setDestination(Log.DEBUG, Log.SCREEN | Log.FILE);
    } else if (option.equals("+es")) {
      // This does not enable the error channel; it relies on the channel already being enabled
      // during class initialisation.
      Log.setDestination(Log.ERROR, Log.SCREEN | Log.FILE);
    } else if (option.equals("+vs")) {
      Log.setEnabled(Log.EVENT, true);
      Log.setDestination(Log.EVENT, Log.SCREEN | Log.FILE);
    } else {
      // unknown option
      return false;
    }
    return true;
  }
  
  
  /**
     Prints the output to standard out.
  */
  public static void toScreen(String output) {
    System.out.println(output);
    return;
  }
  
}
