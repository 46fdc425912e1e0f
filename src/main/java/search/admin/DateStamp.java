/*
 * Converts between Date and a fourteen-digit local-time string of year, month, day, hour, minute
 * and second, using the deprecated Date field accessors, which work in the default time zone.
 */
package search.admin;

import java.util.Date;

/** manipulate dates.
 */
public class DateStamp {
  /**
   * formats date as YYYYMMDDhhmmss
   */
  public static String formatDate(Date dt) {
    String yr = String.valueOf(dt.getYear()+1900);
    // getMonth is zero-based, so month index 2 becomes "3" and is padded to "03"; each two-digit
    // field below is padded the same way.
    String mon = String.valueOf(dt.getMonth()+1);
      if (mon.length() == 1) {
          mon = "0" + mon; 
      } 
    String day = String.valueOf(dt.getDate());
    if (day.length() == 1) {
      day = "0"+day;
    }
    String huur = String.valueOf(dt.getHours());
    if (huur.length() == 1) {
      huur = "0"+huur;
    }
    String min = String.valueOf(dt.getMinutes());
    if (min.length() == 1) {
      min = "0"+min;
    }
    String sek = String.valueOf(dt.getSeconds());
    if (sek.length() == 1) {
      sek = "0"+sek;
    }
    return yr+mon+day+huur+min+sek;
  }

  /** opposite of formatDate: parses a YYYYMMDDhhmmss string
   */
  public static Date parseDate(String str) throws java.lang.StringIndexOutOfBoundsException {
    Date dt = new Date();
    // Setting day 1 first keeps setMonth from rolling over when the current day does not exist in
    // the target month, such as day 31 moved into a 30-day month.
    dt.setDate(1);
    
    // A string shorter than fourteen characters throws StringIndexOutOfBoundsException, and
    // non-digit fields throw NumberFormatException.
    dt.setYear(new Integer(str.substring(0,4)).intValue() - 1900);
    dt.setMonth(new Integer(str.substring(4,6)).intValue() - 1);
    dt.setDate(new Integer(str.substring(6,8)).intValue());
    dt.setHours(new Integer(str.substring(8,10)).intValue());
    dt.setMinutes(new Integer(str.substring(10,12)).intValue());
    dt.setSeconds(new Integer(str.substring(12,14)).intValue());

    return dt;
  }
}
