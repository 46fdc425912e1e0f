/*
 * Checked exception built either with no message or with a reason string.
 */
package search.util;

public class ConfigException2 extends Exception{

	public ConfigException2(){
		super();
	}
	
	public ConfigException2(String reason){
		super(reason);
	}
}
