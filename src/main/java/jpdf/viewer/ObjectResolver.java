package jpdf.viewer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the objects of one PDF file: the cross-reference table says where each object starts,
 * and each object is read once and kept.
 */
class ObjectResolver
{
  private static final String LENGTH_KEY = "/Length".intern();
  private static final String FILTER_KEY = "/Filter".intern();
  private static final String DECODE_PARMS_KEY = "/DecodeParms".intern();

  private FileInput file;
  private RangeStream fileStream;
  /** Offsets count from the "%PDF-" header, which may follow some other bytes. */
  private int base;
  private Hashtable offsets = new Hashtable();
  private Hashtable objects = new Hashtable();

  ObjectResolver(FileInput file, RangeStream fileStream, int base)
  {
    this.file = file;
    this.fileStream = fileStream;
    this.base = base;
  }

  /** Returns the object that ref names, or null when the file has no such object. */
  static Object resolve(FontFile ref)
  {
    return ref.resolver.getObject(ref.number);
  }

  /**
   * Reads the cross-reference section at the given offset and returns its trailer. An object
   * that a newer section, read earlier, already placed keeps that place.
   */
  PdfDictionary readXref(int offset) throws PdfException
  {
    // the lexer opens the stream, which notes where the file was read before
    RangeStream rs = new RangeStream(file, base + offset, -1, fileStream);
    try
    {
      PdfLexer lex = new PdfLexer(rs);
      if (lex.nextToken() != "xref")
      {
        throw new PdfException("No cross-reference table at " + offset);
      }
      Object token = lex.nextToken();
      while (token instanceof Integer)
      {
        int first = ((Integer)token).intValue();
        Object count = lex.nextToken();
        for (int i = 0; count instanceof Integer && i < ((Integer)count).intValue(); i++)
        {
          Object position = lex.nextToken();
          lex.nextToken();
          Integer key = new Integer(first + i);
          if (lex.nextToken() == "n" && position instanceof Integer && !offsets.containsKey(key))
          {
            offsets.put(key, position);
          }
        }
        token = lex.nextToken();
      }
      if (token != "trailer" || !((token = readValue(lex, lex.nextToken(), this)) instanceof PdfDictionary))
      {
        throw new PdfException("No trailer after the cross-reference table at " + offset);
      }
      return (PdfDictionary)token;
    }
    finally
    {
      rs.reset();
    }
  }

  Object getObject(int number)
  {
    Integer key = new Integer(number);
    Object value = objects.get(key);
    if (value == null && offsets.get(key) != null)
    {
      value = readObject(number, ((Integer)offsets.get(key)).intValue());
      if (value != null)
      {
        objects.put(key, value);
      }
    }
    return value;
  }

  private Object readObject(int number, int offset)
  {
    // the lexer opens the stream, which notes where the file was read before
    RangeStream rs = new RangeStream(file, base + offset, -1, fileStream);
    try
    {
      PdfLexer lex = new PdfLexer(rs);
      Object objectNumber = lex.nextToken();
      lex.nextToken();
      if (!(objectNumber instanceof Integer) || ((Integer)objectNumber).intValue() != number || lex.nextToken() != "obj")
      {
        PdfErrors.report(base + offset, "Object " + number + " not found");
        return null;
      }
      Object value = readValue(lex, lex.nextToken(), this);
      if (lex.nextToken() != "stream")
      {
        return value;
      }
      if (!(value instanceof PdfDictionary))
      {
        PdfErrors.report(base + offset, "Stream of object " + number + " has no dictionary");
        return null;
      }
      // the data begins after the end of the "stream" line
      lex.skipLine();
      int start = lex.getPosition();
      PdfDictionary dict = (PdfDictionary)value;
      Object length = dict.getValue(LENGTH_KEY);
      if (!(length instanceof Integer))
      {
        PdfErrors.report(start, "Stream of object " + number + " has no length");
        return null;
      }
      ByteSource stream = new RangeStream(file, start, ((Integer)length).intValue(), fileStream);
      stream = decode(stream, dict.getValue(FILTER_KEY), dict.getValue(DECODE_PARMS_KEY));
      stream.dictionary = dict;
      return stream;
    }
    finally
    {
      rs.reset();
    }
  }

