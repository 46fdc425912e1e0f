package itm.nr.command;

import app.search.SearchState;

import java.io.PrintStream;

class CaseSensitiveCommand extends ToggleCommandSet implements CommandHandler2 {
    public CaseSensitiveCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        // Always sets true and reads no argument. There is no end marker, only the status line.
        SearchState.getInstance().setEnabled(true);
        this.printError("0 OK");
    }
}
