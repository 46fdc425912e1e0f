package search.util;

/**
	*	This class abstracts the result codes used by system layers returning to calling layers.
	*	A result code is of the format number-space-text.  Note that this is an interface;
	*	therefore, all member variables are public static final.
	*/

public interface ResultCodes
	{
		// misc.
		public static final String OK = "0 OK";

		// search
		public static final String SYNTAX = "1 Syntax Error";
		/**
		 * A new code takes the next unused number, then one space, then its text.
		 */
		public static final String NOT_SUPPORTED = "2 Not supported";
	}
