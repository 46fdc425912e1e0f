/*
 * Runs boolean, wildcard and near queries against a word tree and turns the matches into one page
 * of document results. parseQuery builds a tree of ResultNode objects, and resolveTree merges
 * operand postings bottom-up through DeltaStream into temp files. readTreeNode then walks the root
 * file into resultQueue, which fillResults sorts, pages and hands to SearchResults. collectWords
 * and applyCount answer term-list and frequency requests from the same tree. search itself never
 * clears resultQueue or deletes the root file; reset does both.
 */
package app.search;

import app.doc.DocumentParser;
import app.doc.HtmlParser;
import app.doc.ReaderFactory;
import app.doc.SearchHit;
import app.doc.TreeNode;
import app.doc.WordCompleter;
import itm.nr.index.IndexFlags;
import itm.nr.index.IndexNode;
import itm.nr.index.MasterVector;
import search.util.AppSettings;
import search.util.ConfigException2;
import search.util.FileUtil;
import search.util.Log;
import search.util.SectionInfo;
import search.util.Tokenizer;

import java.io.DataInput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Answers queries against one word tree, its postings file (path + ".idx") and its document store.
 * Per-query state lives in fields (matches, lookupEntry, levelIds, resultQueue, matchCount), so
 * one instance must not run two queries at once.
 */
public class Searcher implements QueryOperators, IndexFlags {

	private int serverId;
	private DocumentParser wordTree;
	/**
	 * Last word-tree lookup result, overwritten by expandPrefix and collectWords.
	 */
	private Vector matches;
	private SearchHit currentEntry;
	/**
	 * Set by expandPrefix and read immediately afterwards by buildQuery to choose between a parsed
	 * alternative list and a single WordNode.
	 */
	private boolean multipleMatches;
	private int maxResults;
	private int startResult;
	private boolean isLocal;
	private int matchCount;
	/**
	 * Reused lookup record: callers set word, then match or search fills found, position and
	 * count.
	 */
	private TreeNode lookupEntry;
	private String indexPath;
	private MasterVector docStore;
	private ResultNode rootQuery;
	/**
	 * Depth of the node readTreeNode is reading. openIndexFile resets it to 0.
	 */
	private byte currentLevel;
	/**
	 * Entry id chosen at each depth; recordHit copies the path from the root as the section.
	 */
	private short levelIds[];
	private IndexNode levelNodes[];
	private NodeList resultQueue;
	/**
	 * Flipped between -1 and 0 with ~ on each swap. A value of 0 moves the left cursor; any other
	 * value moves the right cursor back.
	 */
	private int sortDirection = -1;
	private static final int MAX_LEVELS = 20;
	private DocumentParser stopWordTree;
	private boolean useStopWords;

    private int sessionTime = 0;



    public Searcher( int id, String stopWordPath, String path)
	throws IOException {

        serverId = id;

        levelIds = new short[MAX_LEVELS];
		levelNodes = new IndexNode[MAX_LEVELS];
		// One IndexNode per depth is allocated up front, so readTreeNode reuses them while
		// recursing rather than allocating per node.
		for( int count = 0; count < MAX_LEVELS; count++ )
			levelNodes[count] = new IndexNode();

        rootQuery = null;

		// The postings file sits next to the word tree: path "words" uses "words.idx".
		indexPath = path + ".idx";
		wordTree = ReaderFactory.open( path);
		wordTree.loadAccelerator();

	lookupEntry = new TreeNode();
	lookupEntry.reset();

	// Stop words are used only when stopWordPath + ".ct" exists and opens cleanly. An IOException
	// there is logged and searching continues with stop words kept.
	File f = new File( stopWordPath + ".ct");
	if ( f.exists()) {
		try {
			stopWordTree = ReaderFactory.open(stopWordPath);
			stopWordTree.loadAccelerator();
			useStopWords = true;
		} catch ( IOException ex ) {
			useStopWords = false;
			String msg = "Problem with creating stopwords character tree "+
				stopWordPath+", not removing stopwords from search queries";
			Log.log(getLogName(), msg, 2);
		}
	} else
		useStopWords = false;


	docStore = new MasterVector( path);

	resultQueue = new NodeList();

        matchCount = 0;

    }


