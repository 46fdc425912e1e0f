/*
 * Supplies a ProgressReporter whose reportProgress ignores every stage and percentage it is given.
 */
package search.util;

public class ConfigException extends ProgressReporter{
		public void reportProgress(int stage, int percComplete){
		}
}
