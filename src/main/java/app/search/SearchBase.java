/*
 * Abstract base for one search result, holding its name, kind and hit count plus a done flag.
 * Subclasses fill it from server replies through parseCount and parseKind, and implement search,
 * prepare and dump.
 */
package app.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import search.util.DelayedCallback;
import search.util.RotatingLogger;

public abstract class SearchBase
    implements RotatingLogger
{

    protected String name;
    protected String kind;
    protected int count;
    protected boolean hasCount;
    protected boolean done;

    public SearchBase()
    {
        name = "";
        kind = "";
        count = 0;
        hasCount = false;
        done = false;
    }

    /**
     * The stream is not read here; only the defaults are set, and any reading is left to
     * subclasses.
     */
    public SearchBase(DataInput datainput)
        throws IOException
    {
        name = "";
        kind = "";
        count = 0;
        hasCount = false;
        done = false;
    }

    public SearchBase(String name2, String kind2)
    {
        name = "";
        kind = "";
        count = 0;
        hasCount = false;
        done = false;
        name = name2;
        kind = kind2;
    }

    /**
     * Skips the first token and parses the second as the count, so "COUNT 42" gives count 42 and
     * hasCount true; a missing or non-numeric second token throws.
     */
    protected void parseCount(String s)
    {
        StringTokenizer s2 = new StringTokenizer(s);
        s2.nextToken();
        count = Integer.parseInt(s2.nextToken());
        hasCount = true;
    }

    /**
     * Adds to the current count instead of replacing it, so from zero, calls with 3 and then 4
     * leave 7.
     */
    public void addCount(int i)
    {
        count += i;
    }

    /**
     * As in parseCount, only the second whitespace-separated token is kept, here as the kind.
     */
    protected void parseKind(String s)
    {
        StringTokenizer s2 = new StringTokenizer(s);
        s2.nextToken();
        kind = s2.nextToken();
    }

    protected abstract void search(AbstractSearcher basesearcher, SearchResults searchresults)
        throws IOException, DelayedCallback;

    public int getCount()
    {
        return count;
    }

    public String getName2()
    {
        return name;
    }

    public String getKind()
    {
        return kind;
    }

    public boolean isDone()
    {
        return done;
    }

    protected abstract void prepare();

    protected abstract void dump(PrintStream printstream);

	public void setCount(int num)
	{
		count = num;
	}

	public void setName(String s)
	{
		name = s;
	}

}
