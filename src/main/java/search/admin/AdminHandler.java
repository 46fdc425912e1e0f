/*
 * Administers the file list that feeds indexing: it maps request keywords to command handlers,
 * walks directories to print one line per indexable file, and stages list lines for a commit.
 * Lines queued by addLine go into two static vectors, and commitFileList writes the parser lines
 * before the plain ones into FileList.tmp, then renames that file over the index file. All output
 * state (printer, fileOutput, baseDir, pendingCount2) is static, so a second open replaces the
 * first across every instance. The call order is openIndexFile, then addLine or writeLine, then
 * commitFileList or discardTmpFile; closeFiles ends a list opened with openFileList.
 */
package search.admin;

import app.document.AdminListener;
import app.document.DocumentParser;
import itm.nr.index2.PathUtil;
import itm.nr.index3.Database;
import search.util.DirectoryNotFoundException;
import search.util.FileNotDirectoryDialog;
import search.util.ItemNotFoundException;
import search.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 유저 Command핸들러
 */
public class AdminHandler extends CrawlerHandler
        implements AdminListener, FileNameConstants {

    /**
     * Maps one-letter type codes to integer codes, e.g. "H" gives 1 and "D" gives 5; read by
     * getTypeCode and isTypeCode.
     */
    private static Hashtable typeCodes   = new Hashtable();
    /**
     * Only "P" (1) and "D" (3) are parser codes here; any other letter fails getParserCode and
     * isParserCode.
     */
    private static Hashtable parserCodes = new Hashtable();


    static {
        typeCodes.put("A", new Integer(0));
        typeCodes.put("D", new Integer(5));
        typeCodes.put("H", new Integer(1));
        typeCodes.put("T", new Integer(2));
        typeCodes.put("P", new Integer(3));
        typeCodes.put("S", new Integer(4));
        typeCodes.put("F", new Integer(6));
        typeCodes.put("M", new Integer(7));
        typeCodes.put("Q", new Integer(8));
        typeCodes.put("W", new Integer(9));
        typeCodes.put("X", new Integer(10));
        typeCodes.put("E", new Integer(11));
        typeCodes.put("L", new Integer(12));
        typeCodes.put("B", new Integer(13));
        parserCodes.put("P", new Integer(1));
        parserCodes.put("D", new Integer(3));
    }


    /**
     * Name of the committed list file inside baseDir; this class never assigns it, so it must be
     * set before openIndexFile or commitFileList runs.
     */
    protected static String indexFileName;
    protected static FileOutputStream fileOutput;
    protected static PrintStream printer;
    /**
     * Reset to zero by openIndexFile and by a commitFileList that had lines to write.
     */
    private static int pendingCount2;    // number of added but not committed files
    /**
     * Directory that holds every list file; set by openIndexFile and openFileList.
     */
    private static String baseDir;

    /**
     * Queued lines whose last field is not the text "null"; flushLines writes these before
     * plainLines.
     */
    public static Vector parserLines = new Vector();
    public static Vector plainLines = new Vector();
    public static CrawlerThread2 activeIndex = null;
    public static String activeIndexName = null;
    public static boolean busy = false;


    /**
     * Registers the command keywords this handler answers, with every command writing to the same
     * output stream.
     */
    public AdminHandler(PrintStream output) {
        super(output);
        handlers = new Hashtable();
        handlers.put("GET",           new FileListHandler(output));
        handlers.put("NEW",          new LoadFileListCommand(output));
        handlers.put("SAVE",               new SaveUrlCommand(output));
        handlers.put("SET",         new SetUrlHandler(output));

        // for URLCrawler
        handlers.put("NEW_CRAWLER",        new OpenStopTermHandler(output));
        handlers.put("SET_CRAWLER",          new SetUrlCommand(output));
        handlers.put("SAVE_CRAWLER",          new SaveUrlListCommand(output));
    }


    /**
     * Only calls the superclass constructor and leaves handlers unassigned here, unlike the
     * one-argument constructor.
     */
    public AdminHandler(PrintStream output, int events) {
        super(output);
    }


    private static String getLogName() {
        return "NRCPURL";
    }


    /**
     * 대기 중인 줄을 쓰고 'FileList.tmp'를 인덱스 파일 이름으로 바꾼다.
     * 추가된 줄이 없으면 두 파일을 지운다.
     */
    protected static void commitFileList()
            throws IOException {

        // Queued lines must be written while printer is still open, so this runs before the close
        // below; it needs openIndexFile to have been called.
        flushLines();

        if (printer == null) throw new IOException();
        printer.close();            /* close the output file */
        // PrintStream.close already closes the underlying stream, so any error from this second
        // close is ignored.
        try {
            fileOutput.close();    /* close the output file */
        } catch (IOException e) {
        }
        printer = null;
        fileOutput = null;

        // No line was added since openIndexFile, so both the index file and the empty temporary
        // file are removed; a delete that returns false, including one for a file that does not
        // exist, raises IOException.
        if (pendingCount2 == 0) {
            File f1 = new File(baseDir + File.separator + indexFileName);
            File f2 = new File(baseDir + File.separator + URLTmpFile_);
            if (!f1.delete()) throw new IOException();
            if (!f2.delete()) throw new IOException();
        } else {    /* pendingCount2 > 0 */
            pendingCount2 = 0;
            File f1 = new File(baseDir + File.separator + indexFileName);
            File f2 = new File(baseDir + File.separator + URLTmpFile_);
            // The old index file is removed before renameTo, whose result depends on the platform
            // when the target already exists.
            if (f1.exists() && !f1.delete())
            {
                throw new IOException();
            }
            if (!f2.renameTo(f1))
                throw new IOException();
            // flushLines has already written the queued lines, so the lists are emptied for the
            // next batch.
            clearLists();    /* Initialize lists */
        }
    }


    protected static void closeFiles()
            throws IOException {

        if (printer == null) throw new IOException();
        printer.close();            /* close the output file */
        try {
            fileOutput.close();    /* close the output file */
        } catch (IOException e) {
        }
        printer = null;
        fileOutput = null;
    }


    /**
     * Throws ItemNotFoundException for a letter that is not in typeCodes, e.g. "Z"; for "T" it
     * returns 2.
     */
    public static int getTypeCode(String code)
            throws ItemNotFoundException {

        Integer val = (Integer) typeCodes.get(code);
        if (val == null)
            throw new ItemNotFoundException();
        return val.intValue();
    }


    /**
     * FileListProcessor를 시작하고 stopRequested가 설정될 때까지 기다린다.
     *
     * @param index     : DB
     * @param fl        : 색인을 진행할 파일 목록
     * @param t         : 사용하지 않음
     */
    public static void runAndWait(Database index, String fl, Thread t)
            throws IOException, ItemNotFoundException {

        new FileListProcessor(index, fl);
        // Clearing the stop flag before polling means a value left true from earlier does not end
        // the wait; the method returns only after another thread sets
        // CrawlerHandler.stopRequested, checked every 2000 ms.
        CrawlerHandler.stopRequested = false;
        while (!CrawlerHandler.stopRequested)
            sleepMs(2000);
    }


    /**
     * 파일 이름의 확장자에 맞는 파서 번호를 얻는다.
     *
     * @param url       : url
     * @param pTable    : 확장자,파서 Propertys
     *
     * @return 맞는 확장자가 없거나 파서를 알 수 없는 경우 null
     */
    public static String findParser(String url, DirectoryNotFoundException pTable) {

        /* Find the parser to use for this file */
        Enumeration en = pTable.propertyNames();
        // Each extension pattern in pTable is compared case-insensitively with the end of the url,
        // so the pattern ".pdf" matches "Report.PDF"; the first match in enumeration order
        // decides, and Properties enumerates its keys in no fixed order.
        while (en.hasMoreElements()) {
            String pattern = (String) en.nextElement();
            String type = pattern.toLowerCase();
            if (!url.toLowerCase().endsWith(type))
                continue;
            // The pattern's value is a parser name, which DocumentParser's parser table turns into
            // a parser number; an unknown name ends the search with null instead of trying the
            // other patterns.
            Integer parser = (Integer) DocumentParser.getParserTable().get(pTable.getProperty(pattern));
            if (parser == null) {
                Log.log(getLogName(), "Extension file specifies an unknown parser", 1);
                return null;
            } else
                return parser.toString();
        }

        // Reached when no pattern matched the url.
        return null;
    }


    /**
     * StringTokenizer로 토큰을 추출한다.
     */
    public Vector tokenize(String line, String delim) {

        // A null line gives an empty vector; StringTokenizer skips empty tokens, so "a,,b" with
        // the delimiter "," gives [a, b].
        Vector result = new Vector();
        if (line != null) {
            StringTokenizer st = new StringTokenizer(line, delim);
            while (st.hasMoreTokens())
                result.addElement(st.nextToken());
        }
        return result;
    }


    /**
     * True when code is a key of typeCodes; unlike getTypeCode it never throws.
     */
    protected static boolean isTypeCode(String code) {

        Integer val = (Integer) typeCodes.get(code);
        if (val != null)
            return true;
        else
            return false;
    }


    protected static boolean isParserCode(String code) {
        Integer val = (Integer) parserCodes.get(code);
        if (val != null)
            return true;
        else
            return false;
    }


    /**
     * Opens flFileName directly for writing and truncates any existing content; it uses neither
     * the temporary file nor the pending count that openIndexFile sets up, and closeFiles ends it.
     */
    protected static void openFileList(String baseDir, String flFileName)
            throws IOException {

        AdminHandler.baseDir = baseDir;

        // Cleared first so that if the stream cannot be opened, later writes see a null printer
        // and throw IOException.
        printer = null;
        fileOutput = null;
        File listFile = new File(baseDir + File.separator + flFileName);
        if (listFile.exists() && !listFile.canWrite())
            throw new IOException();
        fileOutput = new FileOutputStream(AdminHandler.baseDir + File.separator + flFileName);
        printer = new PrintStream(fileOutput);
    }


    protected static void openIndexFile(String baseDir)
            throws IOException {

        // Runs while baseDir and printer still describe any earlier open list, so that list's
        // temporary file and queued lines are dropped first.
        discardTmpFile();

        AdminHandler.baseDir = baseDir;
        printer = null;
        fileOutput = null;

        pendingCount2 = 0;
        // The index file and FileList.lst must both be writable if they exist, although only
        // FileList.tmp is opened here; FileOutputStream truncates that file.
        File listFile = new File(baseDir + File.separator + indexFileName);
        if (listFile.exists() && !listFile.canWrite())
            throw new IOException();
        File listFile2 = new File(baseDir + File.separator + URLFile_);
        if (listFile2.exists() && !listFile2.canWrite())
            throw new IOException();
        fileOutput = new FileOutputStream(AdminHandler.baseDir + File.separator + URLTmpFile_);
        printer = new PrintStream(fileOutput);
    }


    /**
     * Throws ItemNotFoundException for any letter other than "P" or "D"; for "D" it returns 3.
     */
    public static int getParserCode(String code)
            throws ItemNotFoundException {

        Integer val = (Integer) parserCodes.get(code);
        if (val == null)
            throw new ItemNotFoundException();
        return val.intValue();
    }


    /**
     * 디렉토리 아래의 파일 목록을 출력한다.
     *     url parser mode size_mtime
     */
    public static void listFiles(Database index, PrintStream output, String url, int mode, DirectoryNotFoundException pTable, int parser) {

        // Prints one line per visible file under the directory that url maps to and recurses into
        // subdirectories with the same arguments; e.g. parser 1, mode 2, size 512 and lastModified
        // 900 give "/docs/a.txt 1 2 512_900".
        url = PathUtil.normalize(url);

        // resolveFilePath has already logged an unmappable url, so nothing is printed.
        String dirPath = resolveFilePath(index, url);
        if (dirPath == null)
            return;

        // The first pass uses the mapped path as it is; the second pass runs only when that path
        // is not a listable directory and retries with "." appended, and the return after a
        // successful pass ends the loop.
        for (int i = 0; i < 2; i++) {
            if (i == 1)    /* Try contents of a directory listing */
            {
                dirPath = dirPath + ".";
            }
            File record = new File(dirPath);
            if (!record.exists() || !record.isDirectory())    /* No such parent directory */
                continue;


            /* Get list of children for the parent directory */
            String subDir[] = record.list();
            if (subDir == null)
                continue;

            for (int j = 0; j < subDir.length; j++) {

                File child = new File(record, subDir[j]);    /* Get subsequent level dir or file */

                // Names that start with "." are skipped, so such files are not listed and such
                // directories are not entered.
                if (subDir[j].startsWith("."))    /* skip hidden files */
                    continue;
                /* Get the URL name */
                if (url.endsWith("/"))
                    url = url.substring(0, url.length() - 1);

                // The trailing slash is stripped from url beforehand so the join yields one "/",
                // e.g. "/docs/" and "a.txt" give "/docs/a.txt".
                String subURL = url + "/" + PathUtil.normalize(subDir[j]);

                subURL = PathUtil.canonicalize(subURL);

                if (child.isDirectory())            /* Process directory or file */
                {
                    /* recurse down the directory tree */
                    listFiles(index, output, subURL, mode, pTable, parser);
                } else            /* A file? */
                {
                    String fileParser;
                    // Parser 0 means each file's parser is chosen from pTable by its extension,
                    // and files with no known parser are left out; any other number is used for
                    // every file.
                    if (parser == 0)    /* Unknown type */
                    {
                        fileParser = findParser(subDir[j], pTable);
                        if (fileParser == null)
                            continue;        /* Reject this type */
                    } else
                        fileParser = String.valueOf(parser);

                    /* Write to the ouput file. */
                    long size = child.length();
                    long modTime = child.lastModified();
                    output.println(subURL + " " + fileParser + " " + mode + " " + size + "_" + modTime);
                }
            }
            return;
        }    /* Main for() loop */
    }


    protected static void clearLists() {
        plainLines.removeAllElements();
        parserLines.removeAllElements();
    }


    /**
     * 대기 중인 줄을 버리고, 출력이 열려 있으면 FileList.tmp를 지운다.
     */
    public static void discardTmpFile() {
        clearLists();    /* Throw away queued lines */
        if (printer == null)    /* Index was not open for write? */
            return;
        File f = new File(baseDir + File.separator + URLTmpFile_);
        // The result of delete is ignored, so a missing FileList.tmp is not an error.
        f.delete();
    }


    protected static void addLine(String url, String pTable,
                                  String nodeType, String oType,
                                  String semType, String text)
            throws IOException {

        // Fails with IOException unless an output is open, even though the line is only queued
        // here.
        if (printer == null) throw new IOException();

        /* Allocate one line */
        String line = url + " " + pTable + " " + nodeType + " " + oType + " " + semType + " " + text;

        // The literal text "null", not a null reference, sends a line to plainLines, e.g. "u p n o
        // s null"; every call adds one to pendingCount2.
        if (text.equals("null"))    /* Put it on the proper list */
            plainLines.addElement(line);
        else
            parserLines.addElement(line);
        pendingCount2++;
    }


    protected static void setFlags(boolean nr, boolean crawler) {

        CrawlerHandler.state.setCrawlerRunning2(nr, CrawlerState.DEFAULT_STATE);
        CrawlerHandler.state.setNrRunning2(crawler);
    }


    protected static void writeLine(String line)
            throws IOException {

        if (printer == null)
            throw new IOException();

        // The marker "null_" is written as an empty line; any other line is written unchanged,
        // bypassing both queues and pendingCount2.
        if (line.equals("null_"))
            printer.println("");
        else
            printer.println(line);
    }


    protected static void setMode(int idx, boolean activeFlag) {

        // Stores idx as CrawlerHandler.lastEventIndex and passes activeFlag to the stop setting of
        // the shared crawler state.
        CrawlerHandler.lastEventIndex = idx;
        CrawlerHandler.state.setCrawlerStop2(activeFlag);
    }


    /**
     * parserLines, plainLines를 파일에 쓴다.
     */
    protected static void flushLines() {

        // Parser lines come before plain lines in the file, whatever order addLine received them
        // in; the lists are not cleared here.
        for (int i = 0; i < parserLines.size(); i++)
            printer.println((String) parserLines.elementAt(i));

        for (int i = 0; i < plainLines.size(); i++)
            printer.println((String) plainLines.elementAt(i));
    }


    /**
     * URL -> 실제 색인될 물리적인 파일위치
     */
    public static String resolveFilePath(Database index, String oUrl) {

        String url = PathUtil.normalize(oUrl);
        // A url that ends in "|" gets "/" appended before the mapping lookup.
        if (url.endsWith("|"))
            url += "/";

        /* Find the parent directory name from the extensions file */
        Vector mapping = null;
        try {
            // findMapping is expected to return two elements, the url prefix and the directory it
            // maps to; a result of any other size is logged and gives null.
            mapping = FileMapCommand.findMapping(index, url);
        } catch (IOException e) {
            Log.log(getLogName(), "(1) Unable to get URL-file mapping for " + url, 2);
            return null;
        } catch (FileNotDirectoryDialog tnfe) {
            Log.log(getLogName(), "(3) Unable to get URL-file mapping for " + url, 2);
            return null;
        }

        if (mapping.size() != 2) {
            Log.log(getLogName(), "(2) Unable to get URL-file mapping for " + url, 2);
            return null;
        }

        String parent = (String) mapping.elementAt(0);
        String de = (String) mapping.elementAt(1);

        if (!de.endsWith("/"))
            de += "/";

        /* Append the rest of the file to the directory */
        String relative = url.substring(parent.length());

        // The part of url after the mapped prefix is appended to the directory, e.g. prefix
        // "/docs/", directory "/data" and url "/docs/a/b.txt" give "/data/a/b.txt".
        return de + relative;
    }


    public static void sleepMs(int shortTime) {

        try {
            // An interrupt only cuts the sleep short and is swallowed.
            Thread.sleep(shortTime);
        } catch (InterruptedException ie) {
        }
    }


    /**
     * 상태 변경 값이 주어진 값과 같은 동안 계속 대기
     */
    public static void waitWhileState(boolean state) {

        // Polls the shared crawler state every 100 ms and returns once its status-change value
        // differs from state; interrupts are ignored, so that change is the only way out.
        while (CrawlerHandler.state.getCrawlerStatusChange2() == state) {
            try {    /* sleep some */
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
    }
}
