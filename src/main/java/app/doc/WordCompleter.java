package app.doc;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.AppSettings;
import search.util.DatabaseLimitChecker2;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.FileUtil;
import search.util.PropertyFile;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class WordCompleter extends BaseParser {

	/**
	 * These three are static and shared by all instances. words is cleared at the start of each
	 * nextNode() call.
	 */
	protected static UserEntryList dictionary = null;
	protected static boolean needsInit = true;
	protected static Vector words = new Vector();

	protected int maxLength = AppSettings.getLineLimit();

	private StringBuffer buffer;
	private int wordLimit = AppSettings.getWordLimit();

	public WordCompleter(PropertyFile rdr) {
		super(rdr);

		if (needsInit) {
			loadDictionary();
		}
	}

	/**
	 * Split the text into sections separated by blank lines and add them to
	 * the document. Mode 3 adds a single empty section instead.
	 */
	public void parseInto(int lines, ReaderFactory doc) throws IOException {
		int sPos = 0;
		char ch = 0, last = 0;
		int wordStart = 0;
		boolean inaWord = false;
		Extent2 section;

		section = new Extent2();

		// Mode 3 reads a single int as the offset and records one empty section without scanning
		// any text.
		if (lines == 3) {
			section.offset = 0;
			section.size = source.getSize();
			doc.addSection(section);
			return;
		}

		// With no dictionary loaded, the scan starts from the current reader position; with one, past
		// the lines that the record takes.
		if (dictionary != null) {
			source.seek(maxLength);
		}

		while (true) {
			try{
				ch = readWordChar();
			}catch(EOFException e) {
				break;
			}

			// sPos counts line breaks since the last other character; "\r\n" counts as one break.
			if (ch == '\r') {
				sPos++;
			} else if (ch == '\n') {
				if (last != '\r') {
					sPos++;
				}
			} else {
				// Two or more breaks mean a blank line, e.g. "a\n\nb" splits at 'b'. readWordChar
				// turns other characters into spaces, and a space resets sPos, so "a\n \nb" does
				// not split.
				if (inaWord && (sPos >= 2) ) {
					// a blank line ends the current section
					section.offset = wordStart;
					section.size = source.getPosition() - 1 - wordStart;
					doc.addSection(section);
					wordStart += section.size;
					inaWord = false;
				}

				sPos = 0;

				if (FileUtil.isNameChar(ch)) {
					inaWord = true;
				}
			}
			last = ch;
		}

		if (inaWord) {
			// end of input ends the last section
			section.offset = wordStart;
			section.size = source.getPosition() - wordStart;
			doc.addSection(section);
		} else if (doc.getSectionCount() == 0) {
			// a text shorter than the lines the record takes is one section, whose words are those
			// lines
			section.offset = 0;
			section.size = source.getSize();
			doc.addSection(section);
		}
	}

	protected TextToken makeToken(char typ, String tok) {
		StringBuffer b;
		int n = tok.length();
		char c;

		b = new StringBuffer(n+1);

		for(int i=0; i<n; i++) {
			c = tok.charAt(i);

			// Non-name characters become spaces, so the token is exactly as long as the input.
			if (!FileUtil.isNameCharExtended(c)) {
				c = ' ';
			}
			b.append(c);
		}
		return new TextToken(b, typ);
	}

	private char readWordChar() throws IOException, EOFException {
		char fv = source.readChar();
		if (FileUtil.isNameCharExtended(fv)) {
			return fv;
		}else{
			return ' ';
		}
	}

	/**
	 * Collect the next line block worth of text for this document.
	 *
	 */
	public FieldRecord nextNode() throws IOException {
		int trimPoint = 0;

		builder.clear();

		if (dictionary != null) {
			words.removeAllElements();
			readWords();
			emitLines();
			trimPoint = builder.getContent().length();
		}

		skipSpaces(trimPoint);

		return builder;
	}

	protected char readCharCounting() throws IOException, EOFException {
		char fv = source.readChar();
		baseOffset++;
		return fv;
	}

	public StringBuffer newBuffer() {
		return new StringBuffer();
	}

	public StringBuffer nextBuffer() throws IOException {
		char sc;
		textBuffer.setLength(0);

		if (consumed >= limit) {
			return textBuffer;
		}

		sc = ' ';

		try{
			// skip spaces
			sc = readWordChar();
			consumed++;

			while (Character.isSpace(sc) && (consumed < limit)) {
				sc = readWordChar();
				consumed++;
			}

			// append text until space
			while (!Character.isSpace(sc) && (consumed < limit)) {
				// Words are capped at 62 characters; extra characters are still consumed but
				// dropped.
				if (textBuffer.length() < 62) {
					textBuffer.append(sc);
				}
				sc = readWordChar();
				consumed++;
			}

		}catch(EOFException e) {
		}catch(IOException e) {
			throw e;
		}catch(Throwable e) {
		}finally{
			// When the loop stops because consumed reached limit, the last character read has not
			// been appended yet.
			if ((consumed == limit) && (!Character.isSpace(sc))) {
				// check to see if we ate a character just before EOF
				if (textBuffer.length() < 62) {
					textBuffer.append(sc);
				}
			}
		}
		return textBuffer;
	}

	protected void readWords() {
		int len = 0;
		char ch = 0;

		while (true) {
			if (len >= maxLength) {
				return;
			}

			StringBuffer buf = new StringBuffer();

			try {
				char last = ch;

				ch = readCharCounting();
				while (Character.isSpace(ch) && (len < maxLength)) {
					ch = readCharCounting();
				}

				if (len < maxLength) {
					buf.append(ch);
				}

				int clen = 0;
				boolean lastWasSpace = false;

				lastWasSpace = (!Character.isSpace(ch));

				try{
					// runs of spaces are collapsed into one
					while ((ch != '\r') && (ch != '\n') && (clen <=maxBufferSize) && (len < maxLength)) {
						ch = readCharCounting();
						boolean cisSpace = !Character.isSpace(ch);

						// Despite their names, lastWasSpace and cisSpace are true for a non-space.
						// A character is kept unless both it and the previous one are spaces, so
						// "a  b" becomes "a b".
						if (lastWasSpace || cisSpace) {
							buf.append(ch);
							len++;
							clen++;
						}
						lastWasSpace = cisSpace;
					}
				}finally{
					// trim trailing spaces
					for (int i = buf.length() - 1; i >= 0; i--) {
						if (!Character.isSpace(buf.charAt(i))) {
							buf.setLength(i + 1);
							break;
						}
					}
	
					// The finally block still stores a partial line when readChar fails partway
					// through; only then does the outer catch end collection.
					if (buf.length() > 0) {
						words.addElement(buf);
					}
				}
			}catch(IOException e) {
				break;
			}
		}
	}

	private void skipSpaces(int i) {
		char ch;
		int start;

		// Each pass writes a run of spaces as a single space, then the next character. Any read
		// error ends the loop.
		for(start=i; start<bufferSize-1; start++) {
			int count = 0;

			try{
				ch = readWordChar();
				if (Character.isSpace(ch)) {
					builder.appendContent(ch);
					do {
						ch = readWordChar();
					} while ((Character.isSpace(ch)));
				}
			}catch(IOException e) {
				break;
			}
			builder.appendContent(ch);
		}
	}

	protected void loadDictionary() {
		try {
			// The flag is cleared before loading, so a failed load is not retried; dictionary
			// stays null and line collection is skipped.
			needsInit = false;
			Database db = NRIndexCatalog.getInstance().findInvertingIndex();
			dictionary = new UserEntryList(db.getPath(), "Text");
		} catch(IOException e) {
		}
	}

	private void emitLines() {
		String line;

		results.removeAllElements();

		for(int i=0; i<words.size(); i++) {
			line = ((StringBuffer) words.elementAt(i)).toString();

			// Lines that match a dictionary prefix go to user fields or tokens; only unmatched
			// lines enter the content, each followed by a space.
			if (matchPrefix(line) == false) {
				builder.appendContent("" + line + " ");
			}
			// matchPrefix consumes the dictionary enumeration, so it must be rewound before the
			// next line.
			dictionary.rewind();
		}
	}

	private boolean matchPrefix(String str) {
		DatabaseLimitChecker2 ent;
		String val, z;

		// Starts at -1 so the first dictionary entry gets index 0; the index is used as the user
		// field slot.
		int count = -1;

		// The match ignores case, but the suffix is cut from the original string and keeps its
		// case.
		z = str.toLowerCase();

		do {
			if (!dictionary.hasMoreElements()) {
				// No legal prefix found
				return emitUnmatched(str);
			}

			ent = (DatabaseLimitChecker2) dictionary.nextElement();
			val = ent.getValue().toLowerCase();

			count++;
		} while (!z.startsWith(val));

		// A line that equals its prefix sets no field, yet still returns true, so it stays out of
		// the content.
		if (str.length() != val.length()) {
			String suffix = str.substring(val.length());

			if (ent.isLow()) {
				if (suffix.length() > wordLimit) {
					// Long suffixes keep wordLimit-1 characters, e.g. wordLimit 10 and a
					// 15-character suffix store 9.
					builder.setUserField(count, suffix.substring(0, wordLimit - 1));
				} else{
					builder.setUserField(count, suffix);
				}
			}

			if (ent.isMultiple()) {
				emitMatch(str, suffix, dictionary.currentName());
			}
		}
		return true;
	}

	protected void emitMatch(String str, String suffix, String cat) {
		byte b;

		if (filter == null) {
			results.addElement(makeToken((char) 0, str));
		}else{
			b = filter.getFieldNumber(cat);

			// Classes 0 and 1 emit no classified token here.
			if (b > 1) {
				results.addElement(makeToken((char) b, suffix));
			}

			if (AppSettings.useBuildType()) {
				results.addElement(makeToken((char) 1, suffix));
			}
		}
	}

	public boolean seek(int offset, int len) throws IOException {
		// The range is split at baseOffset. A range lying entirely before it skips nothing further.
		// For offset 10, len 20 and baseOffset 15, the call becomes skipRange(15, 15).
		if ((offset+len) < baseOffset) {
			super.seek(offset, 0);
		} else if (offset < baseOffset) {
			len -= (baseOffset - offset);
			super.seek(baseOffset, len);
		} else {
			super.seek(offset, len);
		}
		return false;
	}

	public static void disableInit() {
		needsInit = false;
	}

	protected boolean emitUnmatched(String str) {
		if (filter == null) {
			results.addElement(makeToken((char) 0, str));
		}else{
			results.addElement(makeToken((char) 1, str));
		}
		return false;
	}
}
