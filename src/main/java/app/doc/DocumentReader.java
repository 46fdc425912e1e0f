package app.doc;

import itm.nr.document.PdfParser;
import itm.nr.index.DocumentEntry;
import search.util.FieldRecord;
import search.util.FileUtil;
import search.util.Log;
import search.util.OldFileCleanerException;
import search.util.PropertyFile;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentReader implements DocumentFormats {

    private static String currentUrl = null;
    private static Hashtable formatNames = new Hashtable();

    static {
        formatNames.put("Text", new Integer(2));
        formatNames.put("HTML", new Integer(1));
        formatNames.put("Postscript", new Integer(3));
        formatNames.put("Server-side HTML", new Integer(4));
        formatNames.put("DigitalPaper", new Integer(5));
        formatNames.put("Acrobat PDF", new Integer(6));
        formatNames.put("E-mail messages", new Integer(7));
        formatNames.put("QuickStream", new Integer(8));

        formatNames.put("XML Document", new Integer(10));
        formatNames.put("Word Document", new Integer(9));
        formatNames.put("EXCEL Document", new Integer(11));
        formatNames.put("EXCEL Workbook", new Integer(12));
        formatNames.put("PowerPoint Document", new Integer(13));
    }

    private char pendingPrefix = '\u0000';
    private BaseParser parser;
    private Vector pendingWords = null;
    private Vector pendingMatches = null;
    private Vector pendingNodes = null;
    private boolean hasPending;
    private short mode;
    private PropertyFile setting;
    private StringBuffer buffer = null;
    private WordTokenizer tokenizer = null;

    /**
     * Create a DocumentReader with an empty setting
     */
    public DocumentReader() {
        this(null);
    }

    /**
     * Create a DocumentReader using the given setting
     */
    public DocumentReader(PropertyFile configuration) {
        setting = configuration;
        parser = null;
        pendingWords = new Vector();
        pendingMatches = new Vector();
        pendingNodes = new Vector();
        buffer = new StringBuffer();
        tokenizer = new WordTokenizer();
    }

    /**
     * Parse into the given group
     */
    public void parse(ReaderFactory group) throws IOException
    {
        if (parser == null) {
            return;
        }

        parser.parseInto(group.getRecordDefinition(), group);
    }

    public void close() {
        if (parser != null) {
            parser.close();
            parser = null;
        }
    }

    /**
     * Set the parser mode
     */
    public void setParserMode(int type) {
        mode = (short) type;
        if (parser == null) {
            return;
        }
        parser.setMode(type);
    }

    protected void finalize() {
        close();
    }

    /**
     * Get the next record
     *
     * @return the next record as a FieldRecord, or null if there are no more records
     */
    public FieldRecord getRecord() throws IOException {
        if (parser == null) {
            return null;
        }
        seek(0, 10000);

        FieldRecord nodeRec = null;

        nodeRec = parser.nextNode();

        refreshPending();

        return nodeRec;
    }

    private void loadNextWord() throws IOException {
        while (pendingWords.isEmpty()) {
            buffer.setLength(0);
            StringBuffer stBuff = parser.nextBuffer();

            buffer.append(stBuff);
            if (buffer.length() >= 1) {
                for (int i = 0; i < buffer.length(); ++i) {
                    if (FileUtil.isSpecialChar(buffer.charAt(i))) {
                        continue;
                    }
                    pendingWords = tokenizer.splitWords(buffer);
                    buffer.setLength(0);
                    if (!pendingWords.isEmpty()) {
                        buffer.append(pendingWords.firstElement());
                        pendingWords.removeElementAt(0);
                        return;
                    } else {
                        break;
                    }
                }
                /* only skippable characters were read */
                if (buffer.length() != 0) {
                    return;
                }
            } else {
                return;
            }
        }
        buffer.setLength(0);
        buffer.append(pendingWords.firstElement());
        pendingWords.removeElementAt(0);
    }

    public static Hashtable getFormatNames() {
        return formatNames;
    }

    public StringBuffer nextText() throws IOException {
        try {
            if (parser == null) {
                return null;
            }
            if (setting == null)   //parse plain?
            {
                return readPlain();
            }
            if (mode == 3) {
                return readNextWord();
            }
            if (hasPending) {
                buffer.setLength(0);
                if (!pendingMatches.isEmpty()) {
                    emitMatch();
                    return buffer;
                }
                while (true) {
                    if (pendingNodes.isEmpty()) {
                        hasPending = false;
                        break;
                    }

                    TextToken nodeIn = (TextToken) pendingNodes.firstElement();
                    pendingPrefix = nodeIn.getKind();
                    pendingMatches = tokenizer.tokenize(nodeIn);
                    pendingNodes.removeElementAt(0);
                    if (!pendingMatches.isEmpty()) {
                        emitMatch();
                        return buffer;
                    }
                }
            }
            if (!fillFromBuffer()) {
                emitWord();
            }
        } catch (Exception e) {

            Log.log("During Parsing - ", currentUrl + " Is not of correct format!!  Skipped File." , 1);
            buffer.setLength(0);
        }
        return buffer;
    }

    private boolean fillFromBuffer() throws IOException {

        while (pendingWords.isEmpty()) {
            buffer.setLength(0);
            StringBuffer stBuff = parser.nextBuffer();

            buffer.append(stBuff);
            int len;
            if ((len = buffer.length()) >= 1) {
                int i;
                for (i = 0; i < len; ++i) {
                    if (FileUtil.isSpecialChar(buffer.charAt(i))) {
                        continue;
                    }
                    pendingWords = tokenizer.splitWords(buffer);
                    if (!pendingWords.isEmpty()) {
                        emitWord();
                        return true;
                    } else {
                        break;
                    }
                }
                /* only skippable characters were read */
                if (i >= len) {
                    buffer.insert(0, '\u0001');
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    private void emitMatch() {
        buffer.setLength(0);
        buffer.append(pendingPrefix);
        buffer.append(pendingMatches.firstElement());
        pendingMatches.removeElementAt(0);
    }

    private void emitWord() {
        buffer.setLength(0);
        buffer.append('\u0001');
        buffer.append(pendingWords.firstElement());
        pendingWords.removeElementAt(0);
    }

    private void emitPendingMatch() {
        buffer.setLength(0);
        buffer.append(pendingMatches.firstElement());
        pendingMatches.removeElementAt(0);
    }

    public short select(DocumentEntry entry)
            throws OldFileCleanerException, ProtocolException, IOException

    {
        close();

        short fileformat = entry.detectDocumentType();

        switch (fileformat) {
            case 1:
            case 4:
                parser = new HtmlParser(setting);
                break;
            case 2:
            case 5:
                parser = new WordCompleter(setting);
                break;
            case 3:
                parser = new PostscriptParser(setting);
                break;
            case 6:
                parser = new PdfParser();
                break;
            case 7:
                parser = new MboxParser(setting);
                break;
            case 8:
                parser = new TextSink(setting);

                break;

            case 9:
                parser = new WordExtractor(setting);

                break;

            case 10:
                parser = new HtmlReader(setting);

                break;
            case 11:
                parser = new WorkbookReader(setting);
                break;
            case 12:
                parser = new WorkbookReader(setting);
                break;
            case 13:
                parser = new SlideShowParser(setting);
                break;
            default:
                throw new OldFileCleanerException("Unknown document type: " + fileformat);
        }
        currentUrl = entry.getUrl().toString();

        parser.open(entry.getUrl());

        return fileformat;
    }

    private StringBuffer readNextWord() throws IOException {
        StringBuffer stBuff = null;

        while (pendingWords.isEmpty()) {
            buffer.setLength(0);
            stBuff = parser.nextBuffer();
            buffer.append(stBuff);

            if (buffer.length() >= 1) {
                for (int i = 0; i < buffer.length(); ++i) {
                    if (FileUtil.isSpecialChar(buffer.charAt(i))) {
                        continue;
                    }
                    pendingWords = tokenizer.splitWords(buffer);
                    buffer.setLength(0);
                    if (!pendingWords.isEmpty()) {
                        buffer.append(pendingWords.firstElement());
                        pendingWords.removeElementAt(0);
                        buffer.insert(0, '\u0001');
                        return buffer;
                    } else {
                        break;
                    }
                }
            } else {
                return buffer;
            }
            /* only skippable characters were read */
            if (buffer.length() != 0) {
                buffer.insert(0, '\u0001');
                return buffer;
            }
        }
        buffer.setLength(0);
        buffer.append(pendingWords.firstElement());
        pendingWords.removeElementAt(0);
        buffer.insert(0, '\u0001'); ///insert word prefix
        return buffer;
    }

    private void refreshPending() {
        pendingNodes = parser.getResults();
        hasPending = pendingNodes.isEmpty() ? false : true;
    }

    public void seek(int mode, int maxNodes) throws IOException {
        if (parser == null) {
            return;
        }

        if (parser.seek(mode, maxNodes)) {
            refreshPending();
        }
    }

    private StringBuffer readPlain() throws IOException {
        if (hasPending) {
            buffer.setLength(0);
            if (!pendingMatches.isEmpty()) {
                emitPendingMatch();
            } else if (pendingNodes.isEmpty()) {
                loadNextWord();
                hasPending = false;
            } else {
                TextToken nodeIn = (TextToken) pendingNodes.firstElement();
                pendingMatches = tokenizer.tokenize(nodeIn);
                emitPendingMatch();
                pendingNodes.removeElementAt(0);
            }
        } else {
            loadNextWord();
        }
        return buffer;
    }
}
