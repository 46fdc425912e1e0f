/*
 * Reads a font dictionary into a font type, descriptor flags, an optional embedded font file, a
 * font matrix, a 256-entry table from codes to glyph names, and 256 widths. The constructor fills
 * these in a fixed order. Type and font file come first, because resolving the encoding reads
 * them. The encoding comes next, because widths are looked up through glyph names. A recognised
 * standard base font supplies the default encoding and its own width table. Otherwise encodings
 * fall back by font type, and widths come from /Widths or from built-in tables chosen by the
 * flags. Dictionary names are compared by reference against interned constants.
 */
package jpdf.viewer;

import java.util.StringTokenizer;

class PdfFont
{
   /**
    * Bit masks tested against the descriptor flags.
    */
   static final int FIXED_PITCH = 1;
   static final int SERIF = 2;
   static final int SYMBOLIC = 4;
   static final int NONSYMBOLIC = 64;
   static final int FORCE_BOLD = 262144;

   static final int ENCODING_BUILTIN    = 0;
   static final int ENCODING_WIN_ANSI   = 1;
   static final int ENCODING_MAC_ROMAN  = 2;
   static final int ENCODING_STANDARD   = 3;

   private static final String KEY_BASE_FONT
      = "/BaseFont".intern();

   private static final String KEY_FONT_DESCRIPTOR
      = "/FontDescriptor".intern();

   private static final String KEY_FLAGS
      = "/Flags".intern();

   private static final String KEY_FONT_FILE
      = "/FontFile".intern();

   private static final String KEY_FONT_FILE2
      = "/FontFile2".intern();

   private static final String KEY_FONT_NAME
      = "/FontName".intern();

   private static final String KEY_FONT_MATRIX
      = "/FontMatrix".intern();

   private static final String KEY_ENCODING
      = "/Encoding".intern();

   private static final String KEY_BASE_ENCODING
      = "/BaseEncoding".intern();

   private static final String KEY_DIFFERENCES
      = "/Differences".intern();

   private static final String KEY_SUBTYPE
      = "/Subtype".intern();

   private static final String KEY_FIRST_CHAR
      = "/FirstChar".intern();

   private static final String KEY_LAST_CHAR
      = "/LastChar".intern();

   private static final String KEY_WIDTHS
      = "/Widths".intern();

   private static final String NAME_MAC_ROMAN_ENCODING
      = "/MacRomanEncoding".intern();

   private static final String NAME_WIN_ANSI_ENCODING
      = "/WinAnsiEncoding".intern();

   private static final String NAME_STANDARD_ENCODING
      = "/StandardEncoding".intern();

   private static final String NAME_TYPE1
      = "/Type1".intern();

   private static final String NAME_TYPE3
      = "/Type3".intern();

   private static final String NAME_TRUETYPE
      = "/TrueType".intern();

   private String refName;
   private FontFile dictionary;
   private String baseFontName;
   private int flags;
   private int fontType;
   private String subsetName;
   private FontFile fontFile;
   private double[] fontMatrix;
   private double[] widths;
   private CodeNameTable encoding;


