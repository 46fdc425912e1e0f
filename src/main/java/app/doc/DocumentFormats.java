/*
 * Shared numeric codes: document formats 1 to 13 with 0 for automatic detection, document units 1
 * to 4, two int modes, a byte limit for fields and a starting size.
 */
package app.doc;

/**
* Constants for document formats, document units and compression types.
*/
public interface DocumentFormats {
    public static final short autoDetect = 0;
    public static final short HTML = 1,  
    text = 2,         
    PS = 3,           
    SHTML = 4,          
    DP = 5,             
    PDF = 6,
    MAIL = 7,
    QuickS = 8,
    DOC = 9,
    XML = 10,
    XLS = 11,
    XLW = 12,
    PPT = 13;
    public static final short paragraph   = 1, 
                              anchor      = 2, 
                              document     = 3,
                              paging      = 4;

    public static final int raw = 1;
    public static final int word = 2;

    public static final int FIELDS_MAX_BYTE   = 1000;

    public static final int START_SIZE = 20000;
}
