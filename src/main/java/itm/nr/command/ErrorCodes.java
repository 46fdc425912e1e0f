package itm.nr.command;

/**
 * provides constants for the NRCP error codes
 */

public class ErrorCodes {

	// 00
	public static final String OK = "0 OK";
	// 01
	public static final String SYNTAX_ERROR = "1 Syntax Error";
	// 02
	public static final String NOT_SUPPORTED = "2 Not supported";
	// 03
	public static final String UNKNOWN_SERVER = "3 Unknown server";
	// 04
	public static final String ACCESS_DENIED = "4 Access denied";
	// 05
	public static final String INDEXING_IN_PROGRESS 
		= "5 Indexing in progress";
	// 06
	public static final String UNKNOWN_PROPERTY = "6 Unknown property";
	// 07
	public static final String SAVE_PROPERTIES_FAILED 
		= "7 Unable to save properties";
	// 08
	public static final String INVALID_URL = "8 Invalid URL";
	// 09
	public static final String ALREADY_LOGGED_IN = "9 Already logged in";
	// 10
	public static final String INDEX_EXISTS 
		= "10 NRindex already exists";
	// 11
	public static final String INDEX_CREATE_FAILED 
		= "11 Unable to create NRindex";
	// 12
	public static final String NO_SUCH_INDEX 
		= "12 No such NRindex";
	// 13
	public static final String INDEX_INCOMPLETE 
		= "13 NRindex is incomplete";
	// 14
	public static final String CANNOT_DELETE_ACTIVE_INDEX 
		= "14 Cannot delete active NRindex";
	// 15
	public static final String STOP_TERM_FILE_OPEN_FAILED 
		= "15 Unable to open stop term file";
	// 16
	public static final String STOP_TERM_SET_FAILED 
		= "16 Unable to set stop term";
	// 17
	public static final String NO_SUCH_TEMPLATE 
		= "17 No such format template";
	// 18
	public static final String TEMPLATE_FILE_OPEN_FAILED 
		= "18 Unable to open format template file";
	// 19
	public static final String CONTENTS_SET_FAILED 
		= "19 Unable to set contents";
	// 20
	public static final String TEMPLATE_DELETE_REFERENCED 
		= "20 Unable to delete referenced format template";
	// 21
	public static final String TEMPLATE_SET_FAILED 
		= "21 Unable to set format template";
	// 22
	public static final String TEMPLATE_NOT_EXIST 
		= "22 Format template does not exist";
	// 23
	public static final String CANNOT_CLONE_ACTIVE_INDEX 
		= "23 Cannot clone a NRindex that is currently being indexed";
	// 24
	public static final String MAP_FILE_OPEN_FAILED 
		= "24 Unable to open map file";
	// 25
	public static final String INVALID_DIRECTORY 
		= "25 Invalid directory";
	// 26
	public static final String MAP_SET_FAILED = "26 Unable to set map";
	// 27
	public static final String ALT_SERVER_DELETE_FAILED 
		= "27 Unable to delete alternate server";
	// 28
	public static final String ALT_SERVER_SET_FAILED 
		= "28 Unable to set alternate server";
	// 29
	public static final String UNKNOWN_ALT_SERVER 
		= "29 Unknown alternate server";
	// 30
	public static final String PASSWORD_SET_FAILED 
		= "30 Unable to set password";
	// 31
	public static final String TIME_PASSED 
		= "31 Specified time has passed";
	// 32
	public static final String CANNOT_INDEX_ACTIVE_INDEX 
		= "32 Cannot index active NRindex";
	// 33
	public static final String INDEX_ACTIVATE_FAILED 
		= "33 Unable to activate NRindex";
	// 34
	public static final String TEMPLATE_OPEN_FAILED 
		= "34 Cannot open format template";
	// 35
	public static final String MAP_SAVE_FAILED 
		= "35 Unable to save map";
	// 36
	public static final String STOP_TERMS_SAVE_FAILED 
		= "36 Unable to save stop terms";
	// 37
	public static final String URL_FILE_OPEN_FAILED 
		= "37 Unable to open URL file";
	// 38
	public static final String URL_FILE_SAVE_FAILED 
		= "38 Unable to save URL file";
	// 39
	public static final String URL_SET_FAILED 
		= "39 Unable to set URL";
	// 40
	public static final String TEMPLATE_SAVE_FAILED 
		= "40 Unable to save format template";
	// 41
	public static final String CONNECTION_FAILED 
		= "41 Unable to establish connection to remote server";
	// 42
	public static final String EXTENSIONS_FILE_OPEN_FAILED
		= "42 Unable to open extensions file";
	// 43
	public static final String EXTENSION_SET_FAILED
		= "43 Unable to set extension";
	// 44
	public static final String INVALID_PARSER 
		= "44 Invalid parser";
	// 45
	public static final String EXTENSION_SAVE_FAILED 
		= "45 Unable to save extension";
	// 46
	public static final String UNSUPPORTED_PROTOCOL 
		= "46 Unsupported internet protocol";
	// 47
	public static final String CANNOT_DELETE_DEFAULT_TEMPLATE 
		= "47 Cannot delete default template";
	// 48
	public static final String DEMO_EXPIRED 
		= "48 Demo version has expired";

}
