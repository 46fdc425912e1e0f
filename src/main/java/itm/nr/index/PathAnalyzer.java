/*
 * Splits each section of a document into tokens, lowercases and shortens them, drops stop words
 * when a list is in use, and adds the rest to a word list tagged with the section's state. search
 * then builds that list and counts the terms for a path.
 */
package itm.nr.index;

import app.doc.DocumentParser;
import app.doc.ReaderFactory;
import itm.nr.index2.IndexFileBase;
import itm.nr.index2.IndexFileFactory;
import search.util.Extent;
import search.util.IntPairAction;
import search.util.Log;

import java.io.IOException;

public class PathAnalyzer implements IndexConstants 
{
	private WordListBuilder index;
	private boolean useFilter;
	private IndexFileBase filter;
	private boolean filterOpen;

	public PathAnalyzer(String file_, String listFile, IntPairAction search, boolean isStopList)
		throws IOException {
		index = new WordListBuilder(file_, search);

		useFilter = isStopList;
		if (useFilter) {
			filter = IndexFileFactory.open(listFile);
			filter.open();
			filterOpen = true;
		}
	}

	public void analyze(ReaderFactory data, DocumentParser source)
		throws IOException {
			StringBuffer buffer;
			String word;
			// analyze closes the filter when it finishes, so a later call reopens it here.
			if (useFilter && !filterOpen) {
				filter.open();
				filterOpen = true;
			}
			for (int i = 0; i < data.getSectionCount(); i++) {

				Extent section = data.nextSection();

				int kind = section.getState();

				source.setRange(section.defaultHigh, section.ifMid);
				// A section ends on an empty token or on any exception, which is logged and ends
				// only that section.
				while (true) {
					try {
						buffer = source.nextToken();
						word = new String (buffer.toString().toLowerCase());
					} catch (Exception e) {
						Log.log(getName(), e, "during getToken for " + data.getName());
						break;
					}
					int wordLength;
					if ((wordLength = word.length()) == 0) {
						break;
					}
					// Longer words are cut to their first 62 characters.
					if (wordLength > 62) {
						word = word.substring(0, 62);
					}
					if (useFilter && filter.isStopWord(word)) {
						continue;
					}
							
					index.addTerm(word, kind);
				}
			}
			if (useFilter) {
				filter.close();
				filterOpen = false;
			}
		}

	private String getName() {
		return ("PathAnalyzer");
	}


	public int search(String path) throws IOException  {
		// The list is built before terms are counted.
		index.buildWordList();
		return (index.countTerms(path)); 
		}
}
