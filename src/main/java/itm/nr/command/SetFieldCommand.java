/*
 * Stores a user-defined field entry through FormatTemplateCommands. Three arguments are needed,
 * and the third must pass isKnownId before anything is written. Replies are single status lines:
 * 1, 56 or 0 OK.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetFieldCommand extends FormatTemplateCommands implements CommandHandler2 {
    public SetFieldCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        Vector arguments = this.request.getArguments();
        String first = null;
        String second = null;
        String id = null;

        try {
            first = (String)arguments.elementAt(0);
            second = (String)arguments.elementAt(1);
            id = (String)arguments.elementAt(2);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.printError("1 Syntax Error");
            return;
        }

        // An unknown third argument is a syntax error and nothing is written.
        boolean knownId = FormatTemplateCommands.isKnownId(id);
        if (!knownId) {
            this.printError("1 Syntax Error");
        } else {
            try {
                // The first two arguments are passed as given without checks; an IOException from
                // writing replies 56.
                FormatTemplateCommands.writeEntry(first, second, id);
            } catch (IOException e) {
                this.printError("56 Unable to set user-defined field");
                return;
            }

            this.printError("0 OK");
        }
    }
}
