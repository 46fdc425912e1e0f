/*
 * Splits each section of a document into lowercased tokens and adds them to an
 * InvertedIndexWriter, tagged with the section state as the level. Tokens over MAX_TERM_LENGTH are
 * cut, and stop words are dropped when filtering is on. Each short word that follows another short
 * word is also added as a bigram joined by SEPARATOR. finishAndCountTerms ends the writer and
 * counts its terms.
 */
package app.index.invert;

import app.doc.DocumentParser;
import app.doc.DocumentReader;
import app.doc.ReaderFactory;
import search.util.AppSettings;
import search.util.Extent2;
import search.util.Log;
import search.util.ProgressReporter;

import java.io.IOException;

/**
 * <p>Description: Parse the paths from a document, storing a set of indexed
 * paths in the InvertedIndexWriter.</p>
 */

public class PathIndexer implements IndexConstants {
	private boolean filterStopWords;
	private DocumentParser stopList;
	private InvertedIndexWriter index;
	private int shortWordLimit;

	public PathIndexer(String indexLocation, String stopListPath,
		ProgressReporter progress, boolean filterStopWords) throws IOException {
		index=new InvertedIndexWriter(indexLocation, progress);
		this.filterStopWords=filterStopWords;
		if (this.filterStopWords) {
			stopList=ReaderFactory.open(stopListPath);
			stopList.loadAccelerator();
		}
		// Plus one so the strict less-than tests below accept words of exactly the configured
		// short length.
		shortWordLimit=AppSettings.getShortWordLength()+1;
	}

	public void indexPath(ReaderFactory theDocument, DocumentReader parser)
		throws IOException {
		StringBuffer theToken=null;
		String token=null;
		String lastWord=null;
		String bigram=null;
		for (int i=0; i<theDocument.getSectionCount(); i++) {
			Extent2 theSection=theDocument.nextSection();
			int currentLevel=theSection.getState();
			parser.seek(theSection.offset,
				theSection.size);
			while (true) {
				try {
					theToken=parser.nextText();
					token=new String(theToken.toString().toLowerCase());
				}
				catch (Exception e) {
					Log.log(getLogName(), e,
						"during getToken for "+theDocument.toString());
					break; //out of while loop
				}
				int wordLength=token.length();
				// An empty token ends the section, as does any exception from the parser.
				if (wordLength==0) {
					break;
				}
				if (wordLength>MAX_TERM_LENGTH) {
					token=token.substring(0, MAX_TERM_LENGTH);
				}
				if (!filterStopWords) {
					index.addTerm(token, currentLevel);
				}
				else if (!stopList.matches(token)) {
					index.addTerm(token, currentLevel);
				}
				// Short words are also indexed as a bigram with the
				// preceding short word
				if (lastWord!=null&&wordLength<shortWordLimit) {
					bigram=new String(lastWord+SEPARATOR+token);
					index.addTerm(bigram, currentLevel);
				}
				if (wordLength<shortWordLimit) {
					lastWord=token;
				}
				else {
					lastWord=null;
				}
			}
			// Reset so bigrams never join words from two sections.
			lastWord=null;
		}
		if (filterStopWords) {
			stopList.close();
		}
	}

	private String getLogName() {
		return "PathAnalyzer";
	}

	public int finishAndCountTerms(String fileName) throws IOException {
		index.finish();
		return index.countTerms(fileName);
	}
}
