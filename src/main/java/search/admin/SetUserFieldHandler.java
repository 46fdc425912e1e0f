/*
 * Writes three arguments through writeEntry after isValidKey accepts the third. Replies are 1 for
 * fewer than three arguments or a rejected key, 56 when the write throws IOException, and 0 OK
 * otherwise.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetUserFieldHandler extends EntryStore
    implements CommandHandler
{

	public SetUserFieldHandler(PrintStream printstream)
	{
		super(printstream, 0);
	}

	public void handle(NrcpRequest nrcprequest)
	{
		request = nrcprequest;
		String s = null;
		String s1 = null;
		String s2 = null;
		Vector vector = request.getArgs();
		try
		{
			s = (String)vector.elementAt(0);
			s1 = (String)vector.elementAt(1);
			s2 = (String)vector.elementAt(2);
		}
		catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
		{
			printResult("1 Syntax Error");
			return;
		}
		if(!isValidKey(s2))
		{
			printResult("1 Syntax Error");
			return;
		}
		try
		{
			writeEntry(s, s1, s2);
		}
		catch(IOException ioexception)
		{
			printResult("56 Unable to set user-defined field");
			return;
		}
		printResult("0 OK");
	}
}
