/*
 * Validates the six arguments of a URL entry and then stores them with the inherited addLine. Any
 * failed check replies "1 Syntax Error", and a storage IOException replies code 39.
 */
package search.admin;

import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

class SetUrlHandler extends AdminHandler implements CommandHandler 
{
	public SetUrlHandler(PrintStream resultStream)
	{
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request)
	{
		this.request = request;
		Vector p = this.request.getArgs();
		String isAdditional, url, type, parser, enable, filename;

		try {
			isAdditional = (String)p.elementAt(0);
			url = (String)p.elementAt(1);
			type = (String)p.elementAt(2);
			parser = (String)p.elementAt(3);
			enable = (String)p.elementAt(4);
			filename = (String)p.elementAt(5);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}
		// Type and parser are checked twice: each must pass isTypeCode or isParserCode here, and
		// getTypeCode or getParserCode below must not throw ItemNotFoundException.
		if (!isTypeCode(type) || !isParserCode(parser)) {
			printResult("1 Syntax Error");
			return;
		}
		// The first argument must be exactly "T", "F", "-" or "+".
		if (!(isAdditional.equals("T") || isAdditional.equals("F") ||
			  isAdditional.equals("-") || isAdditional.equals("+")))
		{
			printResult("1 Syntax Error");
			return;
		}
		try {
			// The URL object is discarded; only whether java.net.URL can parse the string matters.
			new URL(url);
		}
		catch (MalformedURLException mfue) {
			printResult("1 Syntax Error");
			return;
		}
		try {
			getTypeCode(type);
		}
		catch (ItemNotFoundException infe) {
			printResult("1 Syntax Error");
			return;
		}
		try {
			getParserCode(parser);
		}
		catch (ItemNotFoundException infe) {
			printResult("1 Syntax Error");
			return;
		}
		// The enable flag must be "T" or "F", while the file name is passed on without any check.
		if (!(enable.equals("T") || enable.equals("F"))) {
			printResult("1 Syntax Error");
			return;
		}
		try {
			addLine(isAdditional, url, type, parser, enable, filename);
		}
		catch (IOException ioe) {
			printResult("39 Unable to set URL");
			return;
		}
		printResult("0 OK");
	}
}
