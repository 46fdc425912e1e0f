/*
 * Replies "0 OK", loads stop words through loadStopTerms from etc/StopWord.lst, resolved against
 * the working directory, then sends END.
 */
package search.admin;

import java.io.File;
import java.io.PrintStream;

class StopWordListHandler extends StopTermHandler
    implements CommandHandler
{

	public StopWordListHandler(PrintStream printstream)
	{

		super(printstream, 0);
	}

	public void handle(NrcpRequest nrcprequest)
	{
		request = nrcprequest;
		printResult("0 OK");
		String s = "etc" + File.separator + "StopWord.lst";
		loadStopTerms(s);
        printEnd();
	}
}
