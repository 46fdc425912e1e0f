/*
 * Opens the template file named by the first argument through ContentsWriter, always for the
 * "HTML" output format.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 *	HTML 형식 템플릿을 연다.
 */
class LoadHtmlTemplateCommand extends ContentsWriter implements CommandHandler {

	public LoadHtmlTemplateCommand(PrintStream output) {
		super(output, 0);
	}


	public void handle(NrcpRequest request)	{

		this.request = request;

		/* Get the arguments */
		Vector params = this.request.getArgs();
		 String templateFile;
		 String outputFormat;

		try	{
			templateFile = (String) params.elementAt(0);
			outputFormat = "HTML";
		}
		catch (ArrayIndexOutOfBoundsException aioobe)	{
			printResult("1 Syntax Error");
			return;
		}

		// An IOException from opening replies 34 instead of "0 OK"; a missing argument has already
		// replied 1 before this point.
		try	{
			ContentsWriter.open(outputFormat, templateFile);
		}
		catch (IOException ie)	{
			printResult("34 Cannot open format template");
			return;
		}
		printResult("0 OK");
	}
}
