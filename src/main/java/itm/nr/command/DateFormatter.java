package itm.nr.command;

import java.util.Date;

// DateFormatter
//
// This class formats a Date object as a yyyyMMddHHmmss string
// and parses such a string back into a Date.

public class DateFormatter
{

	// This method formats the date as yyyyMMddHHmmss, each field zero padded
	public static String formatDate( Date date )
	{
		// setup
		String year  = String.valueOf( 1900 + date.getYear() );
		// Date months are 0-based and years count from 1900. For example, getMonth 2 becomes "3",
		// then "03". Each field is padded to two digits; the year is not padded, so 14 characters
		// assume a four-digit year.
		String month = String.valueOf( date.getMonth() + 1 );
		if( month.length() == 1 )
			month = "0" + month;
		String day   = String.valueOf( date.getDate() );
		if( day.length() == 1 )
				day = "0" + day;
		String hour  = String.valueOf( date.getHours() );
		if( hour.length() == 1 )
				hour = "0" + hour;
		String min  = String.valueOf( date.getMinutes() );
		if( min.length() == 1 )
				min = "0" + min;
		String sec  = String.valueOf( date.getSeconds() );
		if( sec.length() == 1 )
				sec = "0" + sec;
		String yearMonthDateTime = year + month + day + hour + min + sec;

		return yearMonthDateTime;

	}


	// parse date is the inverse of format date.  You give it the string
	// you got from format date and it will give you back the date object.
	public static Date parseDate( String dateString )
		throws StringIndexOutOfBoundsException
	{
		// setup method
		Date date = new Date();
		date.setDate( 1 );

		// Parse string
			date.setYear( (new Integer(dateString.substring( 0, 4 ))).intValue() - 1900 );
			// Starts from the current time and overwrites each field, so milliseconds keep their
			// current value. Input shorter than 14 characters throws
			// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
			date.setMonth( (new Integer(dateString.substring( 4, 6 ))).intValue() - 1);
			date.setDate( new Integer( dateString.substring( 6, 8 ) ));
			date.setHours( new Integer( dateString.substring( 8, 10 ) )) ;
			date.setMinutes( new Integer( dateString.substring( 10, 12 ) ) ) ;
			date.setSeconds( new Integer( dateString.substring( 12, 14 ) ) );

		return date;
	}

}
