/*
 * Serves help text through its GET subcommand, looking topics up in the etc/Help.cat catalogue.
 */
package itm.nr.command;

import search.util.EscapingProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

public class HelpCommands extends CommandHandler {
	private static final String HELP_FILE = "etc/Help.cat";

	public HelpCommands(PrintStream out) {
		super(out);
		handlers = new Hashtable();
		handlers.put("GET", new GetValueHandler(out));
	}

	public HelpCommands(PrintStream out, int i) {
		super(out);
	}

	/**
	 * Reloads the catalogue on every call; a missing or blank topic falls back to the DEFAULT
	 * entry, which is returned untrimmed and is null if it is absent too.
	 */
	protected String getHelpText(String topic) throws IOException {
		String text = null;
		EscapingProperties tokenizer = new EscapingProperties();
		tokenizer.loadFromFile("etc/Help.cat");
		text = (String) tokenizer.get(topic);
		if (text != null) {
			text = text.trim();
			if (text.length() != 0)
				return text;
		}
		text = (String) tokenizer.get("DEFAULT");
		return text;
	}
}