   PdfFont(String refName,
           FontFile dictionary,
           PdfDictionary fontDict)
   {
      this.refName = refName;
      this.dictionary = dictionary;

      // Only a String starting with a slash counts as a name. Anything else leaves baseFontName
      // null, and that null is what the standard-font lookup then receives.
      Object baseFontNameObject = fontDict.getValue(KEY_BASE_FONT);
      if (    (baseFontNameObject instanceof String)
           && ((String)baseFontNameObject).startsWith("/"))
      {
         baseFontName = (String)baseFontNameObject;
      }
      else
      {
         baseFontName = null;
      }
      StandardFonts standardFont = StandardFonts.find(baseFontName);

      fontType = 0;
      Object fontSubtype = fontDict.getValue(KEY_SUBTYPE);
      // A subtype matches only when the parsed value is the same interned string as the constant.
      // Types are coded 1 for Type1, 2 for Type3, 3 for TrueType and 0 for anything else.
      if (fontSubtype == NAME_TYPE1)
      {
         fontType = 1;
      }
      else if (fontSubtype == NAME_TYPE3)
      {
         fontType = 2;
      }
      else if (fontSubtype == NAME_TRUETYPE)
      {
         fontType = 3;
      }

      // Flags default to serif. TrueType fonts named /Arial get no flags and those named
      // /CourierNew get fixed pitch. An integer /Flags in the descriptor replaces any of these
      // defaults.
      flags = SERIF;
      if (    (fontType == 3)
           && "/Arial".equals(baseFontName))
      {
         flags = 0;
      }
      else if (    (fontType == 3)
                && "/CourierNew".equals(baseFontName))
      {
         flags = FIXED_PITCH;
      }
      fontFile = null;
      subsetName = null;

      Object fontDescriptor = fontDict.getValue(KEY_FONT_DESCRIPTOR);
      if (fontDescriptor instanceof PdfDictionary)
      {
         PdfDictionary fontDescriptorDict = (PdfDictionary)fontDescriptor;
         Object flagsObject = fontDescriptorDict.getValue(KEY_FLAGS);
         if (flagsObject instanceof Integer)
         {
            flags = ((Integer)flagsObject).intValue();
         }
         if (fontType == 1)
         {
            // The unresolved entry is what gets stored as fontFile; it is resolved separately here
            // only to read the stream's header lines.
            Object fontFileObject = fontDescriptorDict.getUnresolved(KEY_FONT_FILE);
            if (fontFileObject instanceof FontFile)
            {
               fontFile = (FontFile)fontFileObject;
               Object fontFileStream = ObjectResolver.resolve(fontFile);
               if (fontFileStream instanceof ByteSource)
               {
                  ByteSource fontStream = (ByteSource)fontFileStream;
                  fontStream.open();
                  // Reads at most 64 lines looking for /FontName. The name runs from the next
                  // slash up to the first whitespace, so "/FontName /MyFont def" gives "/MyFont".
                  // A /FontName line with no following slash ends the search without a name.
                  for (int i = 0;
                       i < 64;
                       i++)
                  {
                     String line = fontStream.readLine();
                     if (line == null)
                     {
                        break;
                     }
                     if (line.startsWith(KEY_FONT_NAME))
                     {
                        int slashIndex = line.indexOf('/', KEY_FONT_NAME.length());
                        if (slashIndex >= 0)
                        {
                           int endIndex = slashIndex;
                           while (   (endIndex < line.length())
                                  && (!PdfLexer.isWhitespace(line.charAt(endIndex))))
                           {
                              endIndex++;
                           }
                           subsetName = line.substring(slashIndex, endIndex);
                        }
                        break;
                     }
                  }
                  fontStream.close();
               }
               // When the stream yields no name, the descriptor's own /FontName is used, under the
               // same slash rule.
               if (subsetName == null)
               {
                  Object fontNameObject = fontDescriptorDict.getValue(KEY_FONT_NAME);
                  if (    (fontNameObject instanceof String)
                       && ((String)fontNameObject).startsWith("/"))
                  {
                     subsetName = (String)fontNameObject;
                  }
               }
            }
         }
         else if (fontType == 3)
         {
            Object fontFileObject = fontDescriptorDict.getUnresolved(KEY_FONT_FILE2);
            if (fontFileObject instanceof FontFile)
            {
               fontFile = (FontFile)fontFileObject;
            }
         }
      }

      // Starts from the identity matrix and overwrites only entries that are numbers. A short or
      // partly non-numeric /FontMatrix therefore keeps identity values in the remaining entries.
      fontMatrix = new double[6];
      fontMatrix[0] = 1.0;
      fontMatrix[3] = 1.0;
      fontMatrix[1] = fontMatrix[2] = fontMatrix[4] = fontMatrix[5] = 0;
      Object fontMatrixObject = fontDict.getValue(KEY_FONT_MATRIX);
      if (fontMatrixObject instanceof PdfArray)
      {
         PdfArray fontMatrixArray = (PdfArray)fontMatrixObject;
         for (int i = 0; (i < 6) && (i < fontMatrixArray.size()); i++)
         {
            Object element = fontMatrixArray.get(i);
            if (element instanceof Number)
            {
               fontMatrix[i] = ((Number)element).doubleValue();
            }
         }
      }

      // The encoding must be loaded before the widths, because widths are looked up by the glyph
      // names the encoding assigns.
      if (standardFont != null)
      {
         loadEncoding(fontDict, standardFont.encoding);
         loadWidths(fontDict, standardFont);
      }
      else
      {
         loadEncoding(fontDict, (CodeNameTable)null);
         loadWidths(fontDict, (StandardFonts)null);
      }
   }

   int getCodeForName(String text)
   {
      return encoding.getCode(text);
   }

   String getNameForCode(int code)
   {
      return encoding.getName(code);
   }

