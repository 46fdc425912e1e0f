package search.util;

/**
 * Constants relating to fields
 */
public interface FieldConstants {

    /**
     * A bare file name with no directory part.
     */
    String FIELDS_FILE = "Fields.lst";
    
}