	/**
	 * Folds the tokens left to right into a left-deep chain. Each new operator node keeps the tree
	 * built so far in next and the new token in prev, so "a b c" with AND becomes &(&(a, b), c).
	 * The caller ensures there is at least one token.
	 */
	private ResultNode buildQuery( Vector tokens , boolean fuzzy) throws IOException
	{
		int code = AND; // '&'

		if ( fuzzy)
			code = NEAR; // '~'

		String token = (String) tokens.elementAt(0);
		int count = 1;
		int total = tokens.size();
		ResultNode current;
		// expandPrefix sets multipleMatches, so the flag has to be read before the next token's
		// expansion overwrites it.
		if (endsWithWildcard( token)) {
			String expanded = expandPrefix( token);
			if (multipleMatches) {
				current = parseQuery( expanded);
			} else
				current = new WordNode( expanded );
		} else
			current = new WordNode( token );


		for( ; count < total; count++ ) {
			token = (String) tokens.elementAt( count);
			ResultNode parentNode = new LimitedResultNode( code);
			parentNode.next = current;
			current = parentNode;
			if (endsWithWildcard( token)) {
				String expanded = expandPrefix( token);
				if (multipleMatches) {
					current.prev = parseQuery( expanded);
				} else
					current.prev = new WordNode(expanded );
			} else
				current.prev = new WordNode( token );
		}

		return current;
	}

	/**
	 * Splits at the first top-level operator, trying | and ^ before & and !, so | and ^ bind
	 * loosest. Each side is parsed recursively: the left into next and the right into prev. Text
	 * without an operator becomes one token group joined by buildQuery.
	 */
	private ResultNode parseQuery( String query) throws IOException
		{
		ResultNode current = null;
		int index = -1;

		query = QueryStringUtil.trimSpaces( query);
		int originalLength = query.length();
		QueryStringUtil.initQuotePositions( query);

		query = QueryStringUtil.stripOuterParens( query);

		// The quote positions are recorded again after outer parentheses were stripped, because
		// the earlier ones refer to the longer string.
		if (query.length() != originalLength) {
			QueryStringUtil.initQuotePositions( query);
		}

		index = QueryStringUtil.indexOfOutsideParens( query, "|^");

		if ( index == -1) {
			index = QueryStringUtil.indexOfOutsideParens( query, "&!");
		}

		if (index != -1) { /* boolean query */
			current = new LimitedResultNode();
			((LimitedResultNode) current).setOperator( query.charAt( index ));
			// One character is dropped on each side of the operator, so "a | b" with the operator
			// at index 2 splits into "a" and "b". Operators are expected with a space on both
			// sides.
			current.next = parseQuery( query.substring(0, index - 1));
			current.prev = parseQuery( query.substring(index + 2));
		} else { /* just one word */
			Vector tokens =
				Tokenizer.tokenize( QueryStringUtil.trimSpaces(query) );
			boolean fuzzy = false;
			if ( useStopWords) {
				for ( int i = 0; i < tokens.size(); i++) {
					if ( stopWordTree.matches((String)tokens.elementAt(i))) {
						// Decrementing i after a removal rechecks the token that moved into slot
						// i.
						tokens.removeElementAt(i--);
					}
				}
			}
			if ( tokens.size() > 0 &&
			     ((String) tokens.elementAt(0)).indexOf( NEAR) != -1) {
				fuzzy = true;
				tokens.removeElementAt(0);
			}

			if ( tokens.size() > 0)
				current = buildQuery( tokens, fuzzy);
		}

		// If one side came out empty, for example because it held only stop words, the operator is
		// replaced by the other side, or by null when both sides are empty. No operator is left
		// with a missing operand.
		if ((index != -1) && ((current.next == null)||(current.prev == null))) {
			if (current.next != null)
				current = current.next;
			else if (current.prev != null)
				current = current.prev;
			else
				current = null;
		}

		return current;
	}


