/*
 * Shared constants: short format codes from 0, for auto-detection, to 13, two int modes, two int
 * sizes and short section kinds. The groups reuse values, so 1 stands for HTML, raw and paragraph
 * alike, and a reader must know from context which group a value belongs to.
 */
package app.document;

public interface AdminListener {

    public static final short autoDetect = 0;
    public static final short HTML = 1;
    public static final short text = 2;
    public static final short PS = 3;
    public static final short SHTML = 4;
    public static final short DP = 5;
    public static final short PDF = 6;
    public static final short MAIL = 7;
    public static final short QuickS = 8;
    public static final short DOC = 9;
    public static final short XML = 10;
    public static final short XLS = 11; /* Excel*/
    public static final short XLW = 12; /* Excel*/
    public static final short PPT = 13; /* PowerPoint*/
    public static final int raw = 1;
    public static final int word = 2;
    public static final int FIELDS_MAX_BYTE = 1000;
    public static final int START_SIZE = 20000;
    
    public static final short paragraph = 1;
    public static final short anchor = 2;
    public static final short document = 3;
    public static final short paging = 4;
}
