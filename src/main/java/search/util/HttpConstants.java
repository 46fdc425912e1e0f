package search.util;

/**
 * HTTP constants
 */

public interface HttpConstants {

    /* Http version */
    String HTTP_VERSION = "1.0";
    /* MIME information */
    String MIME_TEXT_PLAIN = "text/plain";
    String MIME_TEXT_HTML = "text/html";
    String MIME_IMAGE_GIF = "image/gif";
    String MIME_IMAGE_JPG = "image/jpg";
    String MIME_OCTET_STREAM = "application/octet-stream";
    /* Special constants */
    String CRLF = "\r\n"; 
    String DEFAULT_PAGE = "search.html";  /* The default page */
    /**
     * Same size as the buffer in FileUtil.copyFile, which uses its own literal.
     */
    int BUFFER_SIZE = 2048;            /* Buffer size */

    int MODE_SINGLE = 1;
    int MODE_DOUBLE = 2;
    int MODE_QUAD = 4;
}
