package search.util;

/**
 * Name of the fields list file
 */
public interface FieldListFile {
  /**
   * A bare file name with no directory part.
   */
  String FIELDS_FILE_NAME = "Fields.lst";
}
