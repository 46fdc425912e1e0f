/*
 * Turns a line-based result listing into ResultEntry objects and writes it back out. The stream
 * constructor reads header lines (SERVER, FREQ, HITS) until the first URL or END line. It then
 * reads URL lines, each adding an entry, and CONTENT and TITLE lines that attach to the most
 * recently added entry. One cursor, entryCursor, drives nextEntry, and sameAs, totalFrequency,
 * print, writeToFile and rebaseUrls (given a non-empty first argument) all reset it before
 * walking, so a caller's own walk loses its place when they run.
 */
package app.search;

import itm.nr.url.ResultUrl;
import search.util.FieldRecord;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServerResults {
    /**
     * Holds ResultEntry objects in arrival order; getEntry reads it with 1-based positions.
     */
    private Vector entries = new Vector();
    private int frequency = 0;
    private int hitsFirst;
    private int hitsSecond;
    private int entryCursor = 0;
    private int resetCounter = 0;
    private String query = "";
    private String server = "";
    /**
     * Set once a FREQ line is parsed; from then on addEntry no longer adds each entry's frequency
     * to the total.
     */
    private boolean hasFrequency = false;
    private Hashtable attributes = new Hashtable();
    private boolean includeTitles = false;
    private FieldRecord scorer = new FieldRecord();

    /**
     * A null line, meaning the stream ended, returns at any point and keeps whatever was parsed so
     * far; header-phase lines other than SERVER, FREQ and HITS are ignored.
     */
    public ServerResults(DataInputStream stream) throws IOException {
        String line = "";
        // header lines until the first result
        while (!line.startsWith("URL") && !line.equals("END")) {
            line = stream.readLine();
            if (line == null) {
                return;
            }
            if (line.startsWith("SERVER")) {
                parseServer(line);
                continue;
            }
            if (line.startsWith("FREQ")) {
                parseFrequency(line);
                continue;
            }
            if (line.startsWith("HITS")) {
                parseHits(line);
            }
        }
        // The first pass of this loop handles the URL or END line that ended the header loop, so
        // that line is not lost.
        do {
            if (line.equals("END")) {
                return;
            }
            if (line.startsWith("URL")) {
                // A URL line that fails to parse stops reading; any later lines are left in the
                // stream.
                if (!parseUrl(line)) {
                    return;
                }
            } else if (line.startsWith("CONTENT")) {
                parseContent(line);
            } else if (line.startsWith("TITLE")) {
                parseTitle(line);
            }
            line = stream.readLine();
        } while (line != null);
    }

    public ServerResults(String query, String server) {
        this.query = query;
        this.server = server;
    }

    /**
     * The tokenizer also returns delimiters, so the first two tokens are the keyword and one
     * space; nextToken("\n\r") then switches delimiters and returns the rest of the line, so
     * "CONTENT foo bar" gives "foo bar". A bare "CONTENT" sets "".
     */
    private void parseContent(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line, " ", true);
        try {
            tokenizer.nextToken();
            tokenizer.nextToken();
            ((ResultEntry) entries.lastElement()).setContent(tokenizer.nextToken("\n\r"));
        } catch (NoSuchElementException e) {
            ((ResultEntry) entries.lastElement()).setContent("");
        }
    }

    /**
     * "FREQ 42" sets frequency to 42; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException out of the constructor.
     */
    private void parseFrequency(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        tokenizer.nextToken();
        frequency = Integer.parseInt(tokenizer.nextToken());
        hasFrequency = true;
    }

    public void addFrequency(int amount) {
        frequency += amount;
    }

    /**
     * "HITS 3 7" gives hitsFirst 3 and hitsSecond 7.
     */
    private void parseHits(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        tokenizer.nextToken();
        hitsFirst = Integer.parseInt(tokenizer.nextToken());
        hitsSecond = Integer.parseInt(tokenizer.nextToken());
    }

    private void parseServer(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        tokenizer.nextToken();
        server = tokenizer.nextToken();
    }

    private void parseTitle(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line, " ", true);
        try {
            tokenizer.nextToken();
            tokenizer.nextToken();
            ((ResultEntry) entries.lastElement()).setTitle(tokenizer.nextToken("\n\r"));
        } catch (NoSuchElementException e) {
            ((ResultEntry) entries.lastElement()).setTitle("");
        }
    }

    /**
     * Every entry shares the same scorer instance. Without a FREQ header, entries with freq 2 and
     * 5 leave frequency at 7.
     */
    public void addEntry(int freq, URL url, int rank, String s, String s1, int i2) {
        ResultUrl resultUrl = new ResultUrl(url);
        new SearchQuery(query);
        resultUrl.getUrl().getFile().toLowerCase();
        ResultEntry entry = new ResultEntry(freq, resultUrl, rank, scorer);
        entries.addElement(entry);
        if (!hasFrequency) {
            addFrequency(freq);
        }
    }

    /**
     * Expects "URL <freq> <url> <rank>", such as "URL 3 <url> 1". It returns false, adding
     * nothing, when a field is missing, a number is not an integer or the URL is malformed.
     */
    public boolean parseUrl(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        int freq;
        String urlText;
        int rank;
        try {
            tokenizer.nextToken();
            freq = Integer.parseInt(tokenizer.nextToken());
            urlText = tokenizer.nextToken();
            rank = Integer.parseInt(tokenizer.nextToken());
        } catch (NoSuchElementException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
        try {
            addEntry(freq, new URL(urlText), rank, "", "", -1);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Header fields and sizes are compared before entries, and server is not compared. Both
     * cursors are then reset and the entries walked in step. The loop goes on only while titles
     * match, so a title mismatch returns false, and running out of entries together returns true.
     */
    public boolean sameAs(ServerResults other) {
        if (frequency != other.getFrequency()) {
            return false;
        }
        if (hitsFirst != other.getHitsFirst()) {
            return false;
        }
        if (hitsSecond != other.getHitsSecond()) {
            return false;
        }
        if (!query.equals(other.getQuery())) {
            return false;
        }
        if (size() != other.size()) {
            return false;
        }
        reset();
        other.reset();
        ResultEntry otherEntry;
        ResultEntry entry;
        do {
            if ((entry = nextEntry()) == null) {
                return other.nextEntry() == null;
            }
            if ((otherEntry = other.nextEntry()) == null) {
                return false;
            }
            if (entry.getFrequency() != otherEntry.getFrequency()) {
                return false;
            }
            if (!entry.getUrl().equals(otherEntry.getUrl())) {
                return false;
            }
            if (entry.getRank() != otherEntry.getRank()) {
                return false;
            }
            if (!entry.getContent().equals(otherEntry.getContent())) {
                return false;
            }
        } while (entry.getTitle().equals(otherEntry.getTitle()));
        return false;
    }

    public int getHitsFirst() {
        return hitsFirst;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * Past the end, Vector.elementAt throws ArrayIndexOutOfBoundsException, which becomes null;
     * the cursor is not advanced, so later calls keep returning null until reset.
     */
    public ResultEntry nextEntry() {
        try {
            ResultEntry entry = (ResultEntry) entries.elementAt(entryCursor);
            entryCursor++;
            return entry;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Positions are 1-based: getEntry(1) is the first entry, and 0 or anything above size() gives
     * null.
     */
    public ResultEntry getEntry(int position) {
        try {
            return (ResultEntry) entries.elementAt(position - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Sums the per-entry frequencies afresh, so the result can differ from getFrequency when a
     * FREQ header set that value.
     */
    public int totalFrequency() {
        int total = 0;
        reset();
        for (int i = 0; i < size(); i++) {
            ResultEntry entry = nextEntry();
            if (entry == null) {
                break;
            }
            total += entry.getFrequency();
        }
        return total;
    }

    public String getQuery() {
        return query;
    }

    public String getServer() {
        return server;
    }

    public int getHitsSecond() {
        return hitsSecond;
    }

    public int size() {
        return entries.size();
    }

    /**
     * An empty first argument returns before reset, leaving the entries and cursor untouched.
     */
    public void rebaseUrls(String s, String s1) throws MalformedURLException {
        if (s.length() == 0) {
            return;
        }
        reset();
        for (int i = 0; i < size(); i++) {
            ResultEntry entry = nextEntry();
            if (entry == null) {
                break;
            }
            entry.rebaseUrl(s, s1);
        }
    }

    public void reset() {
        entryCursor = 0;
        resetCounter = 0;
    }

    /**
     * Writes the same keywords the stream constructor reads; FREQ is written only when positive
     * and HITS only when both counts are positive, so zero values are dropped.
     */
    public void print(PrintStream stream) {
        stream.println(new StringBuffer("SERVER ").append(server).toString());
        if (frequency > 0) {
            stream.println(new StringBuffer("FREQ ").append(frequency).toString());
        }
        if (hitsFirst > 0 && hitsSecond > 0) {
            stream.println(new StringBuffer("HITS ").append(hitsFirst).append(" ").append(hitsSecond).toString());
        }
        reset();
        for (int i = 0; i < size(); i++) {
            ResultEntry entry = nextEntry();
            if (entry == null) {
                break;
            }
            entry.print(stream, includeTitles);
        }
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setHits(int hitsFirst, int hitsSecond) {
        this.hitsFirst = hitsFirst;
        this.hitsSecond = hitsSecond;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Unlike print, writes no SERVER, FREQ or HITS header, uses the one-argument entry.print, and
     * ends with a fixed terminator line; the stream flushes automatically.
     */
    public void writeToFile(String fileName) throws IOException {
        PrintStream stream = new PrintStream(new FileOutputStream(fileName), true);
        reset();
        for (int i = 0; i < size(); i++) {
            ResultEntry entry = nextEntry();
            if (entry == null) {
                break;
            }
            entry.print(stream);
        }
        stream.println("search terminator");
        stream.close();
    }
}