   FontFile getFontFile()
   {
      return fontFile;
   }

   String getSubsetName()
   {
      return subsetName;
   }

   double[] getFontMatrix()
   {
      return fontMatrix;
   }

   FontFile getDictionary()
   {
      return dictionary;
   }

   String getBaseFontName()
   {
      return baseFontName;
   }

   String getRefName()
   {
      return refName;
   }

   int getFontType()
   {
      return fontType;
   }

   /**
    * Reads a Type 1 font program for its built-in encoding and writes entries straight into the
    * encoding table, which loadEncoding has already created. It searches at most 100 lines for the
    * encoding declaration. A StandardEncoding declaration ends the search with nothing read.
    */
   private void readBuiltinEncoding(ByteSource file)
   {
      file.open();
      boolean found = false;
      int linesLeft = 100;
      String line;
      while (   (--linesLeft >= 0)
             && ((line = file.readLine()) != null))
      {
         if (line.startsWith("/Encoding StandardEncoding def"))
         {
            found = false;
            break;
         }
         else if (line.startsWith("/Encoding 256 array"))
         {
            found = true;
            break;
         }
      }
      if (found)
      {
         // Reads up to 300 more lines and takes each line starting with "dup" that has at least
         // three tokens: "dup 65 /A put" names code 65 "/A". Codes outside 0 to 255, names without
         // a slash and non-numeric codes are skipped.
         linesLeft = 300;
         String dupCodeName;
         while (   (--linesLeft >= 0)
                && ((dupCodeName = file.readLine()) != null))
         {
            StringTokenizer tokens = new StringTokenizer(dupCodeName, " \t");
            if (    (tokens.countTokens() >= 3)
                 && tokens.nextToken().equals("dup"))
            {
               try
               {
                  int codePoint = Integer.parseInt(tokens.nextToken());
                  String name = tokens.nextToken();
                  if (    name.startsWith("/")
                       && (codePoint >= 0)
                       && (codePoint < 256))
                  {
                     encoding.setName(codePoint, name.intern());
                  }
               }
               catch (NumberFormatException e)
               {
               }
            }
         }
      }
      file.close();
   }

   /**
    * The code must lie in 0 to 255, the range of the widths array.
    */
   double getWidth(int code)
   {
      return widths[code];
   }

   /**
    * Sums the width of each char, taken as a code, so every char must be below 256. An empty
    * string gives 0.
    */
   double getStringWidth(String text)
   {
      double result = 0;
      for (int i = 0; i < text.length(); i++)
      {
         int code = text.charAt(i);
         result += widths[code];
      }
      return result;
   }

   boolean isForceBold()
   {
      return (flags & FORCE_BOLD) != 0;
   }

   boolean isFixedPitch()
   {
      return (flags & FIXED_PITCH) != 0;
   }

   boolean isNonsymbolic()
   {
      return (flags & NONSYMBOLIC) != 0;
   }

   boolean isSerif()
   {
      return (flags & SERIF) != 0;
   }

   boolean isSymbolic()
   {
      return (flags & SYMBOLIC) != 0;
   }

   /**
    * A named base encoding wins. Otherwise the standard font's encoding is used if one is given,
    * and failing that the choice goes by type. Type1 uses Standard and also loads the embedded
    * program's built-in encoding into the table. TrueType uses MacRoman, and all others use
    * Standard. The returned table fills only codes that end up with no explicit name.
    */
   private CodeNameTable resolveEncoding(Object encodingName,
                                         PdfDictionary fontDict,
                                         CodeNameTable standardEncoding)
   {
      CodeNameTable base;
      if (encodingName == NAME_MAC_ROMAN_ENCODING)
      {
         base = StandardFonts.macRoman;
      }
      else if (encodingName == NAME_WIN_ANSI_ENCODING)
      {
         base = StandardFonts.winAnsi;
      }
      else if (encodingName == NAME_STANDARD_ENCODING)
      {
         base = StandardFonts.standard;
      }
      else
      {
         if (standardEncoding != null)
         {
            base = standardEncoding;
         }
         else if (fontType == 1)
         {
            base = StandardFonts.standard;
            if (fontFile != null)
            {
               Object fontFileStream = ObjectResolver.resolve(fontFile);
               if (fontFileStream instanceof ByteSource)
               {
                  ByteSource file = (ByteSource)fontFileStream;
                  readBuiltinEncoding(file);
               }
            }
         }
         else if (fontType == 3)
         {
            base = StandardFonts.macRoman;
         }
         else
         {
            base = StandardFonts.standard;
         }
      }
      return base;
   }

