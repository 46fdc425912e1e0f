/*
 * Handles a shutdown request by calling NRServer.shutdown; arguments are ignored and no reply line
 * is printed here.
 */
package itm.nr.command;

import brilavel.serve.NRServer;

import java.io.PrintStream;

class ShutdownCommand2
        extends AdminCommands
        implements CommandHandler2 {

    public ShutdownCommand2 (PrintStream ps) {
        super (ps, "");
    }

    public void handle (Request req) {
        this.request = req;

        NRServer.shutdown ();
    }

}
