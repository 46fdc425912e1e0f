package itm.nr.command;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

class ReloadExtensionsCommand extends NrcpFile implements CommandHandler2 {
    public ReloadExtensionsCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        // OK is sent before the reload. An IOException from printPropertyFile is dropped, so the reply is
        // always OK plus end.
        this.printError("0 OK");

        try {
            this.printPropertyFile("etc" + File.separator + "Ext.lst");
        } catch (IOException e) {
        }

        this.sendEnd();
    }
}
