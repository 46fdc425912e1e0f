package search.admin;

import itm.nr.command.AdminCommands;
import itm.nr.command.CommandHandler2;
import itm.nr.command.Request;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Handler for the login of the administrator: the user nradmin and the password kept in
 * etc/Password, in the form the admin client sends it. Only one connection of the admin port is
 * logged in at a time.
 */
public class NRCPAdminLogin extends AdminCommands implements CommandHandler2 {
	public NRCPAdminLogin(PrintStream out) {
		super(out, "");
	}

	public void handle(Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		String user;
		String password;

		try {
			user = (String) args.elementAt(0);
			password = (String) args.elementAt(1);
		} catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		if (!user.equals(ADMIN_NAME) || !password.equals(getPassword())) {
			printError(ACCESS_DENIED);
			return;
		}

		if (!AdminConnection.login()) {
			printError(ALREADY_LOGGED_IN);
			return;
		}

		printError("0 OK");
	}
}
