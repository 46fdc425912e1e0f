/*
 * Sends FORMAT commands for format styles and their contents through the shared client. get and
 * getCatalog pass the raw reply to the caller's receiver. getContent joins the text of FORMAT
 * lines into one newline-separated string, and getTags collects token 1 of each FORMAT line.
 * setContent strips the final newline before sending the text raw after the command.
 */
package itm.nr.nradmin;

import java.util.Vector;

public class NRCPFormatStyles {
	public static final String HEADER = "FORMAT";
	NRCPClient client;

	public NRCPFormatStyles(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult closeContent(String host, int port) {
		String request = "FORMAT SAVE_CONTENTS";
		return client.interaction(host, port, request);
	}

	public NetworkResult get(String host, int port, String style,
			NetworkReceiver receiver) {
		String request = "FORMAT GET \"" + style + "\"";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getCatalog(String host, int port,
			NetworkReceiver receiver) {
		String request = "FORMAT GET_CATALOG";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getContent(String host, int port, String style) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "FORMAT GET_CONTENTS \"" + style + "\"";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			/*
			 * Join the content of every FORMAT line, one line each.
			 */
			int i = 0;
			String payload = receiver.getLineAt(i);
			String resultLine = "";
			while (payload != null) {
				// Each FORMAT line adds its text after the header and one separator, plus a
				// newline, so "FORMAT <b>" and "FORMAT x" give "<b>\nx\n". Other lines are
				// skipped.
				if (payload.startsWith(NRCPFormatStyles.HEADER))
					resultLine += payload.substring(NRCPFormatStyles.HEADER
							.length() + 1)
							+ "\n";
				i++;
				payload = receiver.getLineAt(i);
			}

			// With no FORMAT lines the result is the empty string.
			result.setResult(resultLine);
		}
		return result;
	}

	public NetworkResult getTags(String host, int port) {
		Vector infoVector = new Vector();
		VectorReceiver receiver = new VectorReceiver();
		String request = "FORMAT GET_TAGS";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			MadTokenizer tokenizer = new MadTokenizer();
			int i = 0;
			String payload = receiver.getLineAt(i);
			while (payload != null) {
				if (payload.startsWith(NRCPFormatStyles.HEADER)) {
					tokenizer.getArgs(payload);
					// Keeps token 1 of each FORMAT line and skips lines where that token is
					// missing or empty.
					String resultLine = tokenizer.getToken(1);
					if (resultLine != null && resultLine.length() != 0)
						infoVector.addElement(resultLine);

				}
				i++;
				payload = receiver.getLineAt(i);
			}
			result.setResult(infoVector);
		}
		return result;
	}

	public NetworkResult openContent(String host, int port, String style) {
		String request = "FORMAT NEW_CONTENTS \"" + style + "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult set(String host, int port, String style,
			String schematic, String description) {
		// Style and schematic are sent unquoted and separated by spaces, and only the description
		// is quoted.
		String request = "FORMAT SET " + style + " " + schematic + " \""
				+ description + '"';
		return client.interaction(host, port, request);
	}

	/**
	 * A lone "\n" becomes empty content. Otherwise one trailing newline is removed, so "a\nb\n"
	 * becomes "a\nb" and "a\n\n" becomes "a\n".
	 */
	public NetworkResult setContent(String host, int port, String text) {
		/*
		 * A lone line break is sent as empty content
		 */
		if (text.length() == 1 && text.charAt(0) == '\n')
			text = "";
		/*
		 * Strip the trailing line ending before sending
		 */
		if (text.length() > 1
				&& text.charAt(text.length() - 1) == '\n')
			text = text.substring(0, text.length() - 1);

		// The text follows the command directly, with any inner newlines kept.
		String request = "FORMAT SET_CONTENTS " + text;
		return client.interaction(host, port, request);
	}
}
