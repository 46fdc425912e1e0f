package itm.nr.command;

import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Command handler to add a dated entry in a dated entry collection
 */
class AddDatedEntry extends ItemCommandTable implements CommandHandler2 {

	/** initialize */
	public AddDatedEntry(PrintStream writer) {
		super(writer, 0);
	}

	/** handle command */
	public void handle(Request request) {
		this.request = request;

		Vector args = this.request.getArguments();

		Date scheduleTime;
		int period;
		String frequency;

		// Needs at least three arguments: a date, an integer period and a frequency. A missing or
		// unparsable one gives a syntax error.
		try {
			scheduleTime = DateFormatter.parseDate((String) (args.elementAt(0)));
			period = Integer.parseInt((String) (args.elementAt(1)));
			frequency = (String) (args.elementAt(2));

		}

		catch (Exception e) {
			printError("1 Syntax Error");
			return;
		}

		// Extract the command name again to allow for spaces in passwords,
		// ids, etc.

		String line = this.request.getRawLine();

		String commandName = Request.getProtocolName();

		// The search starts past the first commandName.length() characters, so the leading
		// protocol name is skipped and the next occurrence is found. The remaining text keeps its
		// spaces.
		int position = line.indexOf(commandName, commandName.length());

		if (position < 0) {
			printError("1 Syntax Error");
			return;
		}

		line = line.substring(position);

		// Cancel the command.

		Scheduler.cancel(scheduleTime, line, period, frequency);

		printError("0 OK");
	}

}
