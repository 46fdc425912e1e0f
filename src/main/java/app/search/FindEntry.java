/*
 * Subclass of FindResult whose three constructors only forward to the matching superclass
 * constructor: from a DataInput, optionally with a local searcher, or from a type and host.
 */
package app.search;

import java.io.DataInput;
import java.io.IOException;

public class FindEntry extends FindResult {

	private String title2;
	private String url;

    public FindEntry( DataInput input) throws IOException {
        super(input);
    }

    public FindEntry( DataInput input,
                      AbstractSearcher localSearcher) throws IOException {
        super( input, localSearcher);
    }

    public FindEntry( String FindType ,
                      String targetHost) {
        super( FindType, targetHost);
    }
}
