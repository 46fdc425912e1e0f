package app.search;

import app.doc.DocumentFormats;
import app.doc.DocumentReader;
import app.doc.ReaderFactory;
import itm.nr.index3.Database;
import search.util.Extent2;
import search.util.FieldConstants;
import search.util.Log;
import search.util.OldFileCleanerException;
import search.util.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.StringTokenizer;

/**
 * The ExactPhrase query involves searching for a phrase which must occur
 * exactly as specified by the user, with all terms contiguous.
 * This handles only the matching.
 * 
 *  
 */  


public class ExactPhraseSearcher implements DocumentFormats,
    FieldConstants
{
    /**
     * Array of words to search for.
     */
    private String [] terms;

    /**
     * Number of valid words in the array. Should be 1 or more.
     */
    private int termCount = 0;

    /**
     * Number of phrase terms matched so far.
     */
    private int matchPos=0;
    
    /** true if we use fields
     */
    private boolean useFields;

    /** a holder for the fields property file for the catalog
     *
     */
    private PropertyFile fieldsFile;

    /** true if fields are loaded
     */
    private boolean fieldsLoaded;
    
    /** maximum number of tokens scanned before giving up
     */
    private int maxGap;
    
    /** tokens scanned
     */
    private int tokensScanned;

    /** Constructor
     *
     */
    public ExactPhraseSearcher(String query,int queryLen,Database config, int maxTokenGap )
        throws IOException
    {
        // queryLen must be at least the number of space-separated words in the query, or tokenize
        // overruns the array.
        terms = new String[queryLen];
        
        fieldsFile = null;
        useFields = false;
        
        // obtain fields file
        // this condition specifies whether we want searches restricted to specific fields
        if (config.hasFieldStatus()) {
        	useFields = true;

        	String path = config.getPath();
        	fieldsFile = new PropertyFile(path + File.separator + "Fields.lst");
        	fieldsLoaded = fieldsFile.isExclusive();
        }
        
        tokenize(query, useFields);
        
        maxGap = maxTokenGap;
    }
    
    private String logName()
    {
        return("ExactPhrase");
    }
    
    /** Split the query into terms; with fields, every following term
     *  gets the first character of the first term as prefix.
     */
    private void tokenize(String query,boolean useFields) {
    	char firstChar = ' ';
        StringTokenizer st = new StringTokenizer(query, " "); 			// prepare the tokenizer
        termCount = 0;
        // The query needs at least one word; an empty or all-space query makes nextToken throw
        // NoSuchElementException.
        terms[termCount++] = st.nextToken();
        if (useFields) {
            firstChar = terms[termCount-1].charAt(0);
        }

        while (st.hasMoreTokens()) {
        	if (useFields) {
        		// Example with fields: the query "Xfoo bar baz" gives the terms "Xfoo", "Xbar",
        		// "Xbaz".
        		terms[termCount++] = firstChar + st.nextToken();
        	} else
        		terms[termCount++] = st.nextToken();
        }

    }

    /**
     * Scans the records of the document for the phrase terms in sequence.
     * Returns true once all terms were matched one after another, false
     * when the document cannot be parsed or more tokens than the maximum
     * gap were scanned.
     */
    public boolean matches(ReaderFactory document)
    {
        DocumentReader parser;
        String word;

        parser = new DocumentReader(fieldsFile);
        // Reset on every call so that a partial match from an earlier document does not carry
        // over.
        matchPos = 0;            // set back to zero for record match
        try
        {
            // Any failure to open the document is logged and counts as no match.
            parser.select(document);
        }
        catch (OldFileCleanerException e)
        {
            Log.log(logName(),e, "during exact phrase match, opening parser");
            return(false);
        }
        catch (ProtocolException e)
        {
            Log.log(logName(),e, "during exact phrase match, opening parser");
            return(false);
        }
        catch (IOException e)
        {
            Log.log(logName(),e, "during exact phrase match, opening parser");
            return(false);
        }
        catch (NullPointerException e)
        {
            Log.log(logName(),e, "during exact phrase match, opening parser");
            return(false);
        }
        
        parser.setParserMode(2);
        try
        {
            parser.parse(document);
        }
        catch (IOException e)
        {
            Log.log(logName(),e, "during exact phrase match, breaking into records");
            return(false);
        }
        
        Extent2 part;
        /*
         * Main loop, for all the records within the document
         */
        document.rewind();        // prepare to fetch all record headers

        // One counter covers all sections, so maxGap limits the whole document, not each section.
        tokensScanned = 0;	// reset distance
        
        for (int i = 0 ; i < document.getSectionCount() ; i++)
        {
            part = document.nextSection();            // fetch the headers
            try
            {
                parser.seek(part.offset, part.size);
                word = "";
                while (true) {
                    // An empty token marks the end of the current section's range. The word is
                    // lower-cased as the index builder (PathIndexer) does.
                    word = parser.nextText().toString().toLowerCase();
                    if (word.length() == 0)
                        break;
                    // matchPos is not reset between sections, so a phrase may run across a section
                    // boundary. A word that breaks the sequence restarts the phrase, as its first
                    // term when it is that term.
                    if ( ! word.equals(terms[matchPos]) )
                    {
                        matchPos = word.equals(terms[0]) ? 1 : 0;
                    } else {
                    	matchPos++;
                        if (matchPos == termCount)
                        	return (true);
                    }
                    
                    tokensScanned++;
                    // Counted after the match test, so at most maxGap + 1 tokens are examined.
                    // With maxGap 0, only the first token is tested.
                    if (tokensScanned > maxGap) {
                    	return false;
                    }
                }                
            }
            catch (IOException e)
            {
                Log.log(logName(),e,"during getToken()");
                // A read error stops the scan of all remaining sections, and the result is false.
                break;
            }
        }
        return(false);
    }
    
    /** Returns the number of tokens scanned in the target. If zero is returned
     * it usually means that the target was not scanned at all
     * @return Integer number of tokens scanned
     */
    public int getTokensScanned() {
        return(tokensScanned);
    }
}
