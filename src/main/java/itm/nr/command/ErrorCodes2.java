/*
 * Defines the numbered status strings that command handlers send as their reply line through
 * printError, each a decimal code, a space and a short message; as interface fields they are
 * implicitly public, static and final.
 */
package itm.nr.command;

import search.util.ResultCodes;

/**
 * Extending ResultCodes makes its members reachable through ErrorCodes2 as well; handlers here
 * refer to these values as ErrorCodes2.NAME.
 */
public interface ErrorCodes2 extends ResultCodes {
	// Error code constants

	public static String UNKNOWN_SERVER = "3 Unknown server";
    public static String ACCESS_DENIED = "4 Access denied";
	/**
	 * DeleteIndex sends this when the index it found reports isInverting, and the delete is
	 * refused.
	 */
	public static String INVERSION_IN_PROGRESS = "5 Indexing in progress";
	public static String UNKNOWN_PROPERTY = "6 Unknown property";
	/**
	 * SaveProperties sends this when AppSettings.save throws IOException.
	 */
	public static String UNABLE_SAVE_PROPERTIES = "7 Unable to save properties";
	/**
	 * FetchUrl appends a space and the exception's toString after this text, so the reply line
	 * carries the failure detail.
	 */
	public static String INVALID_URL = "8 Invalid URL";
    public static String ALREADY_LOGGED_IN = "9 Already logged in";
	public static String DATABASE_EXISTS = "10 NRindex already exists";
	public static String UNABLE_TO_CREATE_DATABASE = "11 Unable to create NRindex";
	/**
	 * DeleteIndex and OpenMapFile send this when the named index cannot be found.
	 */
	public static String NO_SUCH_DATABASE = "12 No such NRindex";
	public static String DATABASE_INCOMPLETE = "13 NRindex is incomplete";
	/**
	 * DeleteIndex sends this when the index is the default one or is searchable.
	 */
	public static String CANNOT_DELETE_ACTIVE_DATABASE = "14 Cannot delete active NRindex";
	public static String UNABLE_TO_OPEN_STOP_TERM_FILE = "15 Unable to open stop term file";
	public static String UNABLE_TO_SET_STOP_TERM = "16 Unable to set stop term";
	public static String NO_SUCH_FORMAT_TEMPLATE = "17 No such format template";
	public static String UNABLE_TO_OPEN_TEMPLATE_FILE = "18 Unable to open format template file";
	public static String UNABLE_TO_SET_CONTENTS = "19 Unable to set contents";
	/**
	 * DeleteFormatTemplate sends this when commitContents returns RESULT_REFERENCED.
	 */
	public static String FORMAT_TEMPLATE_IN_USE = "20 Unable to delete referenced format template";
	public static String UNABLE_TO_SET_FORMAT = "21 Unable to set format template";
	public static String FORMAT_TEMPLATE_DOES_NOT_EXIST = "22 Format template does not exist";
	public static String CANNOT_CLONE_INDEXING_DATABASE = "23 Cannot clone a NRindex that is currently being indexed";
	public static String UNABLE_TO_OPEN_MAP_FILE = "24 Unable to open map file";
	public static String INVALID_DIRECTORY = "25 Invalid directory";
	public static String UNABLE_TO_SET_MAP = "26 Unable to set map";
	public static String UNABLE_TO_DELETE_ALT_SERVER = "27 Unable to delete alternate server";
	public static String UNABLE_TO_SET_ALT_SERVER = "28 Unable to set alternate server";
	public static String UNKNOWN_ALT_SERVER = "29 Unknown alternate server";
	public static String UNABLE_TO_SET_PASSWORD = "30 Unable to set password";
	public static String TIME_HAS_PASSED = "31 Specified time has passed";
	public static String CANNOT_INVERT_ACTIVE_DATABASE = "32 Cannot index active NRindex";
	public static String UNABLE_TO_ACTIVATE_DATABASE = "33 Unable to activate NRindex";
	public static String CANNOT_OPEN_FORMAT_TEMPLATE = "34 Cannot open format template";
	public static String UNABLE_TO_SAVE_MAP = "35 Unable to save map";
	public static String UNABLE_TO_SAVE_STOP_TERM = "36 Unable to save stop terms";
	public static String UNABLE_TO_OPEN_URL_FILE = "37 Unable to open URL file";
	public static String UNABLE_TO_SAVE_URL_FILE = "38 Unable to save URL file";
	/**
	 * SetUrlEntry sends this only when addEntry throws IOException; all its argument checks reply
	 * with code 1 instead.
	 */
	public static String UNABLE_TO_SET_URL = "39 Unable to set URL";
	/**
	 * DeleteFormatTemplate sends this for any IOException from commitContents.
	 */
	public static String UNABLE_TO_SAVE_FORMAT_TEMPLATE = "40 Unable to save format template";
	public static String PROXY_CONNECTION_FAILED = "41 Unable to establish connection to remote server";
	public static String UNABLE_TO_OPEN_EXT_FILE = "42 Unable to open extensions file";
	public static String UNABLE_TO_SET_EXT = "43 Unable to set extension";
	public static String INVALID_PARSER = "44 Invalid parser";
	public static String UNABLE_TO_SAVE_EXT = "45 Unable to save extension";
	public static String UNSUPPORTED_PROTOCOL = "46 Unsupported internet protocol";
	/**
	 * DeleteFormatTemplate sends this when commitContents returns RESULT_DEFAULT, meaning the name
	 * matched a catalog template.
	 */
	public static String CANNOT_DELETE_DEFAULT_TEMPLATE = "47 Cannot delete default template";
	public static String DEMO_EXPIRED = "48 Demo version has expired";
	/**
	 * No constant here carries 49 or 50, so the numbers jump from 48 to 51.
	 */
	public static String UNABLE_TO_SAVE_FIELDS = "51 Unable to save fields";
	public static String UNABLE_TO_UPDATE_STATE = "52 Unable to update the state of the NRindex";
	public static String UNABLE_TO_SAVE_COMMENT = "53 Unable to update the NRIndex comment field";
	public static String UNABLE_TO_UPDATE_TUNING = "54 Unable to update the NRIndex tuning parameters";
	public static String UNABLE_TO_OPEN_USER_FIELDS_FILE = "55 Unable to open user-defined fields file";
	public static String UNABLE_TO_SET_USER_FIELDS = "56 Unable to set user-defined field";
	public static String UNABLE_TO_SAVE_USER_FIELDS = "57 Unable to save user-defined fields";
	public static String NO_URL = "58 Empty File";
	public static String CRAWLER_ERROR = "59 A error found while getting status for crawler";
}