    /**
     * Returns 0 unless flags bit 0x02 is set. Otherwise it uses the node's own count when
     * header & 0x60 is 0x20 or flags bit 0x10 is clear, and the sum of counts over every
     * entry id in all other cases.
     */
    private int nodeMatchCount( byte level) {
        int count = 0;
        short nextId;

        nextId = -1;
        if ((levelNodes[level].flags & 2) == 0)
            return 0;

        switch ( levelNodes[level].header & 0x60) {
        case 0x20:
            count = levelNodes[level].extra;
            break;
        default:
            if ((levelNodes[level].flags & 0x10) != 0) {
                for ( int offset = 0; offset < levelNodes[level].getBitCount();
                      offset++) {
                    // Starting from -1, each nextSetBit call yields the next set entry id, and
                    // getBitCount calls visit each set id once.
                    nextId = levelNodes[level].nextSetBit(nextId);
                    count += levelNodes[level].values[nextId];
                }
            } else {
                count = levelNodes[level].extra;
            }

            break;
        }

        return(count);
    }


	private String getLogName() {
		return "Searcher";
	}


	/**
	 * Deletes the root's result file if resolved and empties the hit queue and lookup record, so
	 * the next search starts empty.
	 */
	protected void reset() {
		if (rootQuery != null) {
			if (rootQuery.payload != null) {
				File f = new File( (String)rootQuery.payload );
				f.delete();
			}
			rootQuery = null;
		}
		resultQueue.clear();
		lookupEntry.reset();
	}


    /**
     * Records one hit: the entry ids from the root down to level identify the section, paired with
     * the node's match count. matchCount grows by one per hit.
     */
    private void recordHit( byte level) {
        byte indexLine[] = new byte[MAX_LEVELS];
        SectionInfo section = new SectionInfo();

        int count = nodeMatchCount( level);

        // Ids are cast to byte, so only their low 8 bits go into the section bytes.
        for( int i=0; i<level; i++ )
	    indexLine[i] = (byte)levelIds[i];

        section.setBytes( indexLine, level);

        ListNode item = new ListNode( section, count);
        resultQueue.append( item);
        matchCount++;
	}


	public int getServerId() {
		return serverId;
	}


	/**
	 * Strips the trailing '*' and looks up the prefix. Returns the prefix itself for no match, the
	 * word for one match, and for several a list like "cat" | "cats" that parseQuery can split.
	 */
	private String expandPrefix( String token ) {
		String searchToken =
			token.substring(0, token.length()-1);
		lookupEntry.word = searchToken;
		try {
			matches = wordTree.search( lookupEntry, true );
		} catch ( IOException ex ) {
			matches = new Vector();
		}

		if (matches.size() > 1) {
			multipleMatches = true;
		} else
			multipleMatches = false;

		if (matches.size() == 0)
			return searchToken;

		currentEntry = (SearchHit)matches.elementAt(0);

		if (matches.size() == 1)
			return currentEntry.word;

		String alternatives = new StringBuffer( "\"" + currentEntry.word + "\"" ).toString();
		for( int i = 1; i < matches.size(); i++) {
			currentEntry = (SearchHit)matches.elementAt(i);
			alternatives = alternatives + " | \"" + currentEntry.word + "\"";
		}
		return alternatives;
	}


	/**
	 * Mode "rw" creates the file if it does not exist. The depth and id path are cleared here
	 * because readTreeNode builds on them.
	 */
	private RandomAccessFile openIndexFile( String filename)
		throws FileNotFoundException, IOException {
		RandomAccessFile index = new RandomAccessFile( filename, "rw");

		currentLevel = 0;
		for ( int count = 0; count < MAX_LEVELS; count++)
			levelIds[count] = 0;

		return index;
	}

