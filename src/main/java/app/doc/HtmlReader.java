/*
 * Reads HTML from source in two ways. nextNode runs one of two char filters that copy the first
 * title, the first heading's text as summary and the body text into builder, and pick up quoted
 * meta values. nextBuffer instead returns one lower-cased word per call, with tags skipped and
 * entities folded to plain letters. parseInto is a separate pass that cuts the input into
 * sections, one per text-bearing "<p>" block or one for the whole input. The filters, nextBuffer
 * and readCharTrackingTag share the flags inTag, afterTagEnd, inPlainText and inWord, and
 * nextBuffer keeps prevChar between calls. The meta lookup list, the entity table and the entity
 * and char scratch fields are static, so every instance shares them.
 */
package app.doc;

import itm.nr.index3.NRIndexCatalog;
import search.util.AppSettings;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.FileUtil;
import search.util.PropertyFile;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Extends BaseParser, which must supply source, builder, results, textBuffer, consumed, limit and
 * filter, since they are used here without being declared.
 */
public class HtmlReader
    extends BaseParser {

  /**
   * Starts true and is set again whenever a '<' is taken as a sync point or a '>' closes a tag; it
   * is cleared once text or a tag starts. isTagBoundary reads it together with afterTagEnd.
   */
  private boolean inPlainText = true;
  /**
   * Set while a text run or word is being read; the inner loops of the filters and of nextBuffer
   * run only while it stays true, and a '<' clears it to hand control back to the outer loop.
   */
  private boolean inWord = false;
  /**
   * Set after a '<' taken as a sync point or after a closing '>', cleared once text or a tag
   * starts; in nextBuffer a '<' read while it is set is taken as a sync point again, not as text.
   */
  private boolean afterTagEnd = false;
  /**
   * True between a detected tag start and its '>', and while it is set the filters and nextBuffer
   * drop each char read. readCharTrackingTag also writes it; filterText and filterTextTranslated
   * reset it at their start, while nextBuffer starts from whatever state the last run left.
   */
  private boolean inTag = false;

  /**
   * Set once "&#" or '&' plus a letter has been read; while set, digits and letters go to
   * entityBuffer and the next ';' closes the entity. Named entities set it as well, through the
   * callers of appendEntityDigit.
   */
  private boolean inNumericEntity = false;

  private boolean skipSpace = false;
  private boolean keepCase = true;

  /**
   * Survives between nextBuffer calls: a '<' that ended one word is kept here, so the next call
   * can still see that '<' followed by a name char starts a tag.
   */
  private char prevChar = '\0';

  /**
   * Static and filled by the first constructor call; it stays null when loading throws, and then
   * meta names resolve to no user field in either filter.
   */
  private static UserEntryList entryLookup = null;

  /**
   * Read once per instance; each filter stops after charLimit - 1 counted chars, e.g. a limit of
   * 1000 lets 999 non-space body chars through.
   */
  private int charLimit = AppSettings.getCharLimit();

  /**
   * Static and cleared before the load is tried, so later instances never retry a load that
   * failed.
   */
  private static boolean needsLookup = true;

  /**
   * Holds the letters or digits of the entity being read: up to six through appendEntityDigit or
   * three through the digit branches. Static, so shared by all instances.
   */
  private static StringBuffer entityBuffer = new StringBuffer();

  /**
   * Static scratch chars for nextBuffer: currentChar is the char held back for appending, nextChar
   * the one read after it and readChar the raw lower-cased input. Being static they are shared by
   * every instance, so nextBuffer must not run on two readers at the same time.
   */
  private static char currentChar;
  private static char nextChar;
  private static char readChar;

  /**
   * Delegates with a null fields file; how null is treated is settled in BaseParser.
   */
  public HtmlReader () {
    this (null);
  }

  public HtmlReader (PropertyFile fields) {
    super (fields);
    if (needsLookup) {
      try {
        // Cleared before the attempt, so later constructions skip the load even when this attempt
        // throws.
        needsLookup = false;
        // The list is built from the path of the catalog's inverting index with the key "HTML";
        // the filters later call its indexOf to turn a meta name into a user field index.
        entryLookup = new UserEntryList (
            NRIndexCatalog.getInstance().findInvertingIndex().getPath(), "HTML");
      }
      catch (FileNotFoundException ex) {
      }
      catch (IOException ex) {
      }
    }
  }

  /**
   * Adds one entity char and returns the new count. When six chars are already buffered the entity
   * is dropped instead: the buffer is cleared, inNumericEntity reset and 0 returned, which callers
   * read as no entity open. E.g. "aacute" is kept (it is appended at counts 0 through 5), while a
   * seventh letter abandons the whole name.
   */
  private int appendEntityDigit (int digitCount, char ch) {
    if (digitCount >= 6) {
      inNumericEntity = false;
      entityBuffer.setLength (0);
      return 0;
    }
    entityBuffer.append (ch);
    return digitCount + 1;
  }

  /**
   * Passes Extent2 sections to document as option directs: 1 splits at each "<p>", 2 and 3 give
   * one section for the whole input, and any other value adds nothing. A single sectionInfo object
   * is handed to every addSection call, with offset and size overwritten in between.
   */
  public void parseInto (int option, ReaderFactory document) throws IOException {

    Extent2 sectionInfo = new Extent2();
    switch (option) {
      // the loop below ends only by return at end of input, so this case never runs on into case
      // 2; text after the last "<p>" is a section of its own.
      case 1: {

        // Stays 0 throughout, so every ignoreText == 0 test passes and any name char marks the
        // section as holding text.
        int ignoreText = 0;
        // j counts chars read so far; i is the count at which the current section began, and their
        // difference gives a section's size.
        int j = 0;

        // A "<p>" is only a boundary while this is set; when it is false, i and the offset are
        // kept, so the next section also covers that "<p>".
        boolean startedText = false;

        char prev;
        char lead;
        try {
          // The first char is read before the loop so the start offset can be taken from the
          // position just after it; with no char at all the switch is left and no section is
          // added.
          prev = readCharTrackingTag();
        }
        catch (IOException ex1) {
          break;
        }
        // here offset holds the start offset and size the char count; position() is already
        // past the first char, hence the -1.
        sectionInfo.offset = source.getPosition() - 1;
        sectionInfo.size = 0;
        // i becomes 0 and j 1, matching the one char already read.
        int i = j++;
        if (ignoreText == 0 && FileUtil.isNameChar (prev)) {
          startedText = true;
        }
        // every "<p>" closes a section that contains text
        while (true) {
          // A boundary needs '<', then 'p' or 'P', then '>' on consecutive reads; lead reads
          // ahead, so the bottom of the loop runs only when that match failed.
          if (prev == '<') {
            try {
              lead = readCharTrackingTag();
            }
            catch (IOException ex3) {
              return;
            }
            ++j;
            if (ignoreText == 0 && FileUtil.isNameChar (lead)) {
              startedText = true;
            }
            if (lead == 'p' || lead == 'P') {
              try {
                lead = readCharTrackingTag();
              }
              catch (IOException ex2) {
                return;
              }
              ++j;
              if (ignoreText == 0 && FileUtil.isNameChar (lead)) {
                startedText = true;
              }
              if (lead == '>') {
                if (startedText) {
                  int startPos = j;
                  // the section runs through the "<p>" that closes it: for "ab<p>" j is 5 and i is
                  // 0, so size is 5 and the next section starts at 5.
                  sectionInfo.size = startPos - i;
                  document.addSection (sectionInfo);
                  i = startPos;
                  // The next section starts right after the '>' of the "<p>" just matched, which
                  // is where source now stands.
                  sectionInfo.offset = source.getPosition();
                  startedText = false;
                }
                try {
                  // The char after "<p>" is read here and the loop restarts with it, so a "<p>"
                  // directly following another is tested from its own '<'.
                  prev = readCharTrackingTag();
                }
                catch (IOException ex4) {
                  return;
                }
                ++j;
                if (ignoreText == 0 && FileUtil.isNameChar (prev)) {
                  startedText = true;
                }
                continue;
              }
            }
          }
          try {
            prev = readCharTrackingTag();
          }
          catch (IOException ex5) {
            // At end of input the open section is added only if it holds text; its size counts
            // each char since i, e.g. "ab<p>cd" ends with j 7 and i 5, giving size 2.
            if (startedText) {
              sectionInfo.size = j - i;
              document.addSection (sectionInfo);
            }
            return;
          }
          ++j;
          if (ignoreText == 0 && FileUtil.isNameChar (prev)) {
            startedText = true;
          }
        }
      }
      // a single section from offset 0 covering source.getSize() chars.
      case 2:
      case 3:
        sectionInfo.offset = 0;
        sectionInfo.size = source.getSize();

        document.addSection (sectionInfo);

        return;
      // Other options add no section.
      default:
        break;
    }

  }

  /**
   * Maps one char code to the plain lower-case letter or digit nextBuffer keeps, or to 0 when it
   * has no mapping; callers treat 0 as drop. The named cases are checked first, and the default
   * branch handles the rest by range, split at 221.
   */
  private static char foldAccent (char ch) {
    switch (ch) {
      case '\u00d0':
      case '\u00f0':
        return 'e';

      case '\u00de':
      case '\u00fe':
        return 'p';

      case '\u00df':
        return 's';

      case '\u00c7':
      case '\u00e7':
        return 'c';

      case '\u00f1':
      case '\u00d1':
        return 'n';

      case '\u00f8':
      case '\u00d8':
        return 'o';

      case '\u00dd':
      case '\u00fd':
      case '\u00ff':
        return 'y';

      default:
        // Below 221: codes 48..56 and 97..122 pass unchanged, 65..90 gain 32 (e.g. 75 gives 107),
        // and 192..198, 200..203, 204..207, 210..214 and 217..220 fold to 'a', 'e', 'i', 'o' and
        // 'u'. From 221 up: 224..230, 232..235, 236..239, 242..246 and 249..252 fold the same way,
        // e.g. 233 gives 'e'.
        if (ch < '\u00dd') {
          if ( (ch > 47 && ch < 57) || (ch > 96 && ch < 123)) {
            return ch;
          }
          else if (ch > 64 && ch < 91) {
            return (char) (ch + 32);
          }
          else if (ch > 191 && ch < 199) {
            return 'a';
          }
          else if (ch > 199 && ch < 204) {
            return 'e';
          }
          else if (ch > 203 && ch < 208) {
            return 'i';
          }
          else if (ch > 209 && ch < 215) {
            return 'o';
          }
          else if (ch > 216 && ch < 221) {
            return 'u';
          }
        }
        else {
          if (ch > 223 && ch < 231) {
            return 'a';
          }
          else if (ch > 231 && ch < 236) {
            return 'e';
          }
          else if (ch > 235 && ch < 240) {
            return 'i';
          }
          else if (ch > 241 && ch < 247) {
            return 'o';
          }
          else if (ch > 248 && ch < 253) {
            return 'u';
          }
        }
    }
    // Any code outside the named cases and ranges, such as punctuation or a space, ends here as 0.
    return 0;
  }

  /**
   * copies the title, the first heading as summary, and body text into builder, and stores
   * meta values as user fields when a lookup table was loaded; stops at end of input or when i
   * reaches charLimit - 1.
   */
  private void filterText () throws IOException {

    // triplet[0] is the char held back for output and triplet[1] the one read after it; a char is
    // copied only once its successor is known, so the '<' that ends a run is held instead of being
    // copied.
    char[] triplet = new char[2];
    // Remembers a '<' that the word loop consumed when it ended a run; the meta, heading and title
    // detectors and the tag logic test it, so a tag right after text is still recognised. It
    // starts as a space so nothing matches on the first char.
    char previousChar = ' ';
    inTag = false;
    // buffer1 and charCount hold the partial match of "<title" or, once makeTitle is set, of
    // "</title>"; the two detectors share them because at most one of them is active in any pass.
    char[] buffer1 = new char[10];
    int charCount = 0;
    // Set to 1 at the first "</title>", which turns both title detectors off, so only the first
    // title is collected.
    int titleDone = 0;
    // While true, run text goes to appendTitle instead of content and summary, and the meta
    // handling stays idle.
    boolean makeTitle = false;
    // buffer2 and headingLength hold the partial match of "<h" plus a digit, or of "</h" plus a
    // digit while the summary is open; headingLength never goes past 3, so four slots suffice for
    // the clearing loops.
    char[] buffer2 = new char[4];
    // buffer3 and metaLength hold the partial match of "<meta"; metaLength reaches at most 4
    // before the match completes or resets, so the clearing loops stay within the five slots.
    char[] buffer3 = new char[5];
    int headingLength = 0;
    int metaLength = 0;
    // 1 between the first "<hN" and its "</hN", while body text is copied to the summary as well
    // as to content.
    int inSum = 0;
    // Non-zero from a completed "<meta" until its second quoted value has been stored or the scan
    // is given up.
    int inMeta = 0;
    // Cleared at the first closing heading, so only the first heading feeds the summary.
    boolean makeSummary = true;
    // User field index that entryLookup gave for the current meta name; a negative value means the
    // value is not stored.
    int paramN = 0;
    // Tracks which quoted part of the meta is being read: 0 before the first quote, 1 in the name
    // value, 2 skipping to the next quote, 3 in the content value.
    int inParamN = 0;
    // Counts quotes met while a meta is open; at 50 or more the meta parts are abandoned instead
    // of read.
    int holdCount = 0;
    // Counts non-space chars read by the word loop outside the title; it is the only counter
    // tested against charLimit, so meta and title chars do not use up the limit.
    int i = 0;

    // End of input ends the method at any point, and whatever builder received so far stands as
    // the result.
    while (i < charLimit - 1) {
      char processing;
      try {
        processing = source.readChar();
      }
      catch (EOFException ex) {
        return;
      }

      // inside a <meta> tag: read the name value, skip to the content value and store it
      if (inSum == 0 && makeTitle == false && inMeta != 0) {
        // A quote here only advances inParamN; the value chars themselves are read by the loops in
        // the switch below, which consume up to and including the quote that closes each part.
        if (processing == '"') {
          switch (inParamN) {
            case 0:
            case 1:
              if (holdCount < 50) {
                ++inParamN;
                ++holdCount;
              }
              else {
                inParamN = 0;
                holdCount = 0;
                inMeta = 0;
              }
              continue;

            case 2:
              if (holdCount < 50) {
                ++inParamN;
                ++holdCount;
              }
              else {
                inParamN = 0;
                holdCount = 0;
              }
              continue;

            case 3:
              if (holdCount < 50) {
                ++inParamN;
                ++holdCount;
              }
              else {
                inParamN = 0;
                holdCount = 0;
              }
              continue;

            case 4:
              if (holdCount < 50) {
                inParamN = 0;
                ++holdCount;
                inMeta = 0;
              }
              else {
                inParamN = 0;
                holdCount = 0;
              }
              continue;

            default:
              inParamN = 0;
              holdCount = 0;
              inMeta = 0;
              continue;
          }
        }
        // indicator first collects the meta name and is then reused for the value. Only chars
        // after the first are lower-cased, so "Keywords" is looked up as "Keywords" and "KEYWORDS"
        // also as "Keywords".
        StringBuffer indicator = new StringBuffer();
        metaValue: {
          switch (inParamN) {
            // Before the first quote every char of the meta tag is skipped, such as the " name="
            // part.
            case 0:
              continue;
            case 1:
              if (holdCount < 50) {
                indicator.append (processing);
              }
              else {
                inParamN = 0;
                holdCount = 0;
                inMeta = 0;
                break metaValue;
              }
              // Reads the rest of the name up to its closing quote, which is consumed but not
              // kept; end of input just ends the name.
              for (;
                  processing != '\"'; ) {
                try {
                  processing = Character.toLowerCase (source.readChar());
                }
                catch (EOFException ex5) {
                  break;
                }
                if (processing == '\"') {
                  break;
                }
                indicator.append (processing);
              }
              inParamN++;
              if (entryLookup != null) {
                // With entryLookup null, paramN keeps its old value, but the store below is then
                // skipped anyway.
                paramN = entryLookup.indexOf (indicator.toString());
              }
              // fall through
            case 2:
              if (holdCount >= 50) {
                inParamN = 0;
                holdCount = 0;
                inMeta = 0;
                break metaValue;
              }
              // Skips everything up to and including the opening quote of the second value, e.g.
              // the " content=" part.
              do {
                try {
                  processing = Character.toLowerCase (source.readChar());
                }
                catch (EOFException ex4) {
                  break;
                }
              }
              while (processing != '"');
              inParamN++;
              // fall through
            case 3:
              if (holdCount >= 50) {
                inParamN = 0;
                holdCount = 0;
                break metaValue;
              }
              // After the fall-through from case 2 processing is that opening quote, so the stored
              // value begins with a quote and also ends with one when the closing quote comes
              // within the length limit.
              int valueLength = 0;
              indicator.setLength (0);
              indicator.append (processing);
              char ch;
              // Appends chars until one is a quote or getMaxFieldLength chars have been added;
              // e.g. with a limit of 3 and the value "abcdef" the result is the opening quote
              // followed by "abc".
              do {
                try {
                  ch = Character.toLowerCase (source.readChar());
                }
                catch (EOFException ex2) {

                  break;
                }
                indicator.append (ch);
                ++valueLength;
              }
              while (ch != '\"' && AppSettings.getMaxFieldLength() > valueLength);

              // Stored only when the name resolved to a field and a lookup list exists.
              if (paramN >= 0 && entryLookup != null) {
                builder.setUserField (paramN, indicator.
                                 toString());
              }

              inParamN++;
              // fall through
            default:
              // A completed meta ends here with inParamN, holdCount and inMeta cleared, so the
              // next "<meta" starts from an empty state.
              inParamN = 0;
              holdCount = 0;
              inMeta = 0;
              continue;
          }
        }
      }

      // look for <meta
      if (inSum == 0 && makeTitle == false && inMeta == 0 &&
          (processing == '<' || FileUtil.isNameChar (processing))) {
        int metaPos = 0;
        // Only lower-case "meta" matches here. The detector is entered just for '<' or name chars,
        // so any other char leaves a partial match untouched.
        switch (metaLength) {
          case 0:
            // previousChar == '<' covers a '<' that the word loop consumed before this char
            // arrived.
            if (processing == '<' ||
                (previousChar == '<' && processing == 'm')) {
              if (processing == '<') {
                buffer3[metaLength] = processing;
                metaLength++;
              }
              if (previousChar == '<' && processing == 'm') {
                buffer3[metaLength] = previousChar;
                // Clearing previousChar keeps that consumed '<' from matching again on a later
                // char.
                previousChar = 0;
                metaLength++;
                buffer3[metaLength] = processing;
                metaLength++;
                afterTagEnd = false;
                inTag = true;
                inPlainText = false;
                inWord = false;
                continue;
              }
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 1:
            if (buffer3[0] == '<' && processing == 'm') {
              buffer3[metaLength] = processing;
              metaLength++;
              // From "<m" on, the chars are treated as inside a tag, so if the match then fails
              // the rest of that tag is still dropped by the tag logic below.
              afterTagEnd = false;
              inTag = true;
              inPlainText = false;
              inWord = false;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 2:
            if (buffer3[0] == '<' && buffer3[1] == 'm' && processing == 'e') {
              buffer3[metaLength] = processing;
              metaLength++;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 3:
            if (buffer3[0] == '<' && buffer3[1] == 'm' && buffer3[2] == 'e' &&
                processing == 't') {
              buffer3[metaLength] = processing;
              metaLength++;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 4:
            if (buffer3[0] == '<' && buffer3[1] == 'm' && buffer3[2] == 'e' &&
                buffer3[3] == 't' && processing == 'a') {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;

              // The match buffer is cleared before inMeta is set, so once the meta is finished the
              // detector starts from an empty match.
              inMeta = 1;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;
        }
      }

      // Reached with inMeta still set only when the meta switch was left through break metaValue
      // in case 3; it then reads up to 50 chars without looking at them.
      if (inSum == 0 && makeTitle == false && inMeta != 0) {
        int skipped = 0;
        while (i < charLimit - 1 && skipped < 50) {
          try {
            processing = Character.toLowerCase (source.readChar());
          }
          catch (EOFException ex7) {
            break;
          }
          ++skipped;
        }
      }

      int headingPos = 0;
      // look for </h1 .. </h9
      if (makeSummary == true && inSum == 1 && makeTitle == false) {

        // Runs before the opening detector, so a closing tag is checked while inSum is still 1 and
        // the summary ends for good at the first "</h" plus a digit.
        switch (headingLength) {
          case 0:
            if (processing == '<') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            if (previousChar == '<' && processing == '/') {
              buffer2[headingLength] = previousChar;
              headingLength++;
              buffer2[headingLength] = processing;
              headingLength++;
            }
            break;

          case 1:
            if (buffer2[0] == '<' && processing == '/') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;

          case 2:
            if (buffer2[0] == '<' && buffer2[1] == '/' && processing == 'h' ||
                buffer2[0] == '<' && buffer2[1] == '/' && processing == 'H') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;

          case 3:
            // Any digit FileUtil.isDigit accepts closes the summary, so "</h2" also ends a summary
            // opened by "<h1".
            if (buffer2[0] == '<' && buffer2[1] == '/' && buffer2[2] == 'h' &&
                (FileUtil.isDigit (processing)) ||
                buffer2[0] == '<' && buffer2[1] == '/' && buffer2[2] == 'H' &&
                (FileUtil.isDigit (processing))) {

              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
              inSum = 0;
              makeSummary = false;

            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;
        }
      }
      // look for <h1 .. <h9
      if (makeSummary == true && inSum == 0 && makeTitle == false) {

        switch (headingLength) {
          case 0:
            if (processing == '<') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            if (previousChar == '<' && processing == 'h' ||
                previousChar == '<' && processing == 'H') {
              buffer2[headingLength] = previousChar;
              headingLength++;
              buffer2[headingLength] = processing;
              headingLength++;
            }
            break;

          case 1:
            if (buffer2[0] == '<' && processing == 'h' ||
                buffer2[0] == '<' && processing == 'H') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;

          case 2:
            // The summary opens on the digit; the rest of the tag up to '>' is then dropped by the
            // tag logic, and the following text goes to the summary as well as the content.
            if (buffer2[0] == '<' && buffer2[1] == 'h' &&
                (FileUtil.isDigit (processing)) ||
                buffer2[0] == '<' && buffer2[1] == 'H' &&
                (FileUtil.isDigit (processing))) {

              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
              inSum = 1;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;
        }
      }

      int titlePos = 0;
      // look for </title>
      if (makeTitle == true && titleDone == 0) {

        // Cases 3 to 6 continue at once, so the letters of "itle" never reach the tag logic; the
        // final '>' does, and there it closes the tag state opened at the '/'.
        switch (charCount) {
          case 0:
            if (processing == '<') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else if (previousChar == '<' && processing == '/') {
              buffer1[charCount] = previousChar;
              charCount++;
              buffer1[charCount] = processing;
              previousChar = '\0';
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 1:
            if (buffer1[0] == '<' && processing == '/') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 2:
            if (buffer1[0] == '<' && buffer1[1] == '/' && processing == 't' &&
                makeTitle == true ||
                buffer1[0] == '<' && buffer1[1] == '/' && processing == 'T' &&
                makeTitle == true) {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 3:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                processing == 'i' || buffer1[0] == '<' && buffer1[1] == '/' &&
                buffer1[2] == 'T' && processing == 'I') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 4:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && processing == 't' ||
                buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 'T' &&
                buffer1[3] == 'I' && processing == 'T') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 5:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && buffer1[4] == 't' && processing == 'l' ||
                buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 'T' &&
                buffer1[3] == 'I' && buffer1[4] == 'T' && processing == 'L') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 6:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && buffer1[4] == 't' && buffer1[5] == 'l' &&
                processing == 'e' || buffer1[0] == '<' && buffer1[1] == '/' &&
                buffer1[2] == 'T' && buffer1[3] == 'I' && buffer1[4] == 'T' &&
                buffer1[5] == 'L' && processing == 'E') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 7:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && buffer1[4] == 't' && buffer1[5] == 'l' &&
                buffer1[6] == 'e' && processing == '>' ||
                buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 'T' &&
                buffer1[3] == 'I' && buffer1[4] == 'T' && buffer1[5] == 'L' &&
                buffer1[6] == 'E' && processing == '>') {

              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
              // From here text goes to content again, and with titleDone set no later title tag is
              // looked for.
              makeTitle = false;
              titleDone = 1;

              triplet[1] = '\0';
            }
            break;
        }
      }
      // look for <title
      if (makeTitle == false && titleDone == 0) {

        // Case 6 turns the title on one char after the 'e', whatever that char is, e.g. the '>' of
        // "<title>".
        switch (charCount) {
          case 0:
            if (processing == '<') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else if (previousChar == '<' && processing == 't' ||
                previousChar == '<' && processing == 'T') {
              buffer1[charCount] = previousChar;
              charCount++;
              buffer1[charCount] = processing;
              previousChar = '\0';
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          // Here a char other than 't' leaves the stored '<' in place; the word loop clears the
          // partial match once it reads text.
          case 1:
            if (buffer1[0] == '<' && processing == 't' ||
                buffer1[0] == '<' && processing == 'T') {
              buffer1[charCount] = processing;
              charCount++;
            }
            break;

          case 2:
            if (buffer1[0] == '<' && buffer1[1] == 't' && processing == 'i' ||
                buffer1[0] == '<' && buffer1[1] == 'T' && processing == 'I') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 3:
            if (buffer1[0] == '<' && buffer1[1] == 't' && buffer1[2] == 'i' &&
                processing == 't' || buffer1[0] == '<' && buffer1[1] == 'T' &&
                buffer1[2] == 'I' && processing == 'T') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 4:
            if (buffer1[0] == '<' && buffer1[1] == 't' && buffer1[2] == 'i' &&
                buffer1[3] == 't' && processing == 'l' ||
                buffer1[0] == '<' && buffer1[1] == 'T' && buffer1[2] == 'I' &&
                buffer1[3] == 'T' && processing == 'L') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 5:
            if (buffer1[0] == '<' && buffer1[1] == 't' && buffer1[2] == 'i' &&
                buffer1[3] == 't' && buffer1[4] == 'l' && processing == 'e' ||
                buffer1[0] == '<' && buffer1[1] == 'T' && buffer1[2] == 'I' &&
                buffer1[3] == 'T' && buffer1[4] == 'L' && processing == 'E') {

              // Both triplet slots and previousChar are cleared so no held char carries over into
              // the title text.
              triplet[1] = '\0';
              triplet[0] = '\0';
              previousChar = '\0';
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 6:
            for (titlePos = 0; titlePos <= charCount; titlePos++) {
              buffer1[titlePos] = '\0';
            }
            makeTitle = true;
            charCount = 0;
            break;
        }
      }

      // keep processing the line looking for tags
      if (processing == '<' && (previousChar == '<')) {
        afterTagEnd = true;
        inTag = false;
        triplet[1] = processing;
        inPlainText = true;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      // A '<' is held in triplet[0] as a possible tag start when nothing else is held or a tag has
      // just ended.
      if (processing == '<' && (triplet[0] == '\0') ||
          processing == '<' && (afterTagEnd == true)) {
        afterTagEnd = true;
        inTag = false;
        triplet[0] = processing;
        inPlainText = true;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      // Catches '<' followed by '/', '!' or a name char when both were read here; the next check
      // does the same for a '<' the word loop consumed.
      if (isTagBoundary (triplet[0], processing)) {
        afterTagEnd = false;
        inTag = true;
        triplet[0] = '\0';
        triplet[1] = '\0';
        inPlainText = false;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      if (isTagBoundary (previousChar, processing)) {
        afterTagEnd = false;
        inTag = true;
        triplet[0] = '\0';
        triplet[1] = '\0';
        inPlainText = false;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      // '>' only ends a tag that was entered; outside a tag it falls through and is copied like
      // text.
      if (processing == '>' && inTag == true) {
        afterTagEnd = true;
        inTag = false;
        triplet[0] = '\0';
        inPlainText = true;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      if (inTag) {
        // skip this char
        previousChar = '\0';
        continue;
      }

      if (Character.isSpace (processing) && inPlainText) {
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
      }

      if (FileUtil.isNameChar (processing) && inPlainText ||
          FileUtil.isNameChar (processing) && inWord) {
        inTag = false;
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
        triplet[0] = processing;
      }
      if (processing == '&' && inPlainText || processing == '&' && inWord) {
        inNumericEntity = false;
        inTag = false;
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
        triplet[0] = processing;
      }

      if (FileUtil.isNameChar (processing)) {
        inTag = false;
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
        triplet[0] = processing;
      }

      // Whatever the checks above decided, each char that reaches here starts a run: it becomes
      // the held char and the word loop takes over, so spaces and punctuation are copied like
      // letters.
      afterTagEnd = false;
      inTag = false;
      inPlainText = false;
      inWord = true;
      previousChar = '\0';
      triplet[0] = processing;
      // Reads on until a '<', end of input or charLimit; each char read pushes out the held one,
      // e.g. for "ab<" the outer loop holds 'a', the loop copies 'a' on reading 'b', copies 'b' on
      // reading '<' and stops with previousChar set to '<'.
      while (i < charLimit - 1 && inWord == true) {

        char ch;
        try {
          ch = source.readChar();
        }
        catch (EOFException ex1) {
          return;
        }
        // Title chars and plain spaces are not counted, so only body text uses up charLimit.
        if (ch != ' ' && makeTitle == false) {
          ++i;
        }
        // Reading text cancels any partial heading or title match begun in the outer loop, so
        // those tags are only recognised when their letters arrive in the outer loop one after
        // another.
        if (headingLength > 0) {
          for (int tt = 0; tt <= headingLength; tt++) {
            buffer2[tt] = '\0';
          }
          headingLength = 0;
        }
        if (charCount > 0) {
          for (int tt = 0; tt <= charCount; tt++) {
            buffer1[tt] = '\0';
          }
          charCount = 0;
        }

        triplet[1] = ch;

        // A '<' ends the run: the held char is copied to the title, or to content and, inside the
        // first heading, to the summary; the '<' stays in triplet[0] and previousChar for the
        // detectors and tag logic of the next pass.
        if (triplet[1] == '<') {
          afterTagEnd = true;
          inPlainText = true;
          inWord = false;
          previousChar = triplet[1];
          if (makeTitle == true) {
            builder.appendTitle (triplet[0]);
            triplet[0] = triplet[1];
            break;
          }
          else {
            if (makeSummary == true && inSum == 1) {
              builder.appendSummary (triplet[0]);
            }
            builder.appendContent (triplet[0]);
            triplet[0] = triplet[1];
            break;
          }
        }
        // A held '\0', left by a cleared triplet, is skipped instead of being copied.
        if (triplet[0] != '\0') {

          if (makeTitle == true) {
            builder.appendTitle (triplet[0]);
            triplet[0] = triplet[1];
          }
          else {
            if (makeSummary == true && inSum == 1) {
              builder.appendSummary (triplet[0]);
            }
            builder.appendContent (triplet[0]);
            triplet[0] = triplet[1];
          }
        }
        else {
          triplet[0] = triplet[1];
        }
      }
    }
  }

  /**
   * works like filterText, but also accepts upper-case "<META", keeps quotes out of meta values
   * and adds each non-empty value to results as a token whose kind is its field number from fieldsXML.
   */
  private void filterTextTranslated (PropertyFile fieldsXML) throws IOException {

    // Same local state as in filterText: the held-char pair, the title, heading and meta match
    // buffers and the meta counters; none of it outlives the call.
    char[] triplet = new char[2];
    char previousChar = ' ';
    inTag = false;
    char[] buffer1 = new char[10];
    int charCount = 0;
    int titleDone = 0;
    boolean makeTitle = false;
    char[] buffer2 = new char[4];
    char[] buffer3 = new char[5];
    int headingLength = 0;
    int metaLength = 0;
    int inSum = 0;
    int inMeta = 0;
    boolean makeSummary = true;
    int paramN = 0;
    int inParamN = 0;
    int holdCount = 0;
    int i = 0;

    while (i < charLimit - 1) {
      char processing;
      try {
        processing = source.readChar();
      }
      catch (EOFException ex) {
        return;
      }

      // inside a <meta> tag: read the name value, skip to the content value and store it
      if (inSum == 0 && makeTitle == false && inMeta != 0) {

        if (processing == '\"') {
          switch (inParamN) {
            case 0:
            case 1:
              if (holdCount < 50) {
                ++inParamN;
                ++holdCount;
              }
              else {
                inParamN = 0;
                holdCount = 0;
                inMeta = 0;
              }
              continue;

            case 2:
              if (holdCount < 50) {
                ++inParamN;
                ++holdCount;
              }
              else {
                inParamN = 0;
                holdCount = 0;
              }
              continue;

            case 3:
              if (holdCount < 50) {
                ++inParamN;
                ++holdCount;
              }
              else {
                inParamN = 0;
                holdCount = 0;
              }
              continue;

            case 4:
              if (holdCount < 50) {
                inParamN = 0;
                ++holdCount;
                inMeta = 0;
              }
              else {
                inParamN = 0;
                holdCount = 0;
              }
              continue;

            default:
              inParamN = 0;
              holdCount = 0;
              inMeta = 0;
              continue;
          }
        }

        StringBuffer indicator = new StringBuffer();
        // field_value is made anew for each char handled here, so the buffer handed to the second
        // TextToken below is never reused for a later value.
        StringBuffer field_value = new StringBuffer();

        metaValue: {
          switch (inParamN) {
            case 0:
              continue;
            case 1:
              if (holdCount < 50) {
                indicator.append (processing);
              }
              else {
                inParamN = 0;
                holdCount = 0;
                inMeta = 0;
                break metaValue;
              }
              for (;
                  processing != '\"'; ) {
                try {
                  processing = Character.toLowerCase (source.readChar());
                }
                catch (EOFException ex5) {
                  break;
                }
                if (processing == '\"') {
                  break;
                }
                indicator.append (processing);

              }
              inParamN++;
              if (entryLookup != null) {
                paramN = entryLookup.indexOf (indicator.toString());
              }
              // fall through
            case 2:
              if (holdCount >= 50) {
                inParamN = 0;
                holdCount = 0;
                inMeta = 0;
                break metaValue;
              }
              do {
                try {
                  processing = Character.toLowerCase (source.readChar());
                }
                catch (EOFException ex4) {
                  break;
                }
              }
              while (processing != '"');
              inParamN++;
              // fall through
            case 3:
              if (holdCount >= 50) {
                inParamN = 0;
                holdCount = 0;
                break metaValue;
              }
              int valueLength = 0;

              field_value.setLength (0);
              // processing is the opening quote after the fall-through from case 2, so the value
              // starts with it only if FileUtil.isNameChar accepts it.
              if (FileUtil.isNameChar (processing)) {
                field_value.append (processing);
              }

              // Reads the value until its closing quote, which is not kept, or until 1000 chars;
              // each char is lower-cased, so "Red Fox" is read as "red fox".
              for (; valueLength < 1000; valueLength++) {
                try {
                  processing = Character.toLowerCase (source.readChar());
                }
                catch (EOFException ex2) {
                  break;
                }

                if (processing == '\"') {
                  break;
                }
                field_value.append (processing);
              }

              // holdBuf is a separate copy, so cutting it to getMaxFieldLength shortens only the
              // user field; the entries added to results keep up to the full 1000 chars.
              StringBuffer holdBuf = new StringBuffer (field_value.
                  toString());
              // limit the length of the stored user field
              if (field_value.length() > AppSettings.getMaxFieldLength()) {
                holdBuf.setLength (AppSettings.getMaxFieldLength());
              }
              if (paramN >= 0 && entryLookup != null) {
                builder.setUserField (paramN, holdBuf.toString());
              }

              // an empty value still stores an empty user field above, but adds nothing to
              // results and leaves the meta.
              if (field_value.length() == 0) {

                inParamN = 0;
                holdCount = 0;
                inMeta = 0;
                break metaValue;
              }

              // when raw values are indexed each value is added twice: first under (char)
              // 1, then below under its field number.
              if ( (AppSettings.indexRawFieldValues())) {
                StringBuffer key = new StringBuffer (field_value.toString());

                // key is a copy, so the raw token and the field token below hold separate buffers
                // with the same text.
                results.addElement (new TextToken (key, (char) 1));
              }

              // the value is kept under its field number
              char field = (char) fieldsXML.getFieldNumber (
                  indicator.toString());

              // getFieldNumber is reached only for non-empty values, and its result is cast
              // to a single char, e.g. field 7 gives an entry of kind (char) 7.
              results.addElement (new TextToken (field_value, field));

              inParamN++;
              // fall through
            default:
              inParamN = 0;
              holdCount = 0;
              inMeta = 0;
              continue;
          }
        }
        // Reached only when the labelled block is left by break metaValue, since every other path
        // continues the outer loop first; results is then trimmed to its size.
        results.trimToSize();
      }

      // look for <meta
      if (inSum == 0 && makeTitle == false && inMeta == 0 &&
          (processing == '<' || FileUtil.isNameChar (processing))) {
        int metaPos = 0;
        switch (metaLength) {
          case 0:
            // Here "<M" and upper-case "META" match too, but only all lower or all upper case:
            // "<Meta" fails at the 'e', because each case pairs 'm' with 'e' and 'M' with 'E'.
            if (processing == '<' ||
                (previousChar == '<' && processing == 'm' ||
                 previousChar == '<' && processing == 'M')) {
              if (processing == '<') {
                buffer3[metaLength] = processing;
                metaLength++;
              }
              if (previousChar == '<' && processing == 'm' ||
                  previousChar == '<' && processing == 'M') {
                buffer3[metaLength] = previousChar;
                previousChar = 0;
                metaLength++;
                buffer3[metaLength] = processing;
                metaLength++;
                afterTagEnd = false;
                inTag = true;
                inPlainText = false;
                inWord = false;
                continue;
              }
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 1:
            if (buffer3[0] == '<' &&
                (processing == 'm' || processing == 'M')) {
              buffer3[metaLength] = processing;
              metaLength++;
              afterTagEnd = false;
              inTag = true;
              inPlainText = false;
              inWord = false;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 2:
            // The case of the letter stored at the previous step decides which case the next
            // letter must have.
            if (buffer3[0] == '<' && buffer3[1] == 'm' && processing == 'e' ||
                buffer3[0] == '<' && buffer3[1] == 'M' && processing == 'E') {
              buffer3[metaLength] = processing;
              metaLength++;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 3:
            if (buffer3[0] == '<' && buffer3[1] == 'm' && buffer3[2] == 'e' &&
                processing == 't' ||
                buffer3[0] == '<' && buffer3[1] == 'M' && buffer3[2] == 'E' &&
                processing == 'T') {
              buffer3[metaLength] = processing;
              metaLength++;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;

          case 4:
            if (buffer3[0] == '<' && buffer3[1] == 'm' && buffer3[2] == 'e' &&
                buffer3[3] == 't' && processing == 'a' ||
                buffer3[0] == '<' && buffer3[1] == 'M' && buffer3[2] == 'E' &&
                buffer3[3] == 'T' && processing == 'A') {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;

              inMeta = 1;
              continue;
            }
            else {
              for (metaPos = 0; metaPos <= metaLength; metaPos++) {
                buffer3[metaPos] = '\0';
              }
              metaLength = 0;
            }
            break;
        }
      }

      // As in filterText, this skip runs only when a case 3 break left inMeta set, and it reads up
      // to 50 chars unseen.
      if (inSum == 0 && makeTitle == false && inMeta != 0) {
        int skipped = 0;
        while (i < charLimit - 1 && skipped < 50) {
          try {
            processing = Character.toLowerCase (source.readChar());
          }
          catch (EOFException ex7) {
            break;
          }
          ++skipped;
        }
      }

      int headingPos = 0;
      // look for </h1 .. </h9
      if (makeSummary == true && inSum == 1 && makeTitle == false) {

        // Same heading logic as filterText: the summary is the text between the first "<hN" and
        // the first "</hN" after it.
        switch (headingLength) {
          case 0:
            if (processing == '<') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            if (previousChar == '<' && processing == '/') {
              buffer2[headingLength] = previousChar;
              headingLength++;
              buffer2[headingLength] = processing;
              headingLength++;
            }
            break;

          case 1:
            if (buffer2[0] == '<' && processing == '/') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;

          case 2:
            if (buffer2[0] == '<' && buffer2[1] == '/' && processing == 'h' ||
                buffer2[0] == '<' && buffer2[1] == '/' && processing == 'H') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;

          case 3:
            if (buffer2[0] == '<' && buffer2[1] == '/' && buffer2[2] == 'h' &&
                (FileUtil.isDigit (processing)) ||
                buffer2[0] == '<' && buffer2[1] == '/' && buffer2[2] == 'H' &&
                (FileUtil.isDigit (processing))) {

              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
              inSum = 0;
              makeSummary = false;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;
        }
      }
      // look for <h1 .. <h9
      if (makeSummary == true && inSum == 0 && makeTitle == false) {

        switch (headingLength) {
          case 0:
            if (processing == '<') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            if (previousChar == '<' && processing == 'h' ||
                previousChar == '<' && processing == 'H') {
              buffer2[headingLength] = previousChar;
              headingLength++;
              buffer2[headingLength] = processing;
              headingLength++;
            }
            break;

          case 1:
            if (buffer2[0] == '<' && processing == 'h' ||
                buffer2[0] == '<' && processing == 'H') {
              buffer2[headingLength] = processing;
              headingLength++;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;

          case 2:
            if (buffer2[0] == '<' && buffer2[1] == 'h' &&
                (FileUtil.isDigit (processing)) ||
                buffer2[0] == '<' && buffer2[1] == 'H' &&
                (FileUtil.isDigit (processing))) {

              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
              // inSum 1 makes the word loop send each body char to appendSummary as well as
              // appendContent until the closing heading.
              inSum = 1;
            }
            else {
              for (headingPos = 0; headingPos <= headingLength; headingPos++) {
                buffer2[headingPos] = '\0';
              }
              headingLength = 0;
            }
            break;
        }
      }

      int titlePos = 0;
      // look for </title>
      if (makeTitle == true && titleDone == 0) {

        // Title handling matches filterText: text between the first "<title" and "</title>" goes
        // to appendTitle only.
        switch (charCount) {
          case 0:
            if (processing == '<') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else if (previousChar == '<' && processing == '/') {
              buffer1[charCount] = previousChar;
              charCount++;
              buffer1[charCount] = processing;
              previousChar = '\0';
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 1:
            if (buffer1[0] == '<' && processing == '/') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 2:
            if (buffer1[0] == '<' && buffer1[1] == '/' && processing == 't' &&
                makeTitle == true ||
                buffer1[0] == '<' && buffer1[1] == '/' && processing == 'T' &&
                makeTitle == true) {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 3:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                processing == 'i' || buffer1[0] == '<' && buffer1[1] == '/' &&
                buffer1[2] == 'T' && processing == 'I') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 4:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && processing == 't' ||
                buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 'T' &&
                buffer1[3] == 'I' && processing == 'T') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 5:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && buffer1[4] == 't' && processing == 'l' ||
                buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 'T' &&
                buffer1[3] == 'I' && buffer1[4] == 'T' && processing == 'L') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 6:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && buffer1[4] == 't' && buffer1[5] == 'l' &&
                processing == 'e' || buffer1[0] == '<' && buffer1[1] == '/' &&
                buffer1[2] == 'T' && buffer1[3] == 'I' && buffer1[4] == 'T' &&
                buffer1[5] == 'L' && processing == 'E') {
              buffer1[charCount] = processing;
              charCount++;
              continue;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 7:
            if (buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 't' &&
                buffer1[3] == 'i' && buffer1[4] == 't' && buffer1[5] == 'l' &&
                buffer1[6] == 'e' && processing == '>' ||
                buffer1[0] == '<' && buffer1[1] == '/' && buffer1[2] == 'T' &&
                buffer1[3] == 'I' && buffer1[4] == 'T' && buffer1[5] == 'L' &&
                buffer1[6] == 'E' && processing == '>') {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
              makeTitle = false;
              titleDone = 1;

              triplet[1] = '\0';
            }
            break;
        }
      }
      // look for <title
      if (makeTitle == false && titleDone == 0) {

        switch (charCount) {
          case 0:
            if (processing == '<') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else if (previousChar == '<' && processing == 't' ||
                previousChar == '<' && processing == 'T') {
              buffer1[charCount] = previousChar;
              charCount++;
              buffer1[charCount] = processing;
              previousChar = '\0';
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 1:
            if (buffer1[0] == '<' && processing == 't' ||
                buffer1[0] == '<' && processing == 'T') {
              buffer1[charCount] = processing;
              charCount++;
            }
            break;

          case 2:
            if (buffer1[0] == '<' && buffer1[1] == 't' && processing == 'i' ||
                buffer1[0] == '<' && buffer1[1] == 'T' && processing == 'I') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 3:
            if (buffer1[0] == '<' && buffer1[1] == 't' && buffer1[2] == 'i' &&
                processing == 't' || buffer1[0] == '<' && buffer1[1] == 'T' &&
                buffer1[2] == 'I' && processing == 'T') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 4:
            if (buffer1[0] == '<' && buffer1[1] == 't' && buffer1[2] == 'i' &&
                buffer1[3] == 't' && processing == 'l' ||
                buffer1[0] == '<' && buffer1[1] == 'T' && buffer1[2] == 'I' &&
                buffer1[3] == 'T' && processing == 'L') {
              buffer1[charCount] = processing;
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 5:
            if (buffer1[0] == '<' && buffer1[1] == 't' && buffer1[2] == 'i' &&
                buffer1[3] == 't' && buffer1[4] == 'l' && processing == 'e' ||
                buffer1[0] == '<' && buffer1[1] == 'T' && buffer1[2] == 'I' &&
                buffer1[3] == 'T' && buffer1[4] == 'L' && processing == 'E') {

              triplet[1] = '\0';
              triplet[0] = '\0';
              previousChar = '\0';
              charCount++;
            }
            else {
              for (titlePos = 0; titlePos <= charCount; titlePos++) {
                buffer1[titlePos] = '\0';
              }
              charCount = 0;
            }
            break;

          case 6:
            for (titlePos = 0; titlePos <= charCount; titlePos++) {
              buffer1[titlePos] = '\0';
            }
            makeTitle = true;
            charCount = 0;
            break;
        }
      }

      // keep processing the line looking for tags
      if (processing == '<' && (previousChar == '<')) {
        afterTagEnd = true;
        inTag = false;
        triplet[1] = processing;
        inPlainText = true;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      if (processing == '<' && (triplet[0] == '\0') ||
          processing == '<' && (afterTagEnd == true)) {
        afterTagEnd = true;
        inTag = false;
        triplet[0] = processing;
        inPlainText = true;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      if (isTagBoundary (triplet[0], processing)) {
        afterTagEnd = false;
        inTag = true;
        triplet[0] = '\0';
        triplet[1] = '\0';
        inPlainText = false;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      if (isTagBoundary (previousChar, processing)) {
        afterTagEnd = false;
        inTag = true;
        triplet[0] = '\0';
        triplet[1] = '\0';
        inPlainText = false;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      if (processing == '>' && inTag == true) {
        afterTagEnd = true;
        inTag = false;
        triplet[0] = '\0';
        inPlainText = true;
        inWord = false;
        previousChar = '\0';
        continue;
      }
      if (inTag) {
        // skip this char
        previousChar = '\0';
        continue;
      }

      if (Character.isSpace (processing) && inPlainText) {
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
      }

      if (FileUtil.isNameChar (processing) && inPlainText ||
          FileUtil.isNameChar (processing) && inWord) {
        inTag = false;
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
        triplet[0] = processing;
      }
      if (processing == '&' && inPlainText || processing == '&' && inWord) {
        inNumericEntity = false;
        inTag = false;
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
        triplet[0] = processing;
      }

      if (FileUtil.isNameChar (processing)) {
        inTag = false;
        afterTagEnd = false;
        inPlainText = false;
        inWord = true;
        triplet[0] = processing;
      }

      afterTagEnd = false;
      inTag = false;
      inPlainText = false;
      inWord = true;
      previousChar = '\0';
      triplet[0] = processing;
      // Body chars reach builder exactly as in filterText; results only ever receives meta values.
      while (i < charLimit - 1 && inWord == true) {

        char ch;
        try {
          ch = source.readChar();
        }
        catch (EOFException ex1) {
          return;
        }
        // i counts here too, so meta and title chars never use up charLimit.
        if (ch != ' ' && makeTitle == false) {
          ++i;
        }
        if (headingLength > 0) {
          for (int tt = 0; tt <= headingLength; tt++) {
            buffer2[tt] = '\0';
          }
          headingLength = 0;
        }
        if (charCount > 0) {
          for (int tt = 0; tt <= charCount; tt++) {
            buffer1[tt] = '\0';
          }
          charCount = 0;
        }

        triplet[1] = ch;

        if (triplet[1] == '<') {
          afterTagEnd = true;
          inPlainText = true;
          inWord = false;
          previousChar = triplet[1];
          if (makeTitle == true) {
            builder.appendTitle (triplet[0]);
            triplet[0] = triplet[1];
            break;
          }
          else {
            if (makeSummary == true && inSum == 1) {
              builder.appendSummary (triplet[0]);
            }
            builder.appendContent (triplet[0]);
            triplet[0] = triplet[1];
            break;
          }
        }
        // The held char is copied one step late, as in filterText, so a '<' that ends a run is
        // never copied.
        if (triplet[0] != '\0') {

          if (makeTitle == true) {
            builder.appendTitle (triplet[0]);
            triplet[0] = triplet[1];
          }
          else {
            if (makeSummary == true && inSum == 1) {
              builder.appendSummary (triplet[0]);
            }
            builder.appendContent (triplet[0]);
            triplet[0] = triplet[1];
          }
        }
        else {
          triplet[0] = triplet[1];
        }
      }
    }
  }

  /**
   * the fields file decides which filter runs; builder is cleared first so each call
   * describes one document.
   */
  public FieldRecord nextNode () throws IOException {

    // The returned object is the same builder each call, emptied again at the start of the next
    // call, so callers must read it before calling again.
    builder.clear();
    if (filter == null) {
      filterText();
    }
    else {
      // results collects meta tokens only in filterTextTranslated, so it is emptied just before
      // that run.
      results.removeAllElements();
      filterTextTranslated (filter);

    }
    return builder;
  }

  /**
   * Reads one char for parseInto and keeps inTag in step with each '<' and '>' that passes; end of
   * input comes out as the IOException that parseInto catches.
   */
  private char readCharTrackingTag () throws IOException {
    char ch = source.readChar();
    if (ch == '<') {
      inTag = true;
    }
    else if (ch == '>') {
      inTag = false;
    }
    return ch;
  }

  /**
   * second starts a tag when it is '/', '!' or a char FileUtil.isNameCharExtended accepts, and
   * either first is '<' or afterTagEnd is set while inPlainText is not. && binds tighter than ||,
   * so first '<' with second 'b' is a boundary whatever the flags.
   */
  private boolean isTagBoundary (char first, char second) {
    if ( (second == '/' || second == '!' ||
          FileUtil.isNameCharExtended (second)) &&
        ( (! (inPlainText)) && afterTagEnd || first == '<'
        )) {
      return true;
    }
    return false;
  }

  /**
   * returns the next word in the range consumed..limit, in lower case, with tags skipped and
   * entities decoded to unaccented letters. The same word buffer is cleared on each call, so copy
   * the result before calling again.
   */
  public StringBuffer nextBuffer () throws IOException {

    textBuffer.setLength (0);
    // An entity left open at the end of the previous call is abandoned here.
    inNumericEntity = false;
    // at or past limit the empty buffer is returned.
    if (consumed >= limit) {
      return textBuffer;
    }

    int digitCount = 0;

    // currentChar starts as a space, which lets a '<' at the very start of the range be taken as a
    // sync point by the '<' test below.
    currentChar = ' ';
    nextChar = ' ';

    boolean pendingAmpersand = false;
    entityBuffer.setLength (0);

    // The outer loop skips tags and entity markup until a char can start a word, then hands over
    // to the inner loop. An EOFException from source.readChar is not caught and reaches the
    // caller.
    while (consumed < limit) {

      readChar = Character.toLowerCase (source.readChar());
      // consumed counts every char read, tags and markup included, so limit bounds raw input, not
      // word length.
      ++consumed;

      // check if we are leaving an entity such as &#1234; or &nbsp;

      if (inNumericEntity && readChar == ';') {
        inNumericEntity = false;
        pendingAmpersand = false;
        currentChar = ' ';

        // The first buffered char tells named from numeric: letters were buffered through
        // appendEntityDigit, digits through the digit branch.
        if (FileUtil.isNameCharExtended (entityBuffer.charAt (0))) {

          // a named entity such as &nbsp;

          readChar = lookupEntity (entityBuffer);

        }
        else {

          // a numeric entity, folded to its unaccented lower case form

          readChar = (char)Integer.parseInt (entityBuffer.toString());
          // at most three digits get here, so the code is 0..999; "&#201;" gives 201, raised by 32
          // to 233, then folded to 'e'; "&#32;" is skipped.
          if (readChar != ' ') {
            if (readChar > 191 && readChar < 223) {
              readChar += 32;
            }
            else if (readChar > 64 && readChar < 91) {
              readChar += 32;
            }
            readChar = foldAccent (readChar);
            // A code foldAccent cannot map is dropped, and currentChar keeps the space set above.
            if (readChar != 0) {
              currentChar = readChar;
            }
          }
        }

        // Buffer and count are reset after either kind of entity; readChar, now the decoded char
        // or the lookup result, goes on through the checks below like an input char.
        entityBuffer.setLength (0);
        digitCount = 0;

      }

      // detect possible entering of an entity such as &#1234;

      if (readChar == '&') {
        // '&' only opens a possible entity; the next char decides: '#' makes it numeric, a letter
        // makes it named, anything else drops it.
        pendingAmpersand = true;
        inNumericEntity = false;
        continue;
      }
      else if (pendingAmpersand && readChar == '#') {
        pendingAmpersand = false;
        inNumericEntity = true;
        continue;
      }
      else if (inNumericEntity && FileUtil.isDigit (readChar)) {
        // A fourth digit abandons the entity and is itself dropped, e.g. "&#1234;" buffers 1, 2
        // and 3, drops everything at '4' and then reads ';' as an ordinary char.
        if (digitCount >= 3) {
          inNumericEntity = false;
          pendingAmpersand = false;
          entityBuffer.setLength (0);
          digitCount = 0;
          continue;
        }
        entityBuffer.append (readChar);
        ++digitCount;
        continue;
      }

      else if (FileUtil.isNameCharExtended (readChar)) {

        // Letters extend an open entity, or open a named one straight after '&'; inNumericEntity
        // is then set so the ';' branch above closes it too.
        if (inNumericEntity || pendingAmpersand) {
          pendingAmpersand = false;
          digitCount = appendEntityDigit (digitCount, readChar);
          if (digitCount != 0) {
            inNumericEntity = true;
          }
          continue;
        }

      }
      else if (pendingAmpersand) {
        // '&' followed by any other char is forgotten, and that char is handled normally.
        pendingAmpersand = false;
        inNumericEntity = false;
      }

      // we haven't entered a tag yet, establish synchronization

      if (readChar == '<') {
        // Two '<' in a row, a '<' right after a tag end, or a '<' while currentChar is a space is
        // taken as a sync point, not as text; the '<' is held in currentChar so isTagBoundary can
        // see it next.
        if (prevChar == '<') {
          afterTagEnd = true;
          inTag = false;
          currentChar = readChar;
          inPlainText = true;
          inWord = false;
          prevChar = '\0';
          continue;
        }
        else if (afterTagEnd || currentChar == ' ') {
          afterTagEnd = true;
          inTag = false;
          currentChar = readChar;
          inPlainText = true;
          inWord = false;
          continue;
        }
      }

      // we are in a tag, check if we've exited

      if (inTag) {
        // Inside a tag every char is dropped until '>'; currentChar is then cleared so no char of
        // the tag is appended later.
        if (readChar == '>') {
          afterTagEnd = true;
          inTag = false;
          currentChar = '\0';
          inPlainText = true;
          inWord = false;
        }
        continue;
      }

      // we are not in a tag, check if we are entering a tag

      if (isTagBoundary (currentChar, readChar)) {
        // currentChar still '<' from the sync above means this char starts a tag, e.g. the '/' of
        // "</b>".
        afterTagEnd = false;
        inTag = true;
        inPlainText = false;
        inWord = false;
        continue;
      }

      // prevChar covers a '<' that ended the previous call's word: after "word<" the next call
      // reads the 'b' of "<b>" and enters the tag here.
      if (isTagBoundary (prevChar, readChar)) {
        afterTagEnd = false;
        inTag = true;
        prevChar = '\0';
        inPlainText = false;
        inWord = false;
        continue;
      }

      // A name char becomes the held char of the new word.
      if (FileUtil.isNameChar (readChar)) {
         currentChar = readChar;
      }

      if (readChar == '&') {
         pendingAmpersand = true;
         inNumericEntity = false;
         if (inPlainText || inWord) {
           currentChar = readChar;
         }
      }

      // From here the word is built in the inner loop, with currentChar held back and nextChar the
      // char after it.
      afterTagEnd = false;
      inPlainText = false;
      inWord = true;
      prevChar = '\0';

      // plain text: examine the rest of the line for tags, whitespace, etc.
      while (inWord == true && consumed < limit) {

        // Every char here also counts in consumed, so a word can reach limit midway, leaving its
        // last char to the append after the outer loop.
        readChar = Character.toLowerCase (source.readChar());
        ++consumed;

        // examine for an entity such as &#1234; or &nbsp;

        if (inNumericEntity && readChar == ';') {
          inNumericEntity = false;
          pendingAmpersand = false;

          if (FileUtil.isNameCharExtended (entityBuffer.charAt (0))) {

            // a named entity such as &nbsp;

            readChar = lookupEntity (entityBuffer);

            // only a letter result is used; an unknown name such as "nbsp", or a punctuation
            // entity, gives '=', which goes on as an ordinary char of the textBuffer.
            entityBuffer.setLength (0);
            digitCount = 0;
            if (FileUtil.isNameCharExtended (readChar)) {
              if (currentChar == '&') {
                currentChar = readChar;
              }
              else {
                nextChar = readChar;
              }
            }

          }
          else {

            // a numeric entity, folded to its unaccented lower case form

            readChar = (char)Integer.parseInt (entityBuffer.toString());
            // "&#32;" leaves readChar as ' ', which then ends the word like a space.
            if (readChar != ' ') {
              if (readChar > 191 && readChar < 223) {
                readChar += 32;
              }
              else if (readChar > 64 && readChar < 91) {
                readChar += 32;
              }
              readChar = foldAccent (readChar);
              // an unmapped code is dropped without ending the textBuffer.
              if (readChar == 0) {
                continue;
              }
              // The folded letter becomes the lookahead, and is written like any letter once the
              // held char is appended below.
              nextChar = readChar;
            }

            entityBuffer.setLength (0);
            digitCount = 0;

          }

        }

        // detect possible entering of an entity such as &#1234;

        if (readChar == '&') {
          pendingAmpersand = true;
          inNumericEntity = false;
          continue;
        }

        // '#' only counts right after '&'; anywhere else it is an ordinary char of the word.
        if (inWord && pendingAmpersand && readChar == '#') {
          pendingAmpersand = false;
          inNumericEntity = true;
          continue;
        }

        // While an entity is open, digits are buffered up to three and letters up to six through
        // appendEntityDigit; none of them reach the word.
        if (inNumericEntity) {
          if (FileUtil.isDigit (readChar)) {
            if (digitCount >= 3) {
              inNumericEntity = false;
              pendingAmpersand = false;
              entityBuffer.setLength (0);
              digitCount = 0;
              continue;
            }
            entityBuffer.append (readChar);
            ++digitCount;
            continue;

          }
          else if (FileUtil.isNameCharExtended (readChar)) {

            // a named entity such as &nbsp;
            pendingAmpersand = false;
            digitCount = appendEntityDigit (digitCount, readChar);
            continue;
          }

        }

        // A letter straight after '&' opens a named entity and is buffered, not added to the word.
        if (pendingAmpersand && FileUtil.isNameCharExtended (readChar)) {
          pendingAmpersand = false;
          digitCount = appendEntityDigit (digitCount, readChar);
          if (digitCount != 0) {
            inNumericEntity = true;
          }
          continue;
        }

        // Any other char is the new lookahead; the checks below decide whether the held char is
        // written and whether the word goes on.
        nextChar = readChar;

        // Check to see if we are entering a tag, revert back to
        // calling method, to determine if a tag pair is valid.

        if (readChar == '<') {
          // '<' ends the word; the flags and prevChar are set so the next call can tell whether a
          // tag follows.
          afterTagEnd = true;
          inPlainText = true;
          inWord = false;
          prevChar = readChar;

          if (FileUtil.isNameChar (currentChar)) {
            // Words are capped at 60 chars, since appends happen only while the length is at most
            // 59. Once past the cap, input is skipped up to and including the next space before
            // returning.
            if (textBuffer.length() > 59) {
              while (consumed < limit && source.readChar() != ' ') {
                ++consumed;
              }
              if (consumed < limit) {
                ++consumed;
              }
              return textBuffer;
            }
            else {
              textBuffer.append (currentChar);
            }
            return textBuffer;
          }

          // A held char that is not a name char is dropped here; a non-empty word is returned, an
          // empty one drops back to the outer loop, which handles the tag.
          if (textBuffer.length() > 0) {
            return textBuffer;
          }
          continue;
        }

        // A non-space lookahead writes out the held char and takes its place; once 60 chars are
        // stored the held char stays put and later chars are dropped.
        if (nextChar != ' ') {
          if (textBuffer.length() <= 59) {
            textBuffer.append (currentChar);
            currentChar = nextChar;
          }
          continue;
        }

        // Only the char ' ' ends a word here; the held char is written last, e.g. "cat " gives 'c'
        // on 'a', 'a' on 't' and 't' on the space, returning "cat".
        if (textBuffer.length() <= 59) {
          textBuffer.append (currentChar);
        }
        return textBuffer;

      } // end while line text.

    } // end outer while

    // at limit the last held char would otherwise be lost, so it is appended here if it is a
    // name char.
    if (textBuffer.length() <= 59 && FileUtil.isNameChar (nextChar)) {
      textBuffer.append (nextChar);
    }
    return textBuffer;
  }

  /**
   * Scans the first entityCount slots for a key equal to the entity name and maps its char code to
   * a plain letter, named codes first, then ranges. Non-letter codes give '=', e.g. "amp" (38) and
   * "gt" (62), and "copy" (169) leaves the switch, finds no other slot with that key and ends with
   * '=' as well. Names missing from the table, such as "lt", give '=' too.
   */
  private static char lookupEntity (StringBuffer buffer) {
    for (int slot = 0; slot < entityCount; slot++) {
      KeyedChar match = entityTable[slot];
      if (buffer.toString().equals (match.key)) {
        switch (match.ch) {
          case '\340':
          case '\341':
          case '\342':
          case '\343':
          case '\344':
          case '\346':
            return 'a';
          case '\350':
          case '\351':
          case '\352':
          case '\353':
            return 'e';
          case '\347':
            return 'c';
          case '\354':
          case '\355':
          case '\356':
          case '\357':
            return 'i';
          case '\360':
            return 'e';
          case '\361':
            return 'n';
          case '\363':
          case '\362':
          case '\364':
          case '\365':
          case '\366':
            return 'o';
          case '\370':
            return 'o';
          case '\372':
          case '\371':
          case '\373':
          case '\374':
            return 'u';
          case '\375':
          case '\377':
            return 'y';
          case '\376':
            return 'p';
          case '\337':
            return 's';
          default:
            // Below 204 only 192..198 give a letter ('a'); the rest end as '=', either at once or
            // by breaking out and finishing the scan.
            if ((match.ch < '\314')) {
              if (match.ch < '0' || (match.ch > '9' && match.ch < 'A')) {
                return '=';
              }
              if (! (match.ch > '\277' && match.ch < '\307'))
                break;
              return 'a';
            }
            // Codes from 204 up that no case names fall into these ranges: 224..230 give 'a',
            // 232..235 'e', 236..239 'i', 242..246 'o' and 249..252 'u', e.g. "aring" (229) gives
            // 'a'; codes outside them end as '='.
            if ( (match.ch > '\337' && match.ch < '\347')) {
              return 'a';
            }
            else if ( (match.ch > '\347' && match.ch < '\354')) {
              return 'e';
            }
            else if ( (match.ch > '\353' && match.ch < '\360')) {
              return 'i';
            }
            else if ( (match.ch > '\361' && match.ch < '\367')) {
              return 'o';
            }
            else if ( (match.ch > '\370' && match.ch < '\375')) {
              return 'u';
            }
        }
      }
    }
    // Reached when no key matches or a match broke out of the switch; either way '=' means no
    // letter.
    return '=';
  }

  /**
   * Number of filled table slots; lookupEntity reads only that many, so the unfilled slots are
   * never dereferenced.
   */
  private static int entityCount;
  private static KeyedChar entityTable[];
  static {
    entityCount = 0;
    // Room for 100 entries; the block below fills 38, and a 101st entry would throw
    // ArrayIndexOutOfBoundsException.
    entityTable = new KeyedChar[100];
    // Each entry pairs an entity name, as written between '&' and ';', with its char code;
    // nextBuffer lower-cases input before buffering, so keys must be lower case to match.
    entityTable[entityCount++] = new KeyedChar ("quot", (char) 34);
    entityTable[entityCount++] = new KeyedChar ("amp", (char) 38);
    entityTable[entityCount++] = new KeyedChar ("gt", (char) 62);
    entityTable[entityCount++] = new KeyedChar ("copy", (char) 169);
    entityTable[entityCount++] = new KeyedChar ("reg", (char) 174);
    entityTable[entityCount++] = new KeyedChar ("auml", (char) 196);
    entityTable[entityCount++] = new KeyedChar ("szlig", (char) 223);
    entityTable[entityCount++] = new KeyedChar ("agrave", (char) 224);
    entityTable[entityCount++] = new KeyedChar ("aacute", (char) 225);
    entityTable[entityCount++] = new KeyedChar ("acirc", (char) 226);
    entityTable[entityCount++] = new KeyedChar ("atilde", (char) 227);
    entityTable[entityCount++] = new KeyedChar ("aauml", (char) 228);
    entityTable[entityCount++] = new KeyedChar ("aring", (char) 229);
    entityTable[entityCount++] = new KeyedChar ("aelig", (char) 230);
    entityTable[entityCount++] = new KeyedChar ("ccedil", (char) 231);
    entityTable[entityCount++] = new KeyedChar ("egrave", (char) 232);
    entityTable[entityCount++] = new KeyedChar ("eacute", (char) 233);
    entityTable[entityCount++] = new KeyedChar ("ecirc", (char) 234);
    entityTable[entityCount++] = new KeyedChar ("euml", (char) 235);
    entityTable[entityCount++] = new KeyedChar ("igrave", (char) 236);
    entityTable[entityCount++] = new KeyedChar ("iacute", (char) 237);
    entityTable[entityCount++] = new KeyedChar ("icirc", (char) 238);
    entityTable[entityCount++] = new KeyedChar ("iuml", (char) 239);
    entityTable[entityCount++] = new KeyedChar ("eth", (char) 240);
    entityTable[entityCount++] = new KeyedChar ("ntilde", (char) 241);
    // Order does not matter to lookupEntity, which compares slots in turn until a key matches.
    entityTable[entityCount++] = new KeyedChar ("oacute", (char) 243);
    entityTable[entityCount++] = new KeyedChar ("ograve", (char) 242);
    entityTable[entityCount++] = new KeyedChar ("ocirc", (char) 244);
    entityTable[entityCount++] = new KeyedChar ("otilde", (char) 245);
    entityTable[entityCount++] = new KeyedChar ("ouml", (char) 246);
    entityTable[entityCount++] = new KeyedChar ("oslash", (char) 248);
    entityTable[entityCount++] = new KeyedChar ("uacute", (char) 250);
    entityTable[entityCount++] = new KeyedChar ("ucirc", (char) 251);
    entityTable[entityCount++] = new KeyedChar ("ugrave", (char) 249);
    entityTable[entityCount++] = new KeyedChar ("uuml", (char) 252);
    entityTable[entityCount++] = new KeyedChar ("yacute", (char) 253);
    entityTable[entityCount++] = new KeyedChar ("thorn", (char) 254);
    entityTable[entityCount++] = new KeyedChar ("yuml", (char) 255);
  }

}
