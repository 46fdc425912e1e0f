/*
 * Registers the parser named by the second argument for the key given in the first, through
 * putExt. It first checks that the parser name exists in DocumentParser.getParsers(). Replies are
 * 1 for missing arguments, 44 for an unknown parser, 43 when putExt throws IOException, and 0 OK
 * otherwise.
 */
package search.admin;

import app.document.DocumentParser;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetExtensionHandler extends FileMapCommand
    implements CommandHandler
{

	public SetExtensionHandler(PrintStream printstream)
	{
		super(printstream, 0);
	}

	public void handle(NrcpRequest nrcprequest)
	{
		request = nrcprequest;
		String s = null;
		String s1 = null;
		Vector vector = request.getArgs();
		try
		{
			s = (String)vector.elementAt(0);
			s1 = (String)vector.elementAt(1);
		}
		catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
		{
			printResult("1 Syntax Error");
			return;
		}
		if(!DocumentParser.getParsers().containsKey(s1))
		{
			printResult("44 Invalid parser");
			return;
		}
		try
		{
			putExt(s, s1);
		}
		catch(IOException ioexception)
		{
			printResult("43 Unable to set extension");
			return;
		}
		printResult("0 OK");
	}
}
