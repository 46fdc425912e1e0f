package itm.nr.command;

import java.io.IOException;

/** Takes the request lines of a client, one at a time. **/
public interface CommandSink {
    public void processLine(String line) throws IOException;
}
