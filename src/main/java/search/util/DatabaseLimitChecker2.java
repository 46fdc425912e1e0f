/*
 * Mutable holder of a name, a value and a count, with two tests on the count.
 */
package search.util;

public class DatabaseLimitChecker2 {

	private String name;
	private String value;
	private int count;

	public DatabaseLimitChecker2(String key, String value, int count) {
		this.name = key;
		this.value = value;
		this.count = count;
	}

	public boolean isMultiple() {
		return (count > 1);
	}

	/**
	 * A count of 2 is both multiple and low; 0 or 1 is low only; 3 or more is neither.
	 */
	public boolean isLow() {
		return (count < 3);
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setCount(int val) {
		count = val;
	}

	public void setName(String val) {
		name = val;
	}

	public void setValue(String val) {
		value = val;
	}
}
