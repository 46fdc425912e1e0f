/*
 * Abstract base for a search entry that carries a format key, a host and a hit frequency.
 * Subclasses parse their text lines through the protected helpers and supply request handling,
 * rewinding and dumping. The DataInput constructor reads nothing itself and leaves all parsing to
 * the subclass.
 */
package app.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import search.util.DelayedCallbackException;
import search.util.ViewerModes;

public abstract class SearchEntry implements ViewerModes {

    protected String format = "";
    protected String host = "";
    protected int frequency = 0;
    protected boolean hasFrequency = false;
    protected boolean done = false;

    public SearchEntry() {
    }

    public SearchEntry( DataInput fis) throws IOException {
    }

    public SearchEntry( String formatOption,
                        String namePattern) {
        this.format = formatOption;
        this.host = namePattern;
    }

    /**
     * Expects a line like "FREQ 12": the first token is discarded and the second parsed, giving
     * frequency 12 and hasFrequency true. A missing or non-numeric second token throws.
     */
    protected void parseFrequency( String freqString) {
        StringTokenizer tokens =
            new StringTokenizer( freqString);
        tokens.nextToken(); // FREQ
        this.frequency = Integer.parseInt(
                tokens.nextToken());
        this.hasFrequency = true;
    }

    /**
     * Adds to the current value, whereas setFrequency overwrites it. Neither method touches
     * hasFrequency.
     */
    public void addFrequency( int addFreq) {
        this.frequency += addFreq;
    }

    /**
     * For a line like "SERVER host1" the host becomes "host1". The first token is skipped without
     * checking it.
     */
    protected void parseServer( String location) {
        StringTokenizer token =
            new StringTokenizer( location);
        token.nextToken();
        this.host = token.nextToken();
    }

    protected abstract void handleRequest( SearchQuery search,
                                           FormatThread2 formatter)
        throws IOException, DelayedCallbackException;

    public int getFrequency() {
        return this.frequency;
    }

    public String getKey() {
        return this.format;
    }

    public String getHost() {
        return this.host;
    }

    public boolean isDone() {
        return this.done;
    }

    protected abstract void rewind();

    protected abstract void dump( PrintStream output);

    public void setFrequency( int freq) {
        frequency = freq;
	}

	public void setKey(String freq) {
		format = freq;
	}
}
