/*
 * Holds three parallel 4096-entry tables: int prefixes, int lengths and byte values.
 */
package jpdf.viewer;

class CodeTables
{
  int[] prefixTable = new int[4096];
  int[] lengthTable = new int[4096];
  byte[] valueTable = new byte[4096];
}