   private void loadEncoding(PdfDictionary fontDict,
                             CodeNameTable standardEncoding)
   {
      encoding = new CodeNameTable();
      CodeNameTable base;
      Object encodingValue = fontDict.getValue(KEY_ENCODING);

      // With an encoding dictionary, the base is resolved first and /Differences applied after it,
      // so differences overwrite any built-in entries read from the font program.
      if (encodingValue instanceof PdfDictionary)
      {
         PdfDictionary encodingDict = (PdfDictionary)encodingValue;

         Object baseEncoding = encodingDict.getValue(KEY_BASE_ENCODING);
         base = resolveEncoding(baseEncoding, fontDict, standardEncoding);

         Object differencesArray = encodingDict.getValue(KEY_DIFFERENCES);
         int currentCode = 0;
         if (differencesArray instanceof PdfArray)
         {
            PdfArray differences = (PdfArray)differencesArray;
            // An integer sets the current code, and each name takes the current code and advances
            // it: [32 /space /exclam] names codes 32 and 33. Names landing outside 0 to 255 are
            // dropped but still advance the code.
            for (int i = 0; i < differences.size(); i++)
            {
               Object object = differences.get(i);
               if (object instanceof Integer)
               {
                  currentCode = ((Integer)object).intValue();
               }
               else if (    (object instanceof String)
                         && ((String)object).startsWith("/"))
               {
                  String glyphName = (String)object;
                  if ((currentCode >= 0) && (currentCode < 256))
                  {
                     encoding.setName(currentCode, glyphName);
                  }
                  currentCode++;
               }
               else
               {
                  Alerts.warning("Wrong type in font encoding resource differences");
               }
            }
         }
      }
      else
      {
         base = resolveEncoding(encodingValue, fontDict, standardEncoding);
      }

      // Hex mode is switched on if any four-character name starts with B, C or G and has a hex
      // letter as its second or third character. In that mode, numeric-looking names below are
      // read as hex; otherwise they are read as decimal. A single "/G3A" switches the whole font
      // to hex.
      boolean hundredEight = false;
      for (int code = 0; code < 256; code++)
      {
         String glyphName;
         if (    ((glyphName = encoding.getName(code)) != null)
              && (glyphName.length() == 4))          // "/Gxx".length() == 4
         {
            char first = glyphName.charAt(1);        // Skip "/"
            char second = glyphName.charAt(2);
            char third = glyphName.charAt(3);
            if (    ((first == 'B') || (first == 'C') || (first == 'G'))
                 && (    ((second >= 'a') && (second <= 'f'))
                      || ((second >= 'A') && (second <= 'F'))
                      || ((third >= 'a') && (third <= 'f'))
                      || (third >= 'A') && (third <= 'F')))
            {
               hundredEight = true;
               break;
            }
         }
      }

      // Explicit names that encode a number are replaced by the winAnsi name at that index. In hex
      // mode "/G41" gives 0x41. In decimal mode, any name of at most six characters with digits as
      // its second and third characters gives a number, so "/C65" gives 65. Names that parse to
      // nothing, or to an index with no winAnsi name, are kept as they are.
      for (int code = 0; code < 256; code++)
      {
         String glyphName;
         if ((glyphName = encoding.getName(code)) != null)
         {
            int length;
            if ((length = glyphName.length()) >= 4)   // At least "/Gxx"
            {
               int value = -1;
               char first = glyphName.charAt(1);
               char second = glyphName.charAt(2);
               char third = glyphName.charAt(3);
               if (    hundredEight
                    && (length == 4)  // Not less => ends after "xx"
                    && (    (first == 'B') || (first == 'C') || (first == 'G'))
                    && (Character.digit(second, 16) >= 0)
                    && (Character.digit(third, 16) >= 0))
               {
                  try
                  {
                     value = Integer.parseInt(glyphName.substring(2), 16);
                  }
                  catch (NumberFormatException e)
                  {
                     value = -1;
                  }
               }
               else if (    (hundredEight == false)
                         && (length <= 6)    // Not more => at most four digits
                         && (Character.digit(second, 10) >= 0)
                         && (Character.digit(third, 10) >= 0))
               {
                  try
                  {
                     value = Integer.parseInt(glyphName.substring(2));
                  }
                  catch (NumberFormatException e)
                  {
                     value = -1;
                  }
               }
               // Values 0x106 and 0x10A are redirected to 0x2D and 0xD0 before the lookup; all
               // other values are used as parsed.
               if (    (value >= 0)
                    && (value < StandardFonts.winAnsi.size()))
               {
                  if (value == 0x106)
                  {
                     value = 0x2D;
                  }
                  else if (value == 0x10A)
                  {
                     value = 0xD0;
                  }
                  String standardName;
                  if ((standardName = StandardFonts.winAnsi.getName(value)) != null)
                  {
                     encoding.setName(code, standardName);
                  }
               }
            }
         }
         else if ((glyphName = base.getName(code)) != null)
         {
            encoding.setName(code, glyphName);
         }
      }
   }

