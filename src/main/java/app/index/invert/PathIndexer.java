package app.index.invert;

import app.doc.ReaderFactory;
import itm.nr.doc.StopWordList;
import app.document.Document;
import itm.nr.document.DocumentParser;
import search.util.IndexManager;
import search.util.Log;
import search.util.SectionInfo;
import search.util.Settings;

import java.io.IOException;

/**
 * <p>Description: Parse the paths from a document, storing a set of indexed
 * paths in the InvertedIndexWriter.</p>
 */

public class PathIndexer implements IndexConstants {
	private boolean filterStopWords;
	private StopWordList stopList;
	private InvertedIndexWriter index;
	private int shortWordLimit;

	public PathIndexer(String indexLocation, String stopListPath,
		IndexManager im, boolean filterStopWords) throws IOException {
		index=new InvertedIndexWriter(indexLocation, im);
		this.filterStopWords=filterStopWords;
		if (this.filterStopWords) {
			stopList=ReaderFactory.open(stopListPath);
			stopList.initialize();
		}
		shortWordLimit=Settings.getShortWordLength()+1;
	}

	public void indexPath(Document theDocument, DocumentParser parser)
		throws IOException {
		StringBuffer theToken=null;
		String token=null;
		String lastWord=null;
		String bigram=null;
		for (int i=0; i<theDocument.getSectionCount(); i++) {
			SectionInfo theSection=theDocument.nextSection();
			int currentLevel=theSection.getLevel();
			parser.setSectionRange(theSection.length,
				theSection.maxLength);
			while (true) {
				try {
					theToken=parser.nextToken();
					token=new String(theToken.toString().toLowerCase());
				}
				catch (Exception e) {
					Log.log(getLogName(), e,
						"during getToken for "+theDocument.getDocumentName());
					break; //out of while loop
				}
				int wordLength=token.length();
				if (wordLength==0) {
					break;
				}
				if (wordLength>MAX_TERM_LENGTH) {
					token=token.substring(0, MAX_TERM_LENGTH);
				}
				if (!filterStopWords) {
					index.addTerm(token, currentLevel);
				}
				else if (!stopList.isStopWord(token)) {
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
			lastWord=null;
		}
		if (filterStopWords) {
			stopList.close();
		}
	}

	private String getLogName() {
		return "PathAnalyzer";
	}

	public int lookup(String term) throws IOException {
		index.finish();
		return index.countEntries(term);
	}
}
