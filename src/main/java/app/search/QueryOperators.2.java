package app.search;

/**
 * The QueryOperators class holds all the Boolean symbols
 * used in the query. Collecting together all the symbols in 
 * one place seems to make sense.
 */
public interface QueryOperators
{
	/** String containing valid boolean operator characters.
	 */
	public static String operatorChars = "&|!^~";
	
	/** String containing the OR and XOR operator characters.
	 */
	public static String orXorChars = "|^";

	/** String containing the AND and NOT operator characters.
	 */
	public static String andNotChars = "&!";

	/**
	 * Each char is one entry of operatorChars. orXorChars and andNotChars split the first four
	 * into two groups, and the tilde is in neither.
	 */
	public static char andChar = '&';

	public static char orChar = '|';

	public static char notChar = '!';

	public static char xorChar = '^';

	public static char tildeChar = '~';

	public static char spaceChar = ' ';

	public static int tokenKindNone = 0;

	public static int tokenKindOne = 1;

	public static int tokenKindTwo = 2;

	public static int tokenKindThree = 3;
}
