/*
 * Tests the admin port over real sockets, reusing the child-JVM runner of AdminInterface2Test with
 * this class as owner, so each case starts in a fresh folder. start finds a free port by opening
 * and closing a ServerSocket on port 0, then starts an AdminService on that port. Client writes
 * each request with the NRCP/1.0 prefix and reads the status line, plus the data lines up to END
 * when asked. The cases cover the login rules, separate replies on two connections, forwarding
 * with SERVER to a second service, and a scheduled message that is sent.
 */
package itm.nr.command;

import static itm.nr.command.AdminInterface2Test.ask;
import static itm.nr.command.AdminInterface2Test.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.search.SearchState;
import search.util.AppSettings;
import search.util.TokenTypes;

/**
 * The admin port: clients on a socket of the loopback address, each case in a child JVM in a
 * fresh folder (see AdminInterface2Test).
 */
public class AdminServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loginThenCommands() throws Exception {
		run(folder, AdminServiceTest.class, "login");
	}

	@Test
	public void requestPassedOnToAnotherServer() throws Exception {
		run(folder, AdminServiceTest.class, "proxy");
	}

	@Test
	public void eachConnectionGetsItsOwnReplies() throws Exception {
		run(folder, AdminServiceTest.class, "twoClients");
	}

	/** The sender looks for due messages every 30 seconds. */
	@Test
	public void scheduledMessageSentWithLogin() throws Exception {
		run(folder, AdminServiceTest.class, "scheduled");
	}

	public static void main(String[] args) throws Exception {
		AdminInterface2Test.main(AdminServiceTest.class, args[0]);
	}

	/**
	 * Several services can run in one JVM, each on its own port, as proxy does.
	 */
	static int start() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		new AdminService(port);
		return port;
	}

	/** A client of the admin port: sends a request line, returns its reply up to END or the status line. */
	static class Client {
		Socket socket;
		BufferedReader in;
		PrintStream out;

		Client(int port) throws Exception {
			socket = new Socket("127.0.0.1", port);
			// A 20-second read timeout turns a missing reply into an exception instead of a hang.
			socket.setSoTimeout(20000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintStream(socket.getOutputStream(), true);
		}

		String ask(String request, boolean data) throws Exception {
			out.println("NRCP/1.0 " + request);
			String reply = in.readLine();
			// With data false, only the status line is read. With data true, lines are appended up
			// to and including END; for example, OK and one catalog line give three lines.
			for (String line = reply; data && !line.equals("END");)
				reply += "\n" + (line = in.readLine());
			return reply;
		}
	}

	static void login() throws Exception {
		int port = start();
		Client gui = new Client(port);
		// Before login, DATABASE is denied while PING and GET_VERSION are answered.
		assertEquals("NRCP/1.0 4 Access denied", gui.ask("DATABASE GET_CATALOG", false));
		assertEquals("NRCP/1.0 4 Access denied", gui.ask("ADMIN LOGIN nradmin \"wrong\"", false));
		assertEquals("NRCP/1.0 0 OK", gui.ask("ADMIN PING", false));
		assertEquals("NRCP/1.0 0 OK\nADMIN 1.20\nEND", gui.ask("ADMIN GET_VERSION", true));
		assertEquals("NRCP/1.0 0 OK", gui.ask("ADMIN LOGIN nradmin \"nradmin\"", false));
		assertEquals("NRCP/1.0 0 OK", gui.ask("DATABASE CREATE Docs", false));
		assertEquals("NRCP/1.0 0 OK\nDATABASE \"Docs\"\nEND", gui.ask("DATABASE GET_CATALOG", true));
		// An error reply to a data request still ends with END, so the client's reads stay in step
		// with the server.
		assertEquals("NRCP/1.0 1 Syntax Error\nEND", gui.ask("FILE LIST Docs notaurl", true));

		// One administrator at a time: a second client is refused until the first logs out.
		Client other = new Client(port);
		assertEquals("NRCP/1.0 9 Already logged in", other.ask("ADMIN LOGIN nradmin \"nradmin\"", false));
		assertEquals("NRCP/1.0 0 OK", gui.ask("ADMIN LOGOUT", false));
		// LOGOUT closes the connection: the next read returns end of stream.
		assertNull(gui.in.readLine());
		assertEquals("NRCP/1.0 0 OK", other.ask("ADMIN LOGIN nradmin \"nradmin\"", false));
	}

	/** The administrator and a client that is not logged in ask at the same time. */
	static void twoClients() throws Exception {
		int port = start();
		final Client gui = new Client(port);
		final Client other = new Client(port);
		gui.ask("ADMIN LOGIN nradmin \"nradmin\"", false);
		gui.ask("DATABASE CREATE Docs", false);
		// Holds the first problem seen by the second client's thread, which stops there; the main
		// thread checks it after join.
		final String[] failed = new String[1];
		Thread thread = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 500 && failed[0] == null; i++)
						if (!other.ask("ADMIN GET_VERSION", true).equals("NRCP/1.0 0 OK\nADMIN 1.20\nEND"))
							failed[0] = "version";
				} catch (Exception e) {
					failed[0] = e.toString();
				}
			}
		};
		thread.start();
		// Both connections send 500 requests at once; each must receive only its own replies.
		for (int i = 0; i < 500; i++)
			assertEquals("NRCP/1.0 0 OK\nDATABASE \"Docs\"\nEND", gui.ask("DATABASE GET_CATALOG", true));
		thread.join();
		assertNull(failed[0]);
	}

	static void proxy() throws Exception {
		int port = start();
		int remote = start();
		Client gui = new Client(port);
		// SERVER host port sends the rest of the line to another admin service and relays that
		// service's reply; GET_VERSION needs no login there.
		assertEquals("NRCP/1.0 0 OK\nADMIN 1.20\nEND", gui.ask("SERVER 127.0.0.1 " + remote + " ADMIN GET_VERSION", true));
		gui.ask("ADMIN LOGIN nradmin \"nradmin\"", false);
		// The remote server holds its own login.
		assertEquals("NRCP/1.0 4 Access denied", gui.ask("SERVER 127.0.0.1 " + remote + " DATABASE GET_CATALOG", false));
	}

	static void scheduled() throws Exception {
		int port = start();
		try {
			Scheduler.loadSchedule("etc/Schedule.lst");
		} catch (java.io.FileNotFoundException e) { }
		// The sender is pointed at this process's own admin port, which start opened just before.
		new ScheduledMessageSender(AppSettings.getServerHost(), port, TokenTypes.lowTry);
		SearchState.getInstance().setEnabled(true);
		// The entry is due in two seconds. Since the sender checks every 30 seconds, the loop
		// waits up to 90 half-second rounds, about 45 seconds.
		String due = DateFormatter.formatDate(new Date(System.currentTimeMillis() + 2000));
		assertEquals("OK", ask("SCHEDULE SET " + due + " 0 x NRCP/1.0 SEARCH DISABLE"));
		for (int i = 0; i < 90 && SearchState.getInstance().isEnabled(); i++)
			Thread.sleep(500);
		assertTrue(!SearchState.getInstance().isEnabled());
		// An entry that has been sent is removed from the schedule.
		assertEquals(0, Scheduler.getEntries().size());
	}
}
