/*
 * Records an alternate server from six arguments: host, port, timeout, weight, priority and a
 * follow flag. The four numbers must parse as integers, and a missing argument or a bad number
 * gives "1 Syntax Error". The values are wrapped in an NRServerCatalog and stored with
 * AltServerCatalog.saveEntry(entry, false). A save failure gives "28 Unable to set alternate
 * server". No end marker is printed.
 */
package search.admin;

import itm.nr.index3.AltServerCatalog;
import itm.nr.index.NRServerCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetAlternateServerCommand extends CatalogAdminHandler implements CommandHandler { 

    public SetAlternateServerCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle (NrcpRequest request) {
	String host;
	int returnPort;
	int returnTimeout;
	int advertiseWeight;
	int advertisePriority;
	boolean follow;
        this.request = request;

	follow = false;

        Vector args = this.request.getArgs(); 

	NRServerCatalog entry;
	try {
	    host = (String) args.elementAt(0);
	    returnPort = Integer.parseInt((String) args.elementAt(1));
	    returnTimeout = Integer.parseInt((String) args.elementAt(2));
	    advertiseWeight = Integer.parseInt((String) args.elementAt(3));
	    advertisePriority = Integer.parseInt((String) args.elementAt(4));
	    String val = (String) args.elementAt(5);
	    // Only the exact text "T" sets follow; "t", "true" or any other value leave it false.
	    if ( val.equals("T") ) {
		follow = true;
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    printResult("1 Syntax Error");
	    return;
	} catch (NumberFormatException e) {
	    printResult("1 Syntax Error");
	    return;
	}

	entry = new NRServerCatalog(host, returnPort,
	    returnTimeout, advertiseWeight, advertisePriority,
	    follow);
	try {
	    AltServerCatalog.saveEntry(entry, false);
	} catch (IOException e) {
	    printResult("28 Unable to set alternate server");
	    return;
	}

        printResult("0 OK");
    }
}