	/**
	 * getNodeType() 1 is a leaf whose payload is a word, 2 an operator whose payload is its char
	 * code, 3 resolved with a file name as payload. A word missing from the index resolves to the
	 * empty file, so operators always get an operand.
	 */
	private void resolveNode(ResultNode oneNode)
	throws IOException,SearchException {
        Object code= "";
        boolean merged = false;
        DeltaStream streamer = null;

        // A fresh temp name is taken for every node. A found leaf copies into it, a missing word
        // leaves it unused, and an operator uses it as scratch output that is deleted afterwards.
        String newFilename = FileUtil.nextTempFileName();

        switch( oneNode.getNodeType()) {
            //
            // Leaf: look up a single word
            //
            case 1:
                String indexFilename = indexPath;
                lookupEntry.word = (String)oneNode.payload;
                wordTree.match( lookupEntry);

                if ( lookupEntry.found ) {
                    int position = lookupEntry.position;
                    // The word's postings record at position in the .idx file is copied into its
                    // own temp file. Later merges can then delete it without touching the shared
                    // index.
                    streamer = new DeltaStream( indexFilename,
                                                           position,
                                                           newFilename);
                    streamer.copyRecord();
                    oneNode.payload = newFilename;
                    oneNode.nodeType = 3;
                } else {
                    streamer = new DeltaStream();
                    oneNode.payload = streamer.createTempFile();
                    oneNode.nodeType = 3;
                }
                streamer.close();
                break;
            case 2:
                //
                // Operator node: merge both operands
                //
                String node1Filename;
                int node1Position;
                String node2Filename;
                int node2Position;

                // A word operand is read straight from the index at its position instead of being
                // copied first. A word absent from the index is passed as a null file name.
                if ( oneNode.next.getNodeType() == 1 ) {
                    node1Filename = indexPath;
                    lookupEntry.word = (String)oneNode.next.payload;
                    wordTree.match( lookupEntry);
                    if ( lookupEntry.found ) {
                        node1Position = lookupEntry.position;
                    } else {
                        node1Filename = null;
                        node1Position = 0;
                    }
                } else {
                    node1Filename = (String)oneNode.next.payload;
                    node1Position = 0;
                }
                if ( oneNode.prev.getNodeType() == 1 ) {
                    node2Filename = indexPath;
                    lookupEntry.word = (String)oneNode.prev.payload;
                    wordTree.match( lookupEntry);
                    if ( lookupEntry.found ) {
                        node2Position = lookupEntry.position;
                    } else {
                        node2Filename = null;
                        node2Position = 0;
                    }
                } else {
                    node2Filename = (String)oneNode.prev.payload;
                    node2Position = 0;
                }

                try {
                    streamer = new DeltaStream( node1Filename,
                                                           node1Position,
                                                           node2Filename,
                                                           node2Position,
                                                           newFilename);
                    // Dispatches on the operator char code stored in the payload. A code not
                    // listed leaves merged false and yields an empty temp file.
                    switch( (Integer)oneNode.payload) {
                        case 38: // '&'
                            merged = streamer.writeNested( 1);
                            break;
                        case 124: // '|'
                            merged = streamer.writeOrBranch();
                            break;
                        case 126: // '~'
                            merged = streamer.writeRecursive();
                            break;
                        case 94: // '^'
                            merged = streamer.writeXor();
                            break;
                        case 33: // '!'
                            merged = streamer.writeSubtract();
                            break;
                    }

                    if (merged)
                        code = streamer.assembleOutput();
                    else
                        code = streamer.createTempFile();
                    // The output named newFilename is closed and deleted. The node keeps only the
                    // name from assembleOutput or createTempFile.
                    streamer.output.close();
                    File f = new File( newFilename );
                    f.delete();
                    oneNode.next = null;
                    oneNode.prev = null;
                    oneNode.payload = code;
                    oneNode.nodeType = 3;
                } finally {
                    if ( streamer != null )
                        streamer.close();
                }
                // Merged operand temp files are deleted; the shared .idx file is recognised by
                // path and kept.
                if ( node1Filename != null && !node1Filename.equals( indexPath ) )
                    new File( node1Filename ).delete();
                if ( node2Filename != null && !node2Filename.equals( indexPath ) )
                    new File( node2Filename ).delete();
                break;
        }

    }


