/*
 * Shared limits for the indexing classes: the 50000-byte block buffer, the 62-character term cap
 * and the '!' joining bigrams.
 */
package app.index.invert;

public interface IndexConstants {
	final static int MAX_ENTRIES=30000;
	final static int BUFFER_SIZE=50000;
	final static int MAX_TERM_LENGTH=62;
	final static int LEVEL_ONE=1;
	final static int LEVEL_TWO=2;
	final static int GROUP_SIZE=2;
	final static int LEVEL_THREE=3;
	final static int LEVEL_FOUR=4;
	final static int LEVEL_FIVE=5;
	final static char SEPARATOR='!';
}
