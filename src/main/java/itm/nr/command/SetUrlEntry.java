/*
 * Checks the six arguments of a URL entry (access flag, URL, letter code, pair code, enable flag,
 * parser name) and, if all pass, adds them through addEntry; each failed check replies "1 Syntax
 * Error" and only an IOException from addEntry gives code 39.
 */
package itm.nr.command;

import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Command handler for adding an URL entry
 */
class SetUrlEntry extends UrlFileCommand implements CommandHandler2 {
	/** initialize */
	public SetUrlEntry(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		// Extract the options

		Vector args = this.request.getArguments();

		String accessFlag = null;
		String url = null;
		String letterCodeString = null;
		String pairCodeString = null;
		String enableFlag = null;
		String parserName = null;

		try {
			// Fewer than six arguments make elementAt throw before any check runs; extra arguments
			// are ignored.
			accessFlag = (String) (args.elementAt(0));
			url = (String) (args.elementAt(1));
			letterCodeString = (String) (args.elementAt(2));
			pairCodeString = (String) (args.elementAt(3));
			enableFlag = (String) (args.elementAt(4));
			parserName = (String) (args.elementAt(5));
		}

		catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		// Validate

		if (!(isLetterCode(letterCodeString))) {
			// Each code string is checked for form here and looked up further down, so a
			// well-formed but unknown code still fails at getLetterCode or getPairCode.
			printError("1 Syntax Error");
			return;
		}

		if (!(isPairCode(pairCodeString))) {
			printError("1 Syntax Error");
			return;
		}

		// The access flag must be exactly T, F, - or +; for example "t" fails because equals is
		// case-sensitive.
		if (!(accessFlag.equals("T"))) {
			if (!(accessFlag.equals("F"))) {
				if (!(accessFlag.equals("-"))) {
					if (!(accessFlag.equals("+"))) {
						printError("1 Syntax Error");
						return;
					}
				}
			}
		}

		try {
			// The URL object is built only to reject malformed strings; the original string is
			// what gets stored.
			new URL(url);
		}

		catch (MalformedURLException e) {
			printError("1 Syntax Error");
			return;
		}

		try {
			getLetterCode(letterCodeString);
		}

		catch (ItemNotFoundException e) {
			printError("1 Syntax Error");
			return;
		}

		try {
			getPairCode(pairCodeString);
		}

		catch (ItemNotFoundException e) {
			printError("1 Syntax Error");
			return;
		}

		// The enable flag accepts only T or F.
		if (!(enableFlag.equals("T"))) {
			if (!(enableFlag.equals("F"))) {
				printError("1 Syntax Error");
				return;
			}
		}

		// Add the change

		try {
			// The parser name is passed on without any check.
			addEntry(accessFlag, url, letterCodeString, pairCodeString, enableFlag,
					parserName);
		}

		catch (IOException e) {
			printError(ErrorCodes2.UNABLE_TO_SET_URL);
			return;
		}

		printError("0 OK");
	}
}
