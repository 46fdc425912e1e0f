/*
 * Reads a server entry from text lines ending with "END". A "SERVER" line seen before the first
 * FREQ line sets the host, and each FREQ line from there up to END sets the frequency. dump writes
 * the same SERVER/FREQ form back. handleRequest takes the query's format as its key before passing
 * itself to the formatter.
 */
package app.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;

public class ServerEntry extends SearchEntry {

    public ServerEntry( DataInput fis) throws IOException {
        super(fis);
        String buffer = "";
        // The first loop stops on a FREQ line without parsing it; the second loop parses it first
        // and then reads on. End of input returns with whatever was read so far.
        while ( buffer.startsWith("FREQ") == false &&
                buffer.equals("END") == false) {
            buffer = fis.readLine();
            if ( buffer == null )
                return;
            else if ( buffer.startsWith("SERVER"))
                this.parseServer(buffer);
        }
        while (buffer.equals("END") == false) {
            if ( buffer.startsWith("FREQ") )
                this.parseFrequency( buffer );
            buffer = fis.readLine();
            if ( buffer == null )
                return;
        }
    }

    public ServerEntry( String ServerType,
                        String destinationId) {
        super( ServerType, destinationId);
    }

    protected void handleRequest( SearchQuery search,
                                         FormatThread2 formatter) throws IOException {
        this.setKey( search.getFormat() );
        formatter.dispatch( search, this );
    }

    protected void rewind() {
    }

    public void dump( PrintStream output) {
        output.println( "SERVER " + this.host );
        // A zero frequency is not written, so reading the dump back keeps the default 0.
        if ( frequency > 0 )
            output.println( "FREQ " + frequency );
    }

}
