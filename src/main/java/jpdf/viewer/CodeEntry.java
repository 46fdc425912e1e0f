package jpdf.viewer;

/** One code of a CCITT fax code table: the bits read and the value they stand for. */
class CodeEntry
{
  final short code;
  final short value;

  CodeEntry(int code, int value)
  {
    this.code = (short)code;
    this.value = (short)value;
  }
}