  /**
   * Returns token itself, or the whole array or dictionary that it begins. "n g R" within them
   * becomes a reference of resolver.
   */
  static Object readValue(PdfLexer lex, Object token, ObjectResolver resolver)
  {
    if (token != "[" && token != "<<")
    {
      return token;
    }
    Object end = (token == "[") ? "]" : ">>";
    Vector items = new Vector();
    Object item;
    while ((item = lex.nextToken()) != end && !(item instanceof PdfEof))
    {
      int n = items.size();
      if (item == "R" && n >= 2 && items.elementAt(n - 2) instanceof Integer
          && items.elementAt(n - 1) instanceof Integer)
      {
        item = new FontFile(((Integer)items.elementAt(n - 2)).intValue(),
                         ((Integer)items.elementAt(n - 1)).intValue(), resolver);
        items.setSize(n - 2);
      }
      items.addElement(readValue(lex, item, resolver));
    }
    if (token == "[")
    {
      PdfArray array = new PdfArray();
      for (int i = 0; i < items.size(); i++)
      {
        array.add(items.elementAt(i));
      }
      return array;
    }
    PdfDictionary dict = new PdfDictionary();
    for (int i = 0; i + 1 < items.size(); i += 2)
    {
      // a null value leaves the key out
      if (items.elementAt(i) instanceof String && items.elementAt(i + 1) != null)
      {
        dict.setEntry((String)items.elementAt(i), items.elementAt(i + 1));
      }
    }
    return dict;
  }

  /** Puts the decoders that a stream's /Filter names, one or an array, over the stream. */
  static ByteSource decode(ByteSource stream, Object filter, Object parms)
  {
    if (filter instanceof PdfArray)
    {
      PdfArray filters = (PdfArray)filter;
      for (int i = 0; i < filters.size(); i++)
      {
        Object filterParms = (parms instanceof PdfArray) ? ((PdfArray)parms).get(i) : null;
        if (filterParms instanceof FontFile)
        {
          filterParms = resolve((FontFile)filterParms);
        }
        stream = decode(stream, filters.get(i), filterParms);
      }
      return stream;
    }
    if (filter == null)
    {
      return stream;
    }
    PdfDictionary filterParms = (parms instanceof PdfDictionary) ? (PdfDictionary)parms : new PdfDictionary();
    if (filter == "/FlateDecode" || filter == "/Fl")
    {
      return new FlateStream(stream);
    }
    if (filter == "/LZWDecode" || filter == "/LZW")
    {
      return new LzwStream(stream, intValue(filterParms, "/EarlyChange", 1));
    }
    if (filter == "/ASCIIHexDecode" || filter == "/AHx")
    {
      return new AsciiHexStream(stream);
    }
    if (filter == "/ASCII85Decode" || filter == "/A85")
    {
      return new Ascii85Stream(stream);
    }
    if (filter == "/RunLengthDecode" || filter == "/RL")
    {
      return new RunLengthStream(stream);
    }
    if (filter == "/CCITTFaxDecode" || filter == "/CCF")
    {
      return new CcittFaxStream(stream, intValue(filterParms, "/K", 0),
                                filterParms.getValue("/EncodedByteAlign") == Boolean.TRUE,
                                intValue(filterParms, "/Columns", 1728), intValue(filterParms, "/Rows", 0),
                                filterParms.getValue("/BlackIs1") == Boolean.TRUE);
    }
    // DCT, JBIG2 and other image codings are not decoded: the stream reads as empty
    PdfErrors.report("Unsupported filter " + filter);
    return new ForwardingStream(stream);
  }

  private static int intValue(PdfDictionary dict, String key, int defaultValue)
  {
    Object value = dict.getValue(key);
    return (value instanceof Integer) ? ((Integer)value).intValue() : defaultValue;
  }
}