   private void loadWidths(PdfDictionary fontDict,
                           StandardFonts standardFont)
   {
      // Every code starts at width 0, which stays for any code that no source below covers.
      widths = new double[256];
      for (int i = 0; i < 256; i++)
      {
         widths[i] = 0;
      }
      // With a standard font, widths come from its table by glyph number, scaled by 0.001, so a
      // table width of 500 gives 0.5. /Widths in the dictionary is not read on this path.
      if (standardFont != null)
      {
         for (int i = 0; i < 256; i++)
         {
            String glyphName;
            int glyphNumber;
            if (    (glyphName = encoding.getName(i)) != null
                 && (glyphNumber = standardFont.encoding.getCode(glyphName)) >= 0)
            {
               widths[i] = standardFont.widths[glyphNumber] * 0.001;
            }
         }
         return;
      }
      else
      {
         // /FirstChar defaults to 0 and /LastChar to 255 when either is missing or not an integer.
         int first;
         Object firstValue = fontDict.getValue(KEY_FIRST_CHAR);
         if (firstValue instanceof Integer)
         {
            first = ((Integer)firstValue).intValue();
         }
         else
         {
            first = 0;
         }
         int last;
         Object lastValue = fontDict.getValue(KEY_LAST_CHAR);
         if (lastValue instanceof Integer)
         {
            last = ((Integer)lastValue).intValue();
         }
         else
         {
            last = 255;
         }
         double scale;
         // Type3 widths are scaled by the first font matrix entry, and all other types by 0.001.
         if (fontType == 2)
         {
            scale = fontMatrix[0];
         }
         else
         {
            scale = 0.001;
         }

         Object widthObject = fontDict.getValue(KEY_WIDTHS);
         if (widthObject instanceof PdfArray)
         {
            PdfArray widthArray = (PdfArray)widthObject;
            // Stops at /LastChar or the end of the array, whichever comes first, and skips codes
            // outside 0 to 255. FirstChar 32 with [250 333] sets widths 32 and 33 to 0.25 and
            // 0.333.
            for (int column = first;
                 (column <= last) && ((column - first) < widthArray.size());
                 column++)
            {
               if ((column < 0) || (column >= widths.length))
               {
                  continue;
               }
               Object width = widthArray.get(column - first);
               if (width instanceof Number)
               {
                  widths[column] = ((Number)width).doubleValue() * scale;
               }
            }
         }
         else
         {
            // No /Widths array: take the widths from the built-in tables
            int fontIndex;
            // Chooses one built-in table: base 0 for fixed pitch, 8 for serif and 4 otherwise,
            // plus 2 for force bold and 1 for nonsymbolic. A bold, nonsymbolic serif font
            // therefore uses table 11. Glyphs are located through the Standard encoding.
            if (isFixedPitch())
            {
               fontIndex = 0;
            }
            else if (isSerif())
            {
               fontIndex = 8;
            }
            else
            {
               fontIndex = 4;
            }
            if (isForceBold())
            {
               fontIndex += 2;
            }
            if (isNonsymbolic())
            {
               fontIndex += 1;
            }
            short[] builtInWidths = StandardFonts.builtinWidths[fontIndex];
            for (int i = 0; i < 256; i++)
            {
               String glyphName;
               int glyphNumber;
               if (    (glyphName = encoding.getName(i)) != null
                    && (glyphNumber = StandardFonts.standard.getCode(glyphName)) >= 0)
               {
                  widths[i] = builtInWidths[glyphNumber] * 0.001;
               }
            }
         }
      }
   }

   /**
    * Compares by reference, so it matches only the identical string instance.
    */
   boolean isSameName(String cmpString)
   {
      return(cmpString == refName);
   }
}
