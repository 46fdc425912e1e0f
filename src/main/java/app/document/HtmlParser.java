/*
 * Extracts indexable data from an HTML character stream. parseDocument runs the parseTokens state
 * machine over at most charLimit characters, collecting the first title, meta name/value pairs and
 * plain text until "</head>", then turns the collected text into a kind-1 TextToken, falling back
 * to parseRemaining for further text when it is blank. readNextWord separately returns one
 * lowercased word at a time, letting some inline tags sit inside a word. parseInto either splits
 * the stream into sections at each bare "<p>" or records one section. Every read goes through
 * nextChar, which keeps charCount and position.
 */
package app.document;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.DocumentRecord;
import search.util.FieldsFile;
import search.util.FileUtil;
import search.util.SectionInfo;
import search.util.Setting;
import search.util.Settings;

import java.io.EOFException;
import java.io.IOException;

public class HtmlParser
  extends HtmlReaderBase
{
  /**
   * Characters read since the last reset; parseDocument and parseTagStream zero it, and emitToken
   * zeroes it after each section.
   */
  private int charCount;
  private int charLimit;
  /**
   * Characters stored in the record's content; from outLimit on, emitChar diverts text to
   * textBuffer.
   */
  private int outCount;
  private int maxTextLength;
  private StringBuffer textBuffer;
  /**
   * Shared by all instances and loaded by the first constructor call; stays null if the file can't
   * be opened, and handleMeta then skips user-field matching.
   */
  private static EntryList userEntries = null;
  private static boolean loadPending = true;
  /**
   * Last character emitChar wrote; parseDocument sets it to '\0' so leading whitespace is dropped.
   */
  private char lastChar;

  private static final char[] TAG_META_SUFFIX =
  {'t', 'a', ' ' };

  private static final char[] TAG_FONT_SUFFIX =
  {'o', 'n', 't', ' ' };

  /**
   * Matched in full by checkTitleEnd after a '<'; checkTitleStart reuses it from index 3 ("tle>").
   */
  private static final char[] TAG_TITLE_END =
  {'/', 't', 'i', 't', 'l', 'e', '>' };

  private static final char[] TAG_HEAD_SUFFIX =
  {'e', 'a', 'd', '>' };

  private static final char[] TAG_STRONG_SUFFIX =
  {'t', 'r', 'o', 'n', 'g', '>' };

  /**
   * STATE_TITLE, STATE_META and STATE_TAG_KIND share the value 3 and STATE_TITLE_END equals
   * STATE_HEAD_END, so a switch can carry only one label for each value.
   */
  private static final int STATE_TITLE = 3;		 //see checkTitleStart(char)
  private static final int STATE_TITLE_END = 6;

  private static final int STATE_TAG_KIND = 3;		 //see classifyTag(char)

  private static final int STATE_TEXT = 0;
  private static final int STATE_TAG_OPEN = 1;
  private static final int STATE_TAG_BODY = 2;
  private static final int STATE_META = 3;
  private static final int STATE_END_TAG = 4;
  private static final int STATE_HEAD = 5;
  private static final int STATE_HEAD_END = 6;
  private static final int STATE_STRONG = 8;
  private static final int STATE_PARAGRAPH = 9;
  private static final int STATE_COMMENT = 10;
  private static final int STATE_COMMENT_END = 11;

  public HtmlParser()
  {
    this(null);
  }

  public HtmlParser(FieldsFile ff)
  {
    super(ff);
    if (loadPending) {
      try {
	// Cleared before loading, so a failed load is not retried by later instances.
	loadPending = false;
	Database db = IndexCatalog.getInstance().getDatabase();
	userEntries = new EntryList(db.getPath(), "HTML");
      }
      catch (java.io.IOException e) {
      }
    }
    textBuffer = new StringBuffer();
  }

  /**
   * Picks the next state from the character after '<', ignoring letter case: 't' leads to the
   * title check, 'm' to the meta check, '!' to comment handling, '/' to end-tag handling, and '?'
   * or a name character to skipping the tag.
   */
  private int classifyTag(char ch)
  {
    int result = STATE_TEXT;
    if (charMatches(ch, 't')) {
      result = 3;		 //title
    } else if (charMatches(ch, 'm')) {
      result = STATE_HEAD;	 //meta
    } else if (ch == '!') {
      result = STATE_COMMENT;
    } else if (ch == '/') {	 //'</'
      result = STATE_END_TAG;
    } else if (ch == '?' || FileUtil.isNameCharExtended(ch)) {
      result = STATE_TAG_BODY; //read to '>' then don't put it in the doc.
    } else {		 //not a tag: put both chars in the doc.
      emitChar('<');		 //put the '<' in the doc.
      emitChar(ch);		 //put this char in the doc.
    }
    return result;
  }

  /**
   * Used only by parseTagStream: anything but 'p' returns to STATE_TEXT, where the rest of the tag
   * is scanned and only a '<' changes state.
   */
  private int checkParagraph(char ch)
  {
    int result = STATE_TEXT;
    if (charMatches(ch, 'p')) {
      result = STATE_PARAGRAPH;
    }
    return result;
  }

  /**
   * Any character up to ' ' becomes one space, dropped if the previous output was also whitespace,
   * so "a\n\t b" comes out as "a b".
   */
  private void emitChar(char ch)
  {
    if (ch <= ' ') { //remove excess whitespace
      if (lastChar <= ' ') {
	return;
      }
      ch = ' ';
    }
    // The first outLimit characters go to the record's content and the rest to textBuffer;
    // parseDocument joins both.
    if (outCount < outLimit) {
      HtmlReaderBase.record.appendContent(ch);
      ++outCount;
    } else {
      textBuffer.append(ch);
    }
    lastChar = ch;
  }

  /**
   * Type 1 splits the stream into sections at each bare "<p>"; types 2 and 3 add one section sized
   * by reader.readInt(); other types add nothing.
   */
  public void parseInto(int fieldType, Document doc)
    throws IOException
  {
    SectionInfo section = new SectionInfo();
    section.length = 0;
    switch (fieldType) {
      case 1:
	parseTagStream(section, doc);
	return;
      case 2:
      case 3:
	section.MAX_LENGTH = reader.readInt();
	doc.add(section);
    }
  }

  /**
   * Lowercases in place and decodes '&' entities, reading at from and writing at to, which falls
   * behind once an entity is decoded. Returns whether anything but whitespace remains: "Hi "
   * becomes "hi " and gives true, "  " gives false.
   */
  private boolean normalizeText(StringBuffer sb)
  {
    int from = 0;
    int to = 0;
    int fence = sb.length();
    while (from < fence) {
      //decode entities where possible:
      if (from < fence - 3 && sb.charAt(from) == '&') {
	EntityDecoder conv = new EntityDecoder(sb, from + 1);
	if (conv.isValid()) {
	  char ch = conv.getValue();
	  sb.setCharAt(to, Character.toLowerCase(ch));
	  // from skips the entity's length plus the shared increment below, while to moves by one.
	  from += conv.getLength();
	} else {
	  sb.setCharAt(to, Character.toLowerCase(sb.charAt(from)));
	}
      } else {
	sb.setCharAt(to, Character.toLowerCase(sb.charAt(from)));
      }

      ++from;
      ++to;
    }
    if (from != to) { //save some time copying the obvious.
      for (int i = fence; i < sb.length(); ++i) {
	sb.setCharAt(to++, Character.toLowerCase(sb.charAt(i)));
      }
      // Cuts off the stale tail left once decoding made the text shorter.
      sb.setLength(to);
    }
    return (new String(sb).trim()).length() > 0;
  }

  /**
   * Consumes through the next '>'; at end of input the reader's IOException propagates.
   */
  private void skipToTagEnd()
    throws IOException
  {
    while (nextChar() != '>') {
    }
  }

  /**
   * ch has already been read and may itself be the closing '>'.
   */
  private void finishTag(char ch)
    throws IOException
  {
    if (ch == '>') {
      return;
    }
    skipToTagEnd();
  }

  /**
   * Skips up to maxAttrLength chars to reach an opening ' or ", stopping at the tag's '>', and
   * throws EOFException if none is found. These reads count against charLimit.
   */
  private char readQuote()
    throws IOException
  {
    char ch;
    int count = 0;

    do {
      if ((ch = nextCharLimited()) == -1) {
	throw new EOFException();
      }
    } while (ch != '\'' && ch != '"' && ch != '>' && ++count < maxAttrLength);
    // A '>' or an exhausted count ends the loop without a quote; readAttrValue turns this
    // EOFException into false.
    if (ch != '\'' && ch != '"') {
      throw new EOFException();
    }
    return ch;
  }

  /**
   * Each section covers the characters read since the previous split, "<p>" included: for
   * "ab<p>cd" the first gets MAX_LENGTH 5 at the '>' and the last, added when input runs out, gets
   * 2. Only an exact "<p>" splits; in "<pre>" or "<p class=x>" the character after 'p' sends
   * emitToken to STATE_TAG_BODY.
   */
  private void parseTagStream(SectionInfo section, Document doc)
  {
    char ch;

    int state = STATE_TEXT;
    charCount = 0;
    try {
      do {
	ch = nextChar();
	switch (state) {
	  case STATE_TEXT:
	    if (ch == '<') {
	      state = STATE_TAG_OPEN;
	    }
	    break;
	  case STATE_TAG_OPEN:
	    state = checkParagraph(ch);
	    break;
	  case STATE_PARAGRAPH:
	    state = emitToken(ch, section, doc);
	    break;
	  case STATE_TAG_BODY:
	    finishTag(ch);
	    state = STATE_TEXT;
	}
      } while (true);
    }
    catch (IOException e) {
      emitToken('>', section, doc);     //store any non-zero length string
    }
  }

  /**
   * Resets the shared record, tokens and textBuffer, parses, and builds one kind-1 token from the
   * collected text; the same steps run when parsing throws, and the exception is then rethrown.
   * The returned record is the shared HtmlReaderBase.record, which the next call clears and
   * refills.
   */
  public DocumentRecord parseDocument()
    throws IOException
  {
    int length;

    HtmlReaderBase.record.clear();
    textBuffer.setLength(0);
    HtmlReaderBase.tokens.removeAllElements();
    charLimit = reader.readInt();
    // Example: a stream reporting 50000 with a configured limit of 20000 is read for at most 20000
    // characters.
    if ((length = Settings.getCharLimit()) < charLimit) {
      charLimit = length; //lower the limit to the max allowed.
    }
    maxTextLength = Settings.getMaxTextLength();
    charCount = 0;
    outCount = 0;
    lastChar = '\0';
    try {
      parseTokens();
    }
    catch (Throwable e) {
      String text = new StringBuffer(String.valueOf(HtmlReaderBase.record.getContent().toString())).
	append(textBuffer.toString()).toString();
      length = text.length();
      for (int t = length; t > 0; --t) { //cut off the trailing partial word.
	if (Character.isSpace(text.charAt(t - 1))) {
	  text = text.substring(0, t);
	  charCount -= (length - t);    //update the final count of chars.
	  break;
	}
      }
      textEnd = charCount;
      StringBuffer normal = new StringBuffer(text);
      if (normalizeText(normal)) {
	HtmlReaderBase.tokens.addElement(new TextToken(normal, (char)1));
      } else {
	try {
	  parseRemaining();
	}
	catch (IOException ioe) {
	}
      }
      throw e; //let the real exception be reported.
    }
    String text = new StringBuffer(String.valueOf(HtmlReaderBase.record.getContent().toString())).
      append(textBuffer.toString()).toString();
    length = text.length();
    for (int t = length; t > 0; --t) { //cut off the trailing partial word.
      if (Character.isSpace(text.charAt(t - 1))) {
	// Keeps everything through the last whitespace: "hello wor" (length 9) stops at t = 6, becomes
	// "hello " and lowers charCount by 3; text without whitespace is kept whole.
	text = text.substring(0, t);
	charCount -= (length - t);  //update the final count of chars.
	break;
      }
    }
    textEnd = charCount;
    StringBuffer normal = new StringBuffer(text);
    if (normalizeText(normal)) {
      HtmlReaderBase.tokens.addElement(new TextToken(normal, (char)1));
    } else {
      // Blank collected text: parseRemaining reads on until outCount reaches outLimit or input
      // ends, whose IOException is ignored here.
      try {
	parseRemaining();
      }
      catch (IOException ioe) {
      }
    }
    return HtmlReaderBase.record;
  }

  /**
   * Writes plain text through emitChar, captures the first title, passes each "<meta " tag to
   * handleMeta and skips comments and other tags. Ends when the limit is passed or at a complete
   * "</head>", whose checkHeadEnd throws the EOFException caught below.
   */
  private void parseTokens()
    throws IOException
  {
    char ch;

    int state = STATE_TEXT;
    boolean foundTag = false;
    try {
      do {
	ch = nextCharLimited();  //throw EOF if limit is exceeded.
	switch (state) {
	  case STATE_TEXT:
	    if (ch == '<') {
	      state = STATE_TAG_OPEN;
	    } else {
	      emitChar(ch);
	    }
	    break;
	  case STATE_TAG_OPEN:
	    state = classifyTag(ch);
	    // After a title has been read, every later tag starting with 't' is skipped whole.
	    if (foundTag && state == STATE_TAG_KIND) {
	      state = STATE_TAG_BODY;   //don't handle tags after title
	    }
	    break;
	  case STATE_TAG_BODY:
	    finishTag(ch);
	    state = STATE_TEXT;
	    break;
	  case STATE_TITLE:
	    state = checkTitleStart(ch);
	    break;
	  case STATE_END_TAG:
	    state = checkHeadEnd(ch);
	    break;
	  case STATE_HEAD:
	    state = checkMetaSuffix(ch);
	    break;
	  case STATE_TITLE_END:
	    readTextUntilTag(ch);
	    foundTag = true;
	    state = STATE_TEXT;
	    break;
	  // checkMetaSuffix matched "<meta "; handleMeta does not use this character and searches on
	  // for a quote.
	  case STATE_STRONG:
	    handleMeta(ch);
	    state = STATE_TEXT;
	    break;
	  case STATE_COMMENT:
	    state = checkCommentEnd(ch);
	    break;
	  case STATE_COMMENT_END:
	    skipComment(ch);
	    state = STATE_TEXT;
	    break;
	}
      } while (charCount <= charLimit);
      throw new EOFException();
    }
    catch (EOFException e) {
      // A stop inside a tag consumes the rest of it, so later reads start after a '>';
      // STATE_END_TAG also covers a "</head>" already read through its '>'.
      if (state != STATE_TEXT && state != STATE_STRONG &&
	  state != STATE_END_TAG) {
	skipToTagEnd();
      }
    }
  }

  /**
   * Whitespace ends a word, 62 characters cut it there with the rest starting the next word, and
   * tags accepted by checkTagWord are passed over, so "bo<b>ld" yields "bold". A chunk that
   * normalizes to blank is not returned; reading goes on appending to it.
   */
  private void readWord()
    throws IOException
  {
    char ch;

    int state = STATE_TEXT;
    boolean wrote = false;
    do {
      ch = nextChar();
      switch (state) {
	case STATE_TEXT:
	  if (ch == '<') {
	    state = STATE_TAG_OPEN;
	  } else if (Character.isSpace(ch)) {
	    if (wrote) {
	      if (normalizeText(word)) {
		return;
	      }
	      wrote = false;
	    }
	  } else {
	    word.append(ch);
	    wrote = true;
	    if (word.length() == 62) {
	      if (normalizeText(word)) {
		return;
	      }
	      wrote = false;
	    }
	  }
	  break;
	case STATE_TAG_OPEN:
	  if (!checkTagWord(ch)) {
	    if (normalizeText(word)) {
	      return;
	    }
	    wrote = false;
	  }
	  state = STATE_TEXT;
	  break;
      }
    } while (position < limit);
    // At limit the last word is normalized, and the EOFException makes readNextWord return it as
    // it stands.
    normalizeText(word);
    throw new EOFException();
  }

  /**
   * Returns the same word buffer each call, emptied and refilled, so callers must copy it before
   * reading on; past limit it comes back empty.
   */
  public StringBuffer readNextWord()
  {
    try {
      word.setLength(0);
      if (position < limit) {
	readWord();
      }
    }
    catch (IOException e) {
    }
    finally {
      return word;
    }
  }

  /**
   * Writes further text until outCount reaches outLimit, skipping tags and comments; it has no
   * character limit and otherwise ends through nextChar's IOException.
   */
  private void parseRemaining()
    throws IOException
  {
    char ch;

    int state = STATE_TEXT;
    do {
      if (outCount >= outLimit) {
	break;
      }
      ch = nextChar();
      switch (state) {
	case STATE_TEXT:
	  if (ch == '<') {
	    state = STATE_TAG_OPEN;
	  } else {
	    emitChar(ch);
	  }
	  break;
	case STATE_TAG_OPEN:
	  state = classifyTag(ch);
	  break;
	case STATE_TAG_BODY:
	case STATE_TITLE:
	case STATE_END_TAG:
	case STATE_HEAD:
	case STATE_HEAD_END:
	case STATE_STRONG:
	  finishTag(ch);
	  state = STATE_TEXT;
	  break;
	case STATE_COMMENT:
	  state = checkCommentEnd(ch);
	  break;
	case STATE_COMMENT_END:
	  skipComment(ch);
	  state = STATE_TEXT;
      }
    } while (true);
  }

  /**
   * Reads one quoted value, control characters turned into spaces, true only if the closing quote
   * is found. With maxAttrLength 3, "abcd" stops after reading 'd', skips to the tag's '>' and
   * returns false.
   */
  private boolean readAttrValue(StringBuffer sb)
    throws IOException
  {
    char ch;

    int count = 0;
    sb.setLength(0);
    char quote;
    try {
      quote = readQuote();
    }
    catch (EOFException e) {
      return false; //no quote or limit hit.
    }
    try {
      while ((ch = nextChar()) != quote && count < maxAttrLength) {
	if (ch < ' ') {
	  sb.append(' ');	 //replace control chars by spaces
	} else {
	  sb.append(ch);
	}
	++count;
      }
      if (ch == quote) {
	return true;
      }
      skipToTagEnd();
    }
    catch (IOException e) {
    }
    return false;
  }

  /**
   * Given the character after "<!": "<!>" and "<!->" close at once, "<!--" enters
   * STATE_COMMENT_END, and anything else, such as "<!DOCTYPE", is skipped as an ordinary tag.
   */
  private int checkCommentEnd(char ch)
    throws IOException
  {
    if (ch == '>') {
      return STATE_TEXT;
    } else if (ch != '-') {
      return STATE_TAG_BODY;
    } else if ((ch = nextChar()) == '>') {
      return STATE_TEXT;
    } else if (ch != '-') {
      return STATE_TAG_BODY;
    }
    return STATE_COMMENT_END;
  }

  /**
   * Given the character after "</": "</head>" throws EOFException to end parseTokens, an early '>'
   * as in "</h>" just ends the tag, and other mismatches such as "</h1>" skip it.
   */
  private int checkHeadEnd(char ch)
    throws IOException
  {
    if (ch == '>') {
      return STATE_TEXT;
    } else if (!charMatches(ch, 'h')) {
      return STATE_TAG_BODY;
    }
    int i = 0;
    do {
      ch = nextChar();
      if (ch == '>' && i < 3) {
	return STATE_TEXT; //should terminate too.
      } else if (!charMatches(ch, TAG_HEAD_SUFFIX[i])) {
	return STATE_TAG_BODY;
      }
    } while (++i < TAG_HEAD_SUFFIX.length);
    throw new EOFException();
  }

  /**
   * Used by checkTagWord after 'e': true only for "em>"; other tags are skipped to their '>'.
   */
  private boolean checkMetaTag()
  {
    try {
      char ch;

      if ((ch = nextChar()) == '>') {
	return false;
      } else if (!charMatches(ch, 'm')) {
	skipToTagEnd(); //skip to the end.
	return false;
      }
    }
    catch (IOException e) {
      return false;
    }
    return checkTagEnd();
  }

  /**
   * True when the '-' skipComment saw is followed by one or more '-' and then '>', as in "-->" or
   * "--->"; the characters read are consumed either way.
   */
  private boolean checkCommentClose()
    throws IOException
  {
    if (nextChar() != '-') {
      return false;
    }
    char ch;
    do {
    } while ((ch = nextChar()) == '-');
    if (ch != '>') {
      return false;
    }
    return true;
  }

  /**
   * True when the next character is '>' or input ends; otherwise the tag is skipped.
   */
  private boolean checkTagEnd()
  {
    try {
      if (nextChar() != '>') {
	skipToTagEnd(); //skip to the end.
	return false;
      }
    }
    catch (IOException e) {
      return true; //end of file anyway.
    }
    return true;
  }

  /**
   * On a mismatch the '<' and all characters read, the mismatching one included, go into the
   * title, so "a<b" keeps "<b".
   */
  private boolean checkTitleEnd()
    throws IOException
  {
    String buffer = "<";
    for (int i = 0; i < TAG_TITLE_END.length; ++i) {
      char next = nextChar();
      buffer += next;
      if (!charMatches(next, TAG_TITLE_END[i])) {
	HtmlReaderBase.record.appendTitle(buffer); //add the raw text to the title.
	return false;
      }
    }
    return true;
  }

  /**
   * True for "ont " after 'f', after skipping the rest of the tag, so "<font size=2>" keeps a word
   * together while "</font>" ends it.
   */
  private boolean checkFontEnd()
  {
    try {
      for (int i = 0; i < TAG_FONT_SUFFIX.length; ++i) {
	char ch;
	if (!charMatches(ch = nextChar(), TAG_FONT_SUFFIX[i])) {
	  if (ch != '>')
	    skipToTagEnd();
	  return false;
	}
      }
      skipToTagEnd(); //skip to the end.
    }
    catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * compare is used as given, so it must already be lowercase.
   */
  private boolean charMatches(char ch, char compare)
  {
    return Character.toLowerCase(ch) == compare;
  }

  /**
   * Given the character after "<m": only "<meta " returns STATE_STRONG, which parseTokens routes
   * to handleMeta; "<meta>" or an earlier '>' ends the tag, and other mismatches skip it.
   */
  private int checkMetaSuffix(char ch)
    throws IOException
  {
    if (ch == '>') {
      return STATE_TEXT;
    } else if (!charMatches(ch, 'e')) {
      return STATE_TAG_BODY;
    }
    int i = 0;
    do {
      ch = nextChar();
      if (ch == '>') {
	return STATE_TEXT; //should terminate too.
      } else if (!charMatches(ch, TAG_META_SUFFIX[i])) {
	return STATE_TAG_BODY;
      }
    } while (++i < TAG_META_SUFFIX.length);

    return STATE_STRONG;
  }

  /**
   * Only a '>' right after "<p" splits: a non-empty run is added with MAX_LENGTH charCount, then
   * section.length is set to reader.available() and counting restarts at zero.
   */
  private int emitToken(char ch, SectionInfo section, Document doc)
  {
    if (ch != '>') {
      return STATE_TAG_BODY;  //finish this tag, and don't index it
    }
    if (charCount > 0) {
      section.MAX_LENGTH = charCount;
      doc.add(section); //index this section
      section.length = reader.available();
      charCount = 0;  //zero the char counter
    }
    return STATE_TEXT;
  }

  /**
   * True only for "trong>" after 's'; "<s>" and "<span>" both return false.
   */
  private boolean checkStrongEnd()
  {
    try {
      for (int i = 0; i < TAG_STRONG_SUFFIX.length; ++i) {
	char ch;
	if (!charMatches(ch = nextChar(), TAG_STRONG_SUFFIX[i])) {
	  if (ch != '>')
	    skipToTagEnd();
	  return false;
	}
      }
    }
    catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * True only for "<tt>" or "</tt>"; tags such as "<td>" are skipped and end the word.
   */
  private boolean checkTagT()
  {
    try {
      char ch;

      if ((ch = nextChar()) == '>') {
	return false;
      } else if (!charMatches(ch, 't')) {
	skipToTagEnd(); //skip to the end.
	return false;
      }
    }
    catch (IOException e) {
      return false;
    }
    return checkTagEnd();
  }

  /**
   * Needs 'i', then "tle>" from TAG_TITLE_END index 3: "<title>" returns STATE_TITLE_END, "<title
   * lang=x>" is skipped without a title since ' ' stands where '>' is expected, and an early '>'
   * as in "<tit>" just ends the tag.
   */
  private int checkTitleStart(char ch)
    throws IOException
  {
    if (ch == '>') {
      return STATE_TEXT;	 //should terminate too.
    } else if (!charMatches(ch, 'i')) {
      return STATE_TAG_BODY;
    }
    for (int i = 3; i < TAG_TITLE_END.length; ++i) {
      ch = nextChar();
      if (ch == '>' && i < STATE_TITLE_END) {
	return STATE_TEXT; //should terminate too.
      } else if (!charMatches(ch, TAG_TITLE_END[i])) {
	return STATE_TAG_BODY;
      }
    }
    return STATE_TITLE_END;
  }

  /**
   * True for <b>, <i>, <em>, <tt>, <strong> and "<font " tags, and their end tags through the '/'
   * branch except "</font>"; any other tag, "<br>" included, ends the word.
   */
  private boolean checkTagWord(char ch)
    throws IOException
  {
    if (ch == '/') {
      return checkTagWord(nextChar()); //end tag: check rest of tag
    } else if (charMatches(ch, 'b')) {
      return checkTagEnd();		 //(br, b)
    } else if (charMatches(ch, 'e')) {
      return checkMetaTag();	     //(em)
    } else if (charMatches(ch, 'f')) {
      return checkFontEnd();
    } else if (charMatches(ch, 'i')) {
      return checkTagEnd();		 //(i)
    } else if (charMatches(ch, 's')) {
      return checkStrongEnd();		 //strong
    } else if (charMatches(ch, 't')) {
      return checkTagT();		 //tr, th, td
    } else if (ch != '>') {		 //(other tags)
      skipToTagEnd();
    }
    return false;
  }

  private void skipComment(char ch)
    throws IOException
  {
    // ch is the first character after "<!--"; only a '-' confirmed by checkCommentClose ends the
    // loop.
    while (ch != '-' || !checkCommentClose()) {
      ch = nextChar();
    }
  }

  /**
   * Takes the first two quoted values as code and value without checking attribute names, so <meta
   * name="author" content="x"> gives code "author" and value "x".
   */
  private void handleMeta(char ch)
    throws IOException
  {
    StringBuffer code = new StringBuffer();
    StringBuffer value = new StringBuffer();

    int kind = 1;  //default
    boolean userKind = false;
    String name = null;
    if (readAttrValue(code) && readAttrValue(value)) {
      skipToTagEnd();
      boolean exclusive = false;
      // A code found in userEntries makes the pair exclusive; an entry marked exclusive also fills
      // the user field at its index, with the value from before normalizeText changes it.
      if (userEntries != null) {
	int index = userEntries.indexOf(code.toString());
	if (index > -1) {
	  Setting entry = userEntries.getEntry(index);
	  if (entry.isExclusive()) { //set the user-field
	    // With maxTextLength 100, a 150-character value is stored as its first 100 characters.
	    if (value.length() > maxTextLength) {
	      HtmlReaderBase.record.setUserField(index, value.toString().
				    substring(0, maxTextLength));
	    } else {
	      HtmlReaderBase.record.setUserField(index, value.toString());
	    }
	  }
	  userKind = entry.isLevelAboveOne();
	  name = userEntries.getName(index);
	  exclusive = true;
	}
      }
      // Needs formats and a non-blank normalized value; a matched pair must also have an entry
      // above level one.
      if (formats != null && normalizeText(value) && (userKind ||
	  !exclusive)) {
	if (Settings.shouldKeepText()) {
	  // Copied because value itself may become the second token below.
	  StringBuffer copy = new StringBuffer(value.toString());
	  HtmlReaderBase.tokens.addElement(new TextToken(copy, (char)1));
	}
	if (!exclusive) {
	  name = code.toString();
	}
	// A matched pair is classified by its entry's name, an unmatched one by its code; only kinds
	// above 1 add a token.
	kind = formats.classify(name);
	if (kind > 1) {
	  HtmlReaderBase.tokens.addElement(new TextToken(value, (char)kind));
	}
      }
    }
  }

  /**
   * Appends title characters, ch first, until checkTitleEnd matches "</title>" or a read fails at
   * end of input.
   */
  private void readTextUntilTag(char ch)
    throws IOException
  {
    do {
      if (ch != '<') {
	HtmlReaderBase.record.appendTitle(ch);
      } else if (checkTitleEnd()) {
	break;
      }
    } while ((ch = nextChar()) != -1);
  }

  /**
   * position is what readWord compares against limit; charCount drives the limits and section
   * sizes.
   */
  private char nextChar()
    throws IOException
  {
    char ch = reader.readChar();
    ++charCount;
    ++position;
    return ch;
  }

  /**
   * The character past charLimit is still consumed, but charCount is taken back: with a limit of
   * 100, the 101st read throws with charCount at 100.
   */
  private char nextCharLimited()
    throws IOException
  {
    char ch = nextChar();
    if (charCount > charLimit) {
      --charCount;
      throw new EOFException();
    }
    return ch;
  }

  /**
   * Clips ranges against textEnd: with textEnd 100, (50, 20) becomes (50, 0), (90, 20) becomes
   * (100, 10) as overlap is 20 - 10, and (120, 5) passes unchanged. Always returns false.
   */
  public boolean skipRange(int length, int type)
    throws IOException
  {
    if (length + type < textEnd) {
      super.skipRange(length, 0);
    } else if (length < textEnd) {
      int overlap = (type - (textEnd - length));
      super.skipRange(textEnd, overlap);
    } else {
      super.skipRange(length, type);
    }
    return false;
  }
}
