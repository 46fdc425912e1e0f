/*
 * Splits a character buffer into words: splitWords resets the shared read position and calls
 * readWord until the buffer is used up, and each call consumes characters from that position and
 * returns the word it built; non-empty words are appended to one shared vector.
 */
package app.doc;

import search.util.FileUtil;

import java.util.Vector;

/**
 * Splits a text buffer into words made of letters, digits and the
 * path separators '\' and '/'.
 */
public class WordTokenizer {

  /**
   * Index of the next character to read, shared by splitWords and readWord.
   */
  protected int position = 0;

  protected Vector words = null;

  public WordTokenizer() {
    words = new Vector();
  }

  private StringBuffer
  readWord(StringBuffer raw) {

    StringBuffer word = new StringBuffer();

    char ch, nextCh;

    ch = raw.charAt(position);
    position++;

    while (raw.length() > position) {
      nextCh = raw.charAt(position);
      position++;

      if (FileUtil.isNameCharExtended(ch) ||
          ch == '\\' ||
          ch == '/') {
        word.append(ch);
        // The next character is already consumed here, so a separator after a word is skipped
        // along with it.
        if (FileUtil.isNameCharExtended(nextCh) || FileUtil.isDigit(nextCh)) {
          ch = nextCh;
          continue;
        } else return word;
      }
      if (word.length() == 0) {
        // A leading digit starts a word only when a digit or name character follows; in "7 a" the
        // '7' is dropped.
        if (FileUtil.isDigit(ch) && (FileUtil.isDigit(nextCh) ||
            FileUtil.isNameCharExtended(nextCh))) word.append(ch);

        ch = nextCh;
        continue;
      }
      if (!FileUtil.isNameCharExtended(ch)) {
        if (FileUtil.isDigit(ch)) {
          word.append(ch);
          ch = nextCh;
          continue;
        } else {
          // Step back so nextCh is read again as the start of the next word.
          position--;
          return word;
        }
      }
      ch = nextCh;
    }

    if ((FileUtil.isNameCharExtended(ch) ||
        FileUtil.isDigit(ch))
        && (ch != '.')
        ) {
      word.append(ch);
    }

    return word;
  }

  public Vector tokenize(TextToken text) {
    return splitWords(text.getText());
  }

  /*
   * process an input buffer
   */
  public Vector
  splitWords(StringBuffer raw) {
    position = 0;
    while (raw.length() > position) {
      StringBuffer word = readWord(raw);
      // Runs of separators yield empty words, which are skipped; the vector is never cleared, so
      // words from earlier calls stay in it.
      if (word.length() > 0) words.addElement(word);
    }
    return words;
  }
}
