/*
 * Holds a name, a value and an integer level. Both checks use only the level, so level 1 is
 * exclusive only, level 2 is both, and 3 or more is above one only.
 */
package search.util;

/**
 * Class for representing a setting line
 *
 */
public class Setting {
	private String name;
	private String value;
	private int level;

	public Setting(String n, String v, int l) {
		name = n;
		value = v;
		level = l;
	}

	public boolean isLevelAboveOne() {
		return (level > 1);
	}

	public boolean isExclusive() {
		return (level < 3);
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setLevel(int l) {
		level = l;
	}

	public void setName(String n) {
		name = n;
	}

	public void setValue(String v) {
		value = v;
	}
}
