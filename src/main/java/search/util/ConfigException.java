package search.util;

public class ConfigException extends IndexManager{
		/**
		 * Progress reports are ignored; every stage and percentage is dropped.
		 */
		public void reportProgress(int stage, int percComplete){
		}
}
