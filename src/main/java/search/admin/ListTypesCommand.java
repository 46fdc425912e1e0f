/*
 * Lists the Settings values for one registry type letter. The letter is given as the only
 * argument, and each value is sent on its own line.
 */
package search.admin;

import search.util.RotatingLogger;
import search.util.Settings;

import java.io.PrintStream;
import java.util.Vector;

/**
 * ListTypesCommand
 * <p>
 */

class ListTypesCommand extends PropertyCommandSet implements CommandHandler, RotatingLogger { 

    public ListTypesCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle(NrcpRequest request) {
        this.request = request;
        String useError = "1 Syntax Error";

        Vector<String> args = this.request.getArgs(); 

	String registryType;

        try {
            registryType = (String) args.elementAt(0); 
        } catch (ArrayIndexOutOfBoundsException e) {
            printResult(useError);
            printEnd();
            return;
        }

	// Only "G", "A", "M" and "F" are accepted. Any other letter, like a missing argument, gets a
	// lone "1 Syntax Error" with no "0 OK".
	if ( ! registryType.equals("G") && ! registryType.equals("A")
	  && ! registryType.equals("M") && ! registryType.equals("F") ) {
		printResult(useError);
		printEnd();
		return;
	}

        printResult("0 OK");

	String value;
	Vector values;
	// Values are printed in the order Settings returns them; an empty vector leaves only "0 OK"
	// and the end marker.
	values = Settings.getValues(registryType);
	for (int i = 0; i < values.size(); i++) {
	    value = (String) values.elementAt(i);
	    printCaseLine(value);
	}

	printEnd();
    }
}
