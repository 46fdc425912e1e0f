/*
 * Changes the admin password after checks in a fixed order: three arguments, the fixed
 * administrator user name, the current password matching getPassword, and a non-empty new
 * password. Each failure replies with one error code and stops.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * changes the admin password
 */
class SetPasswordCommand extends AdminCommands implements CommandHandler2 {

	public SetPasswordCommand(final PrintStream output) {
		super(output, "");
	}

	public void handle(final Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		String username;
		String password;
		String newPassword;

		try {
			username = (String) args.elementAt(0);
			password = (String) args.elementAt(1);
			newPassword = (String) args.elementAt(2);
		} catch (ArrayIndexOutOfBoundsException ex) {
			printError("1 Syntax Error");
			return;
		}

		if (!username.equals("nradmin")) {
			printError("4 Access denied");

			return;
		}

		// check the current password

		if (!getPassword().equals(password)) {
			printError("4 Access denied");

			return;
		}

		// An empty new password is rejected with code 30, the same code as a failed write.
		if (newPassword.equals("")) {
			printError("30 Unable to set password");

			return;
		}

		try {
			writePassword(newPassword);
		} catch (IOException ex) {
			printError("30 Unable to set password");

			return;
		}

		printError("0 OK");
	}
}