    /**
     * Acts only on single-token queries; a second token returns without changes. The token's first
     * and last characters are stripped before the lookup, e.g. "cat" with its quotes looks up cat.
     * An unknown word leaves the frequency unchanged.
     */
    protected void applyCount( SearchQuery search,
                                              SearchEntry response)
        throws IOException {
	String query;
	StringTokenizer tokenizer;
        query = search.getProcessedQuery();
	tokenizer = new StringTokenizer( query );
	String mainString = tokenizer.nextToken();


	if ( tokenizer.hasMoreTokens()) {
		return;
	}

	mainString = mainString.substring( 1, mainString.length() - 1 );

	lookupEntry.word = mainString;
	wordTree.match( lookupEntry);
	if ( lookupEntry.found )
		response.setFrequency( lookupEntry.count );
    }


    /**
     * Clamps the page window, parses and resolves the query, then lists hits. maxResults outside
     * 1..limit becomes the local or public hit limit, and startResult below 1 becomes 1. Returns 0
     * when nothing is searchable, otherwise the number of hits skipped before the page.
     */
    protected int search( SearchQuery search,
                                    int startRank, int resultCount, SearchResults clientNotifier)
	throws IOException {
		int totalResults;

		clientNotifier.setRaw( search.getFormat() );

		String query = search.getProcessedQuery();

		startResult = startRank;
		maxResults = resultCount;
		isLocal = search.hasFieldStatus();
		matchCount = 0;
               // Phrase searches read the session time here; fillResults passes it to
               // ExactPhraseSearcher.
               if ( search.isRanked() ) {
                HtmlParser.disableInit();
                WordCompleter.disableInit();

                this.sessionTime = AppSettings.getSessionTime();


            }

        int publicHitLimit = AppSettings.getPublicHitLimit();
		int localHitLimit = AppSettings.getLocalHitLimit();

		if (isLocal == true) {
			// e.g. a resultCount of 0 or 500 with a local limit of 100 becomes 100.
			if (maxResults < 1 ||
			    maxResults > localHitLimit)
				maxResults = localHitLimit;
		} else {
			if (maxResults < 1 ||
			    maxResults > publicHitLimit)
				maxResults = publicHitLimit;
		}

		if (startResult < 1 )
			startResult = 1;

        rootQuery = parseQuery( query);

		// A query made only of stop words parses to null and returns 0 without opening the index.
		if ( rootQuery == null )
			return 0;

		try {
			resolveTree(rootQuery);
		} catch ( SearchException e ) {
			Log.log( getLogName(), "Problem resolving query: " + e, 2);
			rootQuery = null;
			return 0;
		}

		totalResults = fillResults( clientNotifier,search);
		return totalResults;
	}


    /**
     * Each token has its first and last characters stripped, and every word-tree match for it is
     * added as a term. When the query has a field list, each matched word also loses its first
     * character.
     */
    protected void collectWords( SearchQuery search, CallSearchEntry clientNotifier)
        throws IOException {

	String query = search.getProcessedQuery();
	boolean oneWord = search.hasFieldList();
	StringTokenizer st = new StringTokenizer( query);
	String tmp;

	while ( st.hasMoreTokens() ) {
		tmp = st.nextToken();
		tmp = tmp.substring( 1, tmp.length() - 1);

		lookupEntry.word = tmp;
		matches = wordTree.search( lookupEntry, true );

		if ( oneWord ) {
		for( int count = 0; count < matches.size(); count++ ) {
			currentEntry = (SearchHit)matches.elementAt(count);
			clientNotifier.addTerm( currentEntry.word.substring(1) );
		}
		} else {
		for( int count = 0; count < matches.size(); count++ ) {
			currentEntry = (SearchHit)matches.elementAt(count);
			clientNotifier.addTerm( currentEntry.word );
		}
		}

	}

    }


