/*
 * Sends a named format template from the HTML directory under the working directory: one reply
 * line per file line after 0 OK, then the end marker. A name that resolves outside that directory,
 * a missing file or one that cannot be opened all get 17 No such format template.
 */
package itm.nr.command;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class FormatTemplateCommand extends ContentsCommands implements
		CommandHandler2 {
	public FormatTemplateCommand(PrintStream aWriter) {
		super(aWriter, 0);
	}

	public void handle(Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		String templateName;
		try {
			templateName = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException ae) {
			printError("1 Syntax Error");
			sendEnd();
			return;
		}
		String path = "HTML";
		boolean inside;
		try {
			inside = isInside(new File(path), new File(path, templateName));
		} catch (IOException e) {
			inside = false;
		}
		if (!inside || !new File(path, templateName).exists()) {
			printError("17 No such format template");
			sendEnd();
			return;
		}
		FileInputStream aStream;
		try {
			aStream = new FileInputStream(String.valueOf(path) + File.separator
					+ templateName);
		} catch (IOException e) {
			printError("17 No such format template");
			sendEnd();
			return;
		}
		DataInputStream reader = new DataInputStream(aStream);
		printError("0 OK");
		// A read error ends the listing early, but the end marker is still sent after the 0 OK
		// already written.
		while (true) {
			String line;
			try {
				line = reader.readLine();
			} catch (IOException e) {
				break;
			}
			if (line == null)
				break;
			printWithRequestId(line);
		}
		try {
			aStream.close();
		} catch (IOException e) {
		}
		sendEnd();
	}

	/**
	 * Compares canonical paths after adding a trailing separator to the base; with base /app/HTML
	 * the prefix is /app/HTML/, so ../etc/x resolves to /app/etc/x and fails, and a sibling
	 * /app/HTML2/y also fails.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
}
