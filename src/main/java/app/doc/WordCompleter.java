package app.doc;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.DocumentRecord;
import search.util.FileUtil;
import search.util.SectionInfo;
import search.util.Setting;
import search.util.Settings;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class TextExtractor extends HtmlReaderBase {

	/**
	 * These three are static and shared by all instances. lines is cleared at the start of each
	 * extractWords() call.
	 */
	protected static EntryList dictionary = null;
	protected static boolean needsInit = true;
	protected static Vector lines = new Vector();

	protected int lineLimit = Settings.getLineLimit();

	private StringBuffer buffer;
	private int wordLimit = Settings.getWordLimit();

	public TextExtractor(search.util.FieldsFile rdr) {
		super(rdr);

		if (needsInit) {
			loadDictionary();
		}
	}

	/**
	 * Split the text into sections separated by blank lines and add them to
	 * the document. Mode 3 adds a single empty section instead.
	 */
	public void extractLines(int lines, Document doc) throws IOException {
		int sPos = 0;
		char ch = 0, last = 0;
		int wordStart = 0;
		boolean inaWord = false;
		SectionInfo s;

		s = new SectionInfo();

		// Mode 3 reads a single int as the offset and records one empty section without scanning
		// any text.
		if (lines == 3) {
			s.length = 0;
			s.offset = reader.readInt();
			doc.addSection(s);
			return;
		}

		// With no dictionary loaded, the scan starts from the current reader position.
		if (dictionary != null) {
			reader.seek(lineLimit);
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
					s.length = wordStart;
					s.offset = reader.available() - 1 - wordStart;
					doc.addSection(s);
					wordStart += s.offset;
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
			s.length = wordStart;
			s.offset = reader.available() - wordStart;
			doc.addSection(s);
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
		char fv = reader.readChar();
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
	public DocumentRecord extractWords() throws IOException {
		int trimPoint = 0;

		record.clear();

		if (dictionary != null) {
			lines.removeAllElements();
			collectLines();
			emitLines();
			trimPoint = record.getContent().length();
		}

		skipSpaces(trimPoint);

		return record;
	}

	protected char readChar() throws IOException, EOFException {
		char fv = reader.readChar();
		charCount++;
		return fv;
	}

	public StringBuffer newBuffer() {
		return new StringBuffer();
	}

	public StringBuffer readWord() throws IOException {
		char sc;
		wordBuffer.setLength(0);

		if (wordPos >= wordEnd) {
			return wordBuffer;
		}

		sc = ' ';

		try{
			// skip spaces
			sc = readWordChar();
			wordPos++;

			while (Character.isSpace(sc) && (wordPos < wordEnd)) {
				sc = readWordChar();
				wordPos++;
			}

			// append text until space
			while (!Character.isSpace(sc) && (wordPos < wordEnd)) {
				// Words are capped at 62 characters; extra characters are still consumed but
				// dropped.
				if (wordBuffer.length() < 62) {
					wordBuffer.append(sc);
				}
				sc = readWordChar();
				wordPos++;
			}

		}catch(EOFException e) {
		}catch(Throwable e) {
		}finally{
			// When the loop stops because wordPos reached wordEnd, the last character read has not
			// been appended yet.
			if ((wordPos == wordEnd) && (!Character.isSpace(sc))) {
				// check to see if we ate a character just before EOF
				if (wordBuffer.length() < 62) {
					wordBuffer.append(sc);
				}
			}
		}
		return wordBuffer;
	}

	protected void collectLines() {
		int len = 0;
		char ch = 0;

		while (true) {
			if (len >= lineLimit) {
				return;
			}

			StringBuffer buf = new StringBuffer();

			try {
				char last = ch;

				ch = readChar();
				while (Character.isSpace(ch) && (len < lineLimit)) {
					ch = readChar();
				}

				if (len < lineLimit) {
					buf.append(ch);
				}

				int clen = 0;
				boolean lastWasSpace = false;

				lastWasSpace = (!Character.isSpace(ch));

				try{
					// runs of spaces are collapsed into one
					while ((ch != '\r') && (ch != '\n') && (clen <=maxWordLen) && (len < lineLimit)) {
						ch = readChar();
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
						lines.addElement(buf);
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
		for(start=i; start<lineEnd-1; start++) {
			int count = 0;

			try{
				ch = readWordChar();
				if (Character.isSpace(ch)) {
					record.appendContent(ch);
					do {
						ch = readWordChar();
					} while ((Character.isSpace(ch)));
				}
			}catch(IOException e) {
				break;
			}
			record.appendContent(ch);
		}
	}

	protected void loadDictionary() {
		try {
			// The flag is cleared before loading, so a failed load is not retried; dictionary
			// stays null and line collection is skipped.
			needsInit = false;
			Database db = IndexCatalog.getInstance().getDatabase();
			dictionary = new EntryList(db.getDataLocation(), "Text");
		} catch(IOException e) {
		}
	}

	private void emitLines() {
		String line;

		tokens.removeAllElements();

		for(int i=0; i<lines.size(); i++) {
			line = ((StringBuffer) lines.elementAt(i)).toString();

			// Lines that match a dictionary prefix go to user fields or tokens; only unmatched
			// lines enter the content, each followed by a space.
			if (matchPrefix(line) == false) {
				record.appendContent("" + line + " ");
			}
			// matchPrefix consumes the dictionary enumeration, so it must be rewound before the
			// next line.
			dictionary.rewind();
		}
	}

	private boolean matchPrefix(String str) {
		Setting ent;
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

			ent = (Setting) dictionary.nextElement();
			val = ent.getValue().toLowerCase();

			count++;
		} while (!z.startsWith(val));

		// A line that equals its prefix sets no field, yet still returns true, so it stays out of
		// the content.
		if (str.length() != val.length()) {
			String suffix = str.substring(val.length());

			if (ent.isExclusive()) {
				if (suffix.length() > wordLimit) {
					// Long suffixes keep wordLimit-1 characters, e.g. wordLimit 10 and a
					// 15-character suffix store 9.
					record.setUserField(count, suffix.substring(0, wordLimit - 1));
				} else{
					record.setUserField(count, suffix);
				}
			}

			if (ent.isLevelAboveOne()) {
				emitMatch(str, suffix, dictionary.current());
			}
		}
		return true;
	}

	protected void emitMatch(String str, String suffix, String cat) {
		byte b;

		if (charMap == null) {
			tokens.addElement(makeToken((char) 0, str));
		}else{
			b = charMap.classify(cat);

			// Classes 0 and 1 emit no classified token here.
			if (b > 1) {
				tokens.addElement(makeToken((char) b, suffix));
			}

			if (Settings.useBuildType()) {
				tokens.addElement(makeToken((char) 1, suffix));
			}
		}
	}

	public boolean skipRange(int offset, int len) throws IOException {
		// The range is split at charCount. A range lying entirely before it skips nothing further.
		// For offset 10, len 20 and charCount 15, the call becomes skipRange(15, 15).
		if ((offset+len) < charCount) {
			super.skipRange(offset, 0);
		} else if (offset < charCount) {
			len -= (charCount - offset);
			super.skipRange(charCount, len);
		} else {
			super.skipRange(offset, len);
		}
		return false;
	}

	protected boolean emitUnmatched(String str) {
		if (charMap == null) {
			tokens.addElement(makeToken((char) 0, str));
		}else{
			tokens.addElement(makeToken((char) 1, str));
		}
		return false;
	}
}