	/**
	 * Both trees and the document store are closed. A tree close error is logged so the remaining
	 * resources are still closed.
	 */
	public void close() {
        try {
            wordTree.close();
        } catch ( IOException ex )
		{
			Log.log( getLogName(), ex, "closing character tree");
        }

        if ( stopWordTree != null ) {
            try {
                stopWordTree.close();
            } catch ( IOException ex ) {
                Log.log( getLogName(), ex, "closing stopwords character tree");
            }
        }

 		docStore.close();
	}


    /**
     * Reads the root result file into resultQueue and sorts it unless local. It skips startResult
     * - 1 entries and passes up to maxResults documents on. Entries with no document, and phrase
     * candidates that fail the matcher, are subtracted from matchCount.
     */
    private int fillResults(SearchResults clientNotifier,
                            SearchQuery oneSearch)
        throws IOException, FileNotFoundException {
        RandomAccessFile indexFile;
        ListNode result;

	// After resolveTree the root is a type 3 node, so its payload names the result file.
	indexFile = openIndexFile( (String)rootQuery.payload);
	readTreeNode( indexFile);
	indexFile.close();

        if (isLocal == false) {
            /* Sort the results by size */
            sortDirection = -1;
            sortResults(resultQueue.getHead(),
                        resultQueue.getTail());
        }

        int                    currentResult;
        int                    count;
        ExactPhraseSearcher    matcher = null;

	currentResult = 0;
	// The queue is walked from its tail towards its head. For example, startResult 3 skips two
	// entries before the page begins.
	result = (ListNode)resultQueue.seekTail();
	while ((result != null) && (currentResult < (startResult -1) )) {
            result = (ListNode)resultQueue.previousNode();
            currentResult++;
        }

	// The number actually skipped, which is less than startResult - 1 when the queue runs out
	// first.
	int returnVal = currentResult;
	count = 0;

	int goodPass = 0;
	int goodFail = 0;

        // Exact-phrase checking applies only to ranked queries with more than two terms. The same
        // test guards its use inside the loop, so matcher is never null there.
        if ( oneSearch.isRanked() &&
             oneSearch.getTermCount() > 2 )
        {
            matcher  = new ExactPhraseSearcher( oneSearch.getPhrase(),
                                               oneSearch.getTermCount(),
                                               oneSearch.getServer(),
                                               this.sessionTime);

        }

        // continue still runs the update clause, so a dropped entry uses up one of the maxResults
        // slots.
        for ( ; (result != null) && (count < maxResults);
              result = (ListNode)resultQueue.previousNode(), count++) {
            ReaderFactory info = new ReaderFactory();
            try {
                if ( docStore.readEntry(result.data, info) == false) {
                    matchCount--;
                    continue;
                }
            } catch ( IOException ex ) {
                // a read error does not drop the entry
            } catch ( ConfigException2 ex ) {
                Log.log( this.toString(), ex, "");
                continue;
            }

            if ( oneSearch.isRanked() &&
                 oneSearch.getTermCount() > 2 )
            {

                info.getContent().toString();

                try
                {
                    if ( matcher.matches( info ) == true )
                    {
                        clientNotifier.addResult( result.bufferSize, info);
                        goodPass++;
                    }
                    else
                    {
                        matchCount--;
                        goodFail++;
                    }
                }
                catch (Exception e)
                {
                    matchCount--;
                    goodFail++;
                    Log.log( getLogName(), "PROBLEM " + e, 2);
                }
            }
            else
            {
                clientNotifier.addResult( result.bufferSize, info);
            }
        }

        // The reported total is capped at maxResults, e.g. 250 remaining matches with maxResults
        // 100 reports 100.
        if ( matchCount <= maxResults ) {
            clientNotifier.addHits( startResult, matchCount);
        } else {
            clientNotifier.addHits( startResult, maxResults);
	}

	return returnVal;
    }

