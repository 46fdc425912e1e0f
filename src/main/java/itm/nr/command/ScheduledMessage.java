package itm.nr.command;

import java.util.Date;

/**
 *	Represents a scheduled message
 * 
 */
 
 public class ScheduledMessage {
 	
 	// -----------------------------------------------------------------------
 	
 	public Date date;
 	public String message;
 	public int priority;
 	public String type;
 	
 	// -----------------------------------------------------------------------
 	
 	/**
 	 * 
 	 * Constructor method
 	 * 
 	 * @param date Date for scheduled message
 	 * @param message String containing the NRCP message
 	 * @param priority Priority of the message
 	 * @param type String indicating the type of the message
 	 */
 	
 	public ScheduledMessage (Date date, String message, int priority, 
 		String type) {
 		this.date = date;
 		this.message = message;
 		this.priority = priority;
 		this.type = type;
 	}
 	
 	// -----------------------------------------------------------------------
 	
 	/**
 	 * 
 	 * Method to check if one scheduled message is after another one
 	 * 
 	 * @see Schedulable
 	 * 
 	 * @param another The message with which this object is compared
 	 * @return True if this object is after the object it is compared with
 	 */
	
	public boolean isAfter (ScheduledMessage another) {
		// For equal dates both isAfter and isBefore are false.
		return date.after (another.date);
	}
	
	// -----------------------------------------------------------------------
 	
 	/**
 	 * 
 	 * Method to check if one scheduled message is before another one
 	 * 
 	 * @see Schedulable
 	 * 
 	 * @param another The message with which this object is compared
 	 * @return True if this object is before the object it is compared with
 	 */
 	
 	public boolean isBefore (ScheduledMessage another) {
 		return date.before (another.date);
 	}
 	
 	// -----------------------------------------------------------------------
 	
 	/**
 	 * 
 	 * Method to compare an object with this object
 	 * 
 	 * @see java.lang.Object
 	 * 
 	 * @param obj The object with which this object is compared
 	 * @return True if this object equals the object to which this object is
 	 * 	compared
 	 */
 	public boolean equals (Object obj) {
 		if (obj == null || !(obj instanceof ScheduledMessage)) {
 			return false;
 		}
 		
 		ScheduledMessage other = (ScheduledMessage) obj;
 		if (priority != other.priority) {
 			return false;
 		}
 		// Dates are compared through toString, which shows whole seconds. So 12:00:00.100 and
 		// 12:00:00.900 count as equal.
 		if (!date.toString ().equals (other.date.toString ())) {
 			return false;
 		}
 		// date, message and type must be non-null on both objects, or this throws
 		// NullPointerException.
 		if (!message.equals (other.message)) {
 			return false;
 		}
 		if (!type.equals (other.type)) {
 			return false;
 		}
 		
 		return true;
 	}
 	
 	// -----------------------------------------------------------------------
 	
 	/**
 	 * 
 	 * Static method to check if a priority is valid (0 to 6)
 	 * 
 	 * @param priority The priority to be checked
 	 * @return True if the priority is valid
 	 */
 	public static boolean isValidPriority (int priority) {
 		// Valid priorities are 0 to 6 inclusive. The constructor does not check this.
 		if (priority >= 0 && priority <= 6) {
 			return true;
 		}
 		return false;
 	}
 	
 	// -----------------------------------------------------------------------
 	 
 	/**
 	 * 
 	 * The toString method for a scheduled message
 	 * 
 	 * @return String representation of the message
 	 */
 	
 	public String toString () {
 		// For example, a priority 3 message gives "<date> 3 <type> <message>".
 		return date + " " + priority + " " + type + " " + message;
 	}

 	// -----------------------------------------------------------------------

}
