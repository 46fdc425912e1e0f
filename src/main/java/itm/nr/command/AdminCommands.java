/*
 * Routes the admin subcommands LOGIN, GET_VERSION, PASSWORD, PING and SHUTDOWN to their handlers
 * through the handler table. It keeps the admin password as the first line of etc/Password,
 * relative to the working directory. AdminInterface2 registers an instance under the ADMIN key and
 * asks isStateChanging whether to log a line before handling it.
 */
package itm.nr.command;

import search.admin.NRCPAdminLogin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

public class AdminCommands extends CommandHandler {
	public static final String ADMIN_NAME = "nradmin";

	private static final String PING_COMMAND = "PING";

	private static final String LOGIN_COMMAND = "LOGIN";

	private static final String GET_VERSION_COMMAND = "GET_VERSION";

	private static final String PASSWORD_COMMAND = "PASSWORD";

	private static final String PASSWORD_FILE_NAME = "Password";

	public AdminCommands(PrintStream out) {
		super(out);
		handlers = new Hashtable();
		handlers.put("LOGIN", new NRCPAdminLogin(out));
		handlers.put("GET_VERSION", new GetVersion(out));
		handlers.put("PASSWORD", new SetPasswordCommand(out));
		handlers.put("PING", new PingCommand(out));
		handlers.put("SHUTDOWN", new ShutdownCommand2(out));
	}

	/**
	 * Passes only the stream to the base class and does not build the handler table.
	 */
	public AdminCommands(PrintStream out, String s) {
		super(out);
	}

	public static String getPassword() {
		return readEtcFileLine("Password");
	}

	/**
	 * Returns the trimmed first line of etc/<fileName>, or an empty string when the file cannot be
	 * opened, is empty or fails to read, so a missing file and a blank one look the same to
	 * callers.
	 */
	public static String readEtcFileLine(String fileName) {
		FileInputStream aStream = null;
		String found = "";
		try {
			aStream = new FileInputStream("etc/" + fileName);
		} catch (IOException e) {
			return "";
		}
		DataInputStream reader = new DataInputStream(aStream);
		try {
			String line = reader.readLine();
			if (line == null)
				found = "";
			else
				found = line.trim();
		} catch (IOException e) {
			found = "";
		}
		try {
			aStream.close();
		} catch (IOException e) {
		}
		return found;
	}

	/**
	 * Overwrites etc/Password with the password and a line terminator; getPassword trims the
	 * terminator away when reading it back.
	 */
	protected static void writePassword(String passwd) throws IOException {
		FileOutputStream aStream = new FileOutputStream("etc/Password");
		PrintStream writer = new PrintStream(aStream);
		writer.println(passwd);
		try {
			aStream.close();
		} catch (IOException e) {
		}
	}

	public boolean accepts(Request request) {
		String cmd = request.getSecondArg();
		if (cmd.equals("PING") || cmd.equals("LOGIN")
				|| cmd.equals("GET_VERSION"))
			return false;
		return true;
	}

	/**
	 * PING, LOGIN and PASSWORD count as not state-changing, so AdminInterface2 does not log those
	 * lines; any other second argument, unknown ones included, returns true.
	 */
	public boolean isStateChanging(Request request) {
		String cmd = request.getSecondArg();
		if (cmd.equals("PING") || cmd.equals("LOGIN") || cmd.equals("PASSWORD"))
			return false;
		return true;
	}
}