    /**
     * Resolves post-order: operator children are resolved before their parent. When resolveNode
     * merges, each operand is therefore either a word leaf of type 1 or a file of type 3. A root
     * without next is a single word and is resolved directly.
     */
    private void resolveTree( ResultNode current)
	throws IOException, SearchException {

		if (current.next == null) { // leaf node
			resolveNode(current);
		} else {
			if (current.next.getNodeType() == 2)
				resolveTree(current.next);
			if (current.prev.getNodeType() == 2)
				resolveTree(current.prev);
			resolveNode(current);
		}
	}


	/**
	 * Sorts the doubly linked nodes from left to right in place by bufferSize, swapping contents
	 * rather than links. The scanning cursor alternates after each swap until i and j meet. The
	 * stretches before and after j are then sorted recursively.
	 */
	private void sortResults( ListNode left, ListNode right ) {
		ListNode i = left;
		ListNode j = right;

        if ( i != j) {
            while ( i != j ) {
                while (i.bufferSize <= j.bufferSize ) {
					if (sortDirection == 0)		i = i.next;
					else						j = j.previous;
					if (i.bufferSize == j.bufferSize) 
						break;
                }

				sortDirection = ~sortDirection;

				swapNodes(i, j);
            }

            if (j != left )
                sortResults( left, j.previous );
            if (j != right )
                sortResults( j.next, right );
        }
    }


	/**
	 * Exchanges bufferSize and data between the two nodes, building each SectionInfo anew through
	 * its constructor. The prev and next links stay as they are.
	 */
	private void swapNodes( ListNode i, ListNode j) {
		int				oldSize;
		SectionInfo		oldIndex;

		oldSize = i.bufferSize;
		oldIndex = new SectionInfo( i.data);

		i.bufferSize = j.bufferSize;
		i.data = new SectionInfo(j.data);

		j.bufferSize = oldSize;
		j.data = new SectionInfo(oldIndex);

	}


    private boolean endsWithWildcard( String token)
	{
        // Requires a non-empty token, since charAt(-1) throws for an empty one.
        if ( token.charAt(token.length()-1) == '*' ) {
            return true;
        }
		return false;
	}


    /**
     * Reads the tree stored depth-first, one node per level into the reused
     * levelNodes[currentLevel], and records the id path in levelIds. With flags bit 0x10 set
     * and header bit 0x20 clear, getValue bytes are skipped. With header bit 0x40
     * set, one hit is recorded per entry at the next level.
     */
    private void readTreeNode( RandomAccessFile input)
	throws IOException {
        levelNodes[currentLevel].read( (DataInput)input);

        // With header bits 0x60 and flag 0x10 all clear, the node is an inner node: one child is
        // read per set entry id. level keeps this depth because the recursion changes
        // currentLevel.
        if (( levelNodes[currentLevel].header & 0x60
              ) == 0 &&
            (levelNodes[currentLevel].flags & 0x10) == 0) {
            short entries;
            byte level;

            entries = levelNodes[currentLevel].getBitCount();
            level = currentLevel;

            // Starting at -1 makes the first nextSetBit call return the lowest set id.
            levelIds[currentLevel] = -1;
            for (int offset = 0; offset < entries; offset++) {
                levelIds[level] =
                    levelNodes[level].nextSetBit(levelIds[level]);
                // Reset before each child, since the previous child's subtree left currentLevel
                // deeper.
                currentLevel = (byte)(level + 1);
                readTreeNode( input);
            }
        } else if ((levelNodes[currentLevel].flags & 0x10) == 0x10) {
            if ((levelNodes[currentLevel].header & 0x20) == 0)
                input.skipBytes( levelNodes[currentLevel].getValue());
            recordHit( currentLevel);
        } else {
            if ((levelNodes[currentLevel].header & 0x40) != 0) {
                levelIds[currentLevel] = -1;
                for (int offset = 0; offset < levelNodes[currentLevel].getBitCount(); offset++) {
                    levelIds[currentLevel] =
                        levelNodes[currentLevel].nextSetBit(levelIds[currentLevel]);
                    recordHit( (byte)(currentLevel + 1));
                }
            } else {
                recordHit( currentLevel);
            }
        }
    }



}
