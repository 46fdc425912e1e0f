package app.doc;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.AppSettings;
import search.util.DatabaseLimitChecker2;
import search.util.FileUtil;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.PropertyFile;

import java.io.EOFException;
import java.io.IOException;

public class HtmlParser
    extends BaseParser
{
    // state variables                                    
    private int tokenPos;
    private int blankPos;
    private int maxPos;
    private int outCount;
    private int maxAttrLen;
    private StringBuffer pending;

    private static UserEntryList tagTable = null;
    private static boolean initPending = true;

    private char lastChar;

    private final static char[] metaTail = {'t', 'a', ' '};
    private final static char[] fontTail = {'o', 'n', 't', ' '};
    private final static char[] titleClose = {'/', 't', 'i', 't', 'l', 'e', '>'};
    private final static char[] headTail = {'e', 'a', 'd', '>'};
    private final static char[] strongTail = {'t', 'r', 'o', 'n', 'g', '>'};

    private final static int TAG_T = 3;
    private final static int TAG_TITLE_END = 6;
    private final static int TAG_META = 3;

    private final static int STATE_TEXT = 0;
    private final static int STATE_TAG_OPEN = 1;
    private final static int STATE_SKIP = 2;
    private final static int STATE_T = 3;
    private final static int STATE_SLASH = 4;
    private final static int STATE_M = 5;
    private final static int STATE_TITLE = 6;
    private final static int STATE_STYLE = 8;
    private final static int STATE_P = 9;
    private final static int STATE_BANG = 10;
    private final static int STATE_COMMENT = 11;

    public HtmlParser()
    {
        this(null);
    }

    public HtmlParser(PropertyFile spec)
    {
        super(spec);

        if (initPending) {
            try {
                initPending = false;

                Database db =
                    NRIndexCatalog.getInstance().findInvertingIndex();
                tagTable = new UserEntryList(db.getPath(), "HTML");
            }
            catch (IOException e) {
            }
        }

        pending = new StringBuffer();
    }

    private int classifyTag(char ch)
    {
        int state = STATE_TEXT;

        if (charEqualsIgnoreCase(ch, 't')) {
            state = STATE_T;
        }
        else if (charEqualsIgnoreCase(ch, 'm')) {
            state = STATE_M;
        }
        else if (ch == '!') {
            state = STATE_BANG;
        }
        else if (ch == '/') {
            state = STATE_SLASH;
        }
        else if ((ch != '?') && !FileUtil.isNameChar(ch)) {
            emitChar('<');
            emitChar(ch);
        }
        else {
            state = STATE_SKIP;
        }

        return state;
    }

    private int checkPTag(char ch)
    {
        int state = STATE_TEXT;

        if (charEqualsIgnoreCase(ch, 'p')) {
            state = STATE_P;
        }

        return state;
    }

    private void emitChar(char ch)
    {
        if (ch <= ' ') {
            if (lastChar <= ' ') {
                return;
            }

            ch = ' ';
            blankPos = tokenPos;
        }

        if (outCount < bufferSize) {
            builder.appendContent(ch);
            ++outCount;
        }
        else {
            pending.append(ch);
        }

        lastChar = ch;
    }

    public void parseInto(int mode, ReaderFactory reader)
        throws IOException
    {
        Extent2 res = new Extent2();
        res.offset = 0;

        switch (mode) {
        case 1:
            parseLoop(res, reader);
            break;
        case 2:
        case 3:
            int count = source.getSize();
            res.size = count;
            reader.addSection(res);
            break;
        }
    }

    private boolean normalizeText(StringBuffer buf)
    {
        int rPos = 0, wPos = 0;
        int len = buf.length();

        while (rPos < len) {
            if ((rPos < (len - 3)) && (buf.charAt(rPos) == '&')) {
                EntityDecoder enc = new EntityDecoder(buf, rPos + 1);
                if (enc.isValid()) {
                    buf.setCharAt(wPos, Character.toLowerCase(enc.getValue()));
                    rPos += enc.getLength();
                }
                else {
                    buf.setCharAt(wPos, Character.toLowerCase(buf.charAt(rPos)));
                }
            }
            else {
                buf.setCharAt(wPos, Character.toLowerCase(buf.charAt(rPos)));
            }

            ++rPos;
            ++wPos;
        }

        if (rPos != wPos) {
            for (int curPos = len; curPos < buf.length(); ++curPos) {
                buf.setCharAt(wPos++, Character.toLowerCase(buf.charAt(curPos)));
            }

            buf.setLength(wPos);
        }

        return (new String(buf)).trim().length() > 0;
    }

    private void skipToTagEnd()
        throws IOException
    {
        while (readChar() != '>') {
        }
    }

    private void skipIfNotEnd(char ch)
        throws IOException
    {
        if (ch == '>') {
            return;
        }

        skipToTagEnd();
    }

    private char readQuoteChar()
        throws IOException
    {
        char ch;
        int count = 0;

        do {
            ch = readCharChecked();

            if (ch == -1) {
                throw new EOFException();
            }

            if ((ch == '\'') || (ch == '\"')) {
                return ch;
            }

            ++count;
        } while ((ch != '>') && (count < maxBufferSize));

        throw new EOFException();
    }

    private void parseLoop(Extent2 res, ReaderFactory reader)
    {
        char ch;
        int b = STATE_TEXT;
        tokenPos = 0;

        try {
            while (true) {
                ch = readChar();

                switch (b) {
                case STATE_TEXT:
                    // <

                    if (ch == '<') {
                        b = STATE_TAG_OPEN;
                    }

                    break;
                case STATE_P:
                    // <p

                    b = flushTextRun(ch, res, reader);
                    break;
                case STATE_TAG_OPEN:
                    // <

                    b = checkPTag(ch);
                    break;
                case STATE_SKIP:
                    skipToTagEnd();
                    b = STATE_TEXT;
                    break;
                default:
                    break;
                }
            }
        }
        catch (IOException e) {
            flushTextRun('>', res, reader);
        }
    }

    public FieldRecord nextNode()
        throws IOException
    {
        int len;
        String parsed;

        builder.clear();
        pending.setLength(0);
        results.removeAllElements();
        maxPos = source.getSize();

        if (((len = AppSettings.getMaxParseDepth()) < maxPos)) {
            maxPos = len;
        }

        maxAttrLen = AppSettings.getBufferLimit();
        tokenPos = 0;
        outCount = 0;
        lastChar = 0;

        try {
            parseDocument();
        }
        catch (Throwable abrupt) {
            parsed = builder.getContent().toString() + pending.toString();
            len = parsed.length();

            for (int scanning = len; scanning > 0; --scanning) {
                if (Character.isSpace(parsed.charAt(scanning - 1))) {
                    parsed = parsed.substring(0, scanning);
                    tokenPos = blankPos;
                    break;
                }
            }

            baseOffset = tokenPos;

            StringBuffer oc = new StringBuffer(parsed);

            if (normalizeText(oc)) {
                results.addElement(new TextToken(oc,
                                                           '\u0001'));
            }
            else {
                try {
                    parseRemainder();
                }
                catch (IOException exc) {
                }
            }

            throw abrupt;
        }

        parsed = builder.getContent().toString() + pending.toString();
        len = parsed.length();

        for (int scanning = len; scanning > 0; --scanning) {
            if (Character.isSpace(parsed.charAt(scanning - 1))) {
                parsed = parsed.substring(0, scanning);
                tokenPos = blankPos;
                break;
            }
        }

        baseOffset = tokenPos;

        StringBuffer oc = new StringBuffer(parsed);

        if (normalizeText(oc)) {
            results.addElement(new TextToken(oc, '\u0001'));
        }
        else {
            try {
                parseRemainder();
            }
            catch (IOException exc) {
            }
        }

        return builder;
    }

    private void parseDocument()
        throws IOException
    {
        boolean sawScript = false;
        char ch;
        int state = STATE_TEXT;

        try {
            while (true) {
                ch = readCharChecked();

                switch (state) {
                case STATE_TEXT:
                    // <

                    if (ch == '<') {
                        state = STATE_TAG_OPEN;
                    }
                    else {
                        emitChar(ch);
                    }

                    break;
                case STATE_TAG_OPEN:
                    // <
                    // something

                    state = classifyTag(ch);

                    if (sawScript && (state == STATE_T)) {
                        state = STATE_SKIP;
                    }

                    break;
                case STATE_SKIP:
                    skipIfNotEnd(ch);
                    state = STATE_TEXT;
                    break;
                case STATE_M:
                    // <m

                    state = matchMetaTag(ch);
                    break;
                case STATE_SLASH:

                    // </

                    state = matchHeadTag(ch);
                    break;
                case STATE_T:
                    // <t

                    state = matchTitleTag(ch);
                    break;
                case STATE_BANG:
                    // <!

                    state = parseComment(ch);
                    break;
                case STATE_COMMENT:
                    // <!--

                    skipComment(ch);
                    state = STATE_TEXT;
                    break;
                case STATE_TITLE:
                    // <title>

                    skipScriptBody(ch);
                    sawScript = true;
                    state = STATE_TEXT;
                    break;
                case STATE_STYLE:
                    // <meta
                    // something

                    handleTagAttributes(ch);
                    state = STATE_TEXT;
                    break;
                default:
                    break;
                }

                if (!(tokenPos <= maxPos)) {
                    throw new EOFException();
                }
            }
        }
        catch (EOFException e) {
            if ((state != STATE_TEXT)
                    && (state != STATE_STYLE)
                    && (state != STATE_SLASH)) {
                skipToTagEnd();
            }
        }
    }

    private void readHeadTitle()
        throws IOException
    {
        char ch;
        int state = STATE_TEXT;
        boolean pending = false;

        do {
            ch = readChar();

            switch (state) {
            case STATE_TEXT:
                if (ch == '<') {
                    state = STATE_TAG_OPEN;
                }
                else if (Character.isSpace(ch)) {
                    if (pending) {
                        if (normalizeText(textBuffer)) {
                            return;
                        }

                        pending = false;
                    }
                }
                else {
                    textBuffer.append(ch);
                    pending = true;

                    if (textBuffer.length() == 62) {
                        if (normalizeText(textBuffer)) {
                            return;
                        }

                        pending = false;
                    }
                }

                break;
            case STATE_TAG_OPEN:
                if (!parseTagName(ch)) {
                    if (normalizeText(textBuffer)) {
                        return;
                    }

                    pending = false;
                }

                state = STATE_TEXT;
                break;
            default:
                break;
            }
        } while (consumed < limit);

        normalizeText(textBuffer);
        throw new EOFException();
    }

    public StringBuffer nextBuffer()
    {
        try {
            try {
                textBuffer.setLength(0);

                if (consumed < limit) {
                    readHeadTitle();
                }
            }
            catch (IOException e) {
            }
        }
        catch (Throwable ndone) {
            // ignore
        }

        return textBuffer;
    }

    public static void disableInit()
    {
        initPending = false;
    }

    private void parseRemainder()
        throws IOException
    {
        char ch;
        int state = STATE_TEXT;

        while (true) {
            if (outCount >= bufferSize) {
                return;
            }

            ch = readChar();

            switch (state) {
            case STATE_TEXT:
                // <

                if (ch == '<') {
                    state = STATE_TAG_OPEN;
                }
                else {
                    emitChar(ch);
                }

                break;
            case STATE_TAG_OPEN:
                // <

                state = classifyTag(ch);
                break;
            case STATE_BANG:
                // <!

                state = parseComment(ch);
                break;
            case STATE_M:
                // <m

                skipToTagEnd();
                state = STATE_TEXT;
                break;
            case STATE_T:
                // <t

                skipToTagEnd();
                state = STATE_TEXT;
                break;
            case STATE_TITLE:
                // <title>

                skipToTagEnd();
                state = STATE_TEXT;
                break;
            case STATE_STYLE:
                // <meta
                // something

                skipToTagEnd();
                state = STATE_TEXT;
                break;
            case STATE_SKIP:
                skipIfNotEnd(ch);
                state = STATE_TEXT;
                break;
            case STATE_COMMENT:
                // <!--
                skipComment(ch);
                state = STATE_TEXT;
                break;
            case STATE_SLASH:
                // </

                skipToTagEnd();
                state = STATE_TEXT;
                break;
            default:
                break;
            }
        }
    }

    private boolean readQuoted(StringBuffer buf)
        throws IOException
    {
        char ch;
        int count = 0;
        buf.setLength(0);

        char qt = '\"';

        try {
            qt = readQuoteChar();
        }
        catch (EOFException e) {
            return false;
        }

        try {
            while (((ch = readChar()) != qt) && (count < maxBufferSize)) {
                if (ch < (' ')) {
                    buf.append(' ');
                }
                else {
                    buf.append(ch);
                }

                ++count;
            }

            if (ch == qt) {
                return true;
            }

            skipToTagEnd();
        }
        catch (IOException e) {
        }

        return false;
    }

    private int parseComment(char ch)
        throws IOException
    {
        int state;

        if (ch == '>') {
            return STATE_TEXT;
        }

        if (ch == '-') {
            ch = readChar();

            if (ch == '>') {
                return STATE_TEXT;
            }

            if (ch == '-') {
                state = STATE_COMMENT;
            }
            else {
                state = STATE_SKIP;
            }
        }
        else {
            state = STATE_SKIP;
        }

        return state;
    }

    private int matchHeadTag(char ch)
        throws IOException
    {
        if (ch == '>') {
            return STATE_TEXT;
        }

        if (!charEqualsIgnoreCase(ch, 'h')) {
            return STATE_SKIP;
        }

        int j;

        for (j = 0; j < headTail.length; ++j) {
            ch = readChar();

            if ((ch == '>') && (j < (headTail.length - 1))) {
                return STATE_TEXT;
            }

            if (!charEqualsIgnoreCase(ch, headTail[j])) {
                return STATE_SKIP;
            }
        }

        throw new EOFException();
    }

    private boolean matchMetaBody()
    {
        char ch;

        try {
            ch = readChar();

            if (ch == '>') {
                return false;
            }

            if (!charEqualsIgnoreCase(ch, 'm')) {
                skipToTagEnd();
                return false;
            }
        }
        catch (IOException e) {
            return false;
        }

        return skipEndTag();
    }

    private boolean isCommentEnd()
        throws IOException
    {
        char ch;

        if (readChar() != '-') {
            return false;
        }

        while ((ch = readChar()) == '-') {
        }

        if (ch != '>') {
            return false;
        }

        return true;
    }

    private boolean skipEndTag()
    {
        try {
            if (readChar() == '>') {
                return true;
            }

            skipToTagEnd();
            return false;
        }
        catch (IOException e) {
            return true;
        }
    }

    private boolean matchTitleClose()
        throws IOException
    {
        String value = "<";
        int j;
        char ch;

        for (j = 0; j < titleClose.length; ++j) {
            ch = readChar();
            value += ch;

            if (!charEqualsIgnoreCase(ch, titleClose[j])) {
                builder.appendTitle(value);

                return false;
            }
        }

        return true;
    }

    private boolean matchFontTag()
    {
        char ch;
        int j;

        try {
            for (j = 0; j < fontTail.length; ++j) {
                ch = readChar();

                if (!charEqualsIgnoreCase(ch, fontTail[j])) {
                    if (ch != '>') {
                        skipToTagEnd();
                    }

                    return false;
                }
            }

            skipToTagEnd();
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    private boolean charEqualsIgnoreCase(char mixed, char lower)
    {
        return Character.toLowerCase(mixed) == lower;
    }

    private int matchMetaTag(char ch)
        throws IOException
    {
        if (ch == '>') {
            return STATE_TEXT;
        }

        if (!charEqualsIgnoreCase(ch, 'e')) {
            return STATE_SKIP;
        }

        int j;

        for (j = 0; j < metaTail.length; ++j) {
            ch = readChar();

            if (ch == '>') {
                return STATE_TEXT;
            }

            if (!charEqualsIgnoreCase(ch, metaTail[j])) {
                return STATE_SKIP;
            }
        }

        return STATE_STYLE;
    }

    private int flushTextRun(char ch, Extent2 res, ReaderFactory reader)
    {
        if (ch != '>') {
            return STATE_SKIP;
        }

        if (tokenPos > 0) {
            res.size = tokenPos;
            reader.addSection(res);
            res.offset = source.getPosition();
            tokenPos = 0;
        }

        return STATE_TEXT;
    }

    private boolean matchStrongTag()
    {
        try {
            char ch;
            int j;

            for (j = 0; j < strongTail.length; ++j) {
                ch = readChar();

                if (!charEqualsIgnoreCase(ch, strongTail[j])) {
                    if (ch != '>') {
                        skipToTagEnd();
                    }

                    return false;
                }
            }

            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    private boolean matchTagT()
    {
        char ch;

        try {
            ch = readChar();

            if (ch == '>') {
                return false;
            }

            if (!charEqualsIgnoreCase(ch, 't')) {
                skipToTagEnd();
                return false;
            }
        }
        catch (IOException e) {
            return false;
        }

        return skipEndTag();
    }

    private int matchTitleTag(char ch)
        throws IOException
    {
        if (ch == '>') {
            return STATE_TEXT;
        }

        if (!charEqualsIgnoreCase(ch, 'i')) {
            return STATE_SKIP;
        }

        int j;

        for (j = TAG_T; j < titleClose.length; ++j) {
            ch = readChar();

            if ((ch == '>') && (j < TAG_TITLE_END)) {
                return STATE_TEXT;
            }

            if (!charEqualsIgnoreCase(ch, titleClose[j])) {
                return STATE_SKIP;
            }
        }

        return STATE_TITLE;
    }

    private boolean parseTagName(char ch)
        throws IOException
    {
        if (ch == '/') {
            return parseTagName(readChar());
        }
        else if (charEqualsIgnoreCase(ch, 'b')) {
            return skipEndTag();
        }
        else if (charEqualsIgnoreCase(ch, 'e')) {
            return matchMetaBody();
        }
        else if (charEqualsIgnoreCase(ch, 'f')) {
            return matchFontTag();
        }
        else if (charEqualsIgnoreCase(ch, 'i')) {
            return skipEndTag();
        }
        else if (charEqualsIgnoreCase(ch, 's')) {
            return matchStrongTag();
        }
        else if (charEqualsIgnoreCase(ch, 't')) {
            return matchTagT();
        }
        else if (ch != '>') {
            skipToTagEnd();
        }

        return false;
    }

    private void skipComment(char ch)
        throws IOException
    {
        while ((ch != '-') || !isCommentEnd()) {
            ch = readChar();
        }
    }

    private void handleTagAttributes(char ch)
        throws IOException
    {
        boolean mult = false;
        boolean lim = false;
        int fin = 0;
        StringBuffer tn = new StringBuffer();
        StringBuffer tv = new StringBuffer();
        int tcn = 0;
        String tagNm = null;

        if (readQuoted(tn)) {
            if (readQuoted(tv)) {
                skipToTagEnd();

                if (tagTable != null) {
                    fin = tagTable.indexOf(tn.toString());

                    lim = fin > -1;

                    if (lim) {
                        DatabaseLimitChecker2 hh =
                            tagTable.getEntry(fin);

                        if (hh.isLow()) {
                            if (tv.length() > maxAttrLen) {
                                builder.setUserField(fin,
                                                           tv
                                                                   .toString()
                                                                   .substring(
                                                                           0,
                                                                           maxAttrLen));
                            }
                            else {
                                builder.setUserField(fin, tv
                                        .toString());
                            }
                        }

                        mult = hh.isMultiple();
                        tagNm = tagTable.getNameAt(fin);
                        tcn = 2;
                    }
                }

                if (filter != null) {
                    if (normalizeText(tv)) {
                        if (mult || !lim) {
                            if (AppSettings.isKeepText()) {
                                StringBuffer part = new StringBuffer(tv
                                        .toString());
                                results.addElement(new TextToken(part,
                                        '\u0001'));
                            }

                            if (tcn == 0) {
                                tagNm = tn.toString();
                            }

                            byte fn =
                                filter.getFieldNumber(tagNm);

                            if (fn > 1) {
                                results
                                        .addElement(new TextToken(tv,
                                                (char) fn));
                            }
                        }
                    }
                }
            }
        }
    }

    private void skipScriptBody(char ch)
        throws IOException
    {
        while (true) {
            if (ch != '<') {
                builder.appendTitle(ch);
            }
            else if (matchTitleClose()) {
                return;
            }

            ch = readChar();
        }
    }

    private char readChar()
        throws IOException
    {
        char ch = source.readChar();
        ++tokenPos;
        ++consumed;

        return ch;
    }

    private char readCharChecked()
        throws IOException
    {
        char ch = readChar();

        if (tokenPos > maxPos) {
            --tokenPos;
            throw new EOFException();
        }

        return ch;
    }

    public boolean seek(int offset, int count)
        throws IOException
    {
        if ((offset + count) < baseOffset) {
            super.seek(offset, 0);
        }
        else if (offset < baseOffset) {
            int ofs = count - (baseOffset - offset);
            super.seek(baseOffset, ofs);
        }
        else {
            super.seek(offset, count);
        }

        return false;
    }
}
