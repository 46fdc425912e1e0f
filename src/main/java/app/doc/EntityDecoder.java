package app.doc;

import search.util.FileUtil;

import java.util.Hashtable;

/**
 * EntityDecoder decodes a named or numeric HTML character entity found in
 * a buffer.
 */
public class EntityDecoder {

	private static Hashtable ENTITIES;
	/**
	 * Stays 0 when no entity was decoded.
	 */
	private char value;
	private int length;

	static {
		// Each name maps to exactly one character, and every value in the table lies between 34
		// and 255.
		ENTITIES = new Hashtable(203);

		ENTITIES.put("quot", new Character('"'));         // 34:0x22
		ENTITIES.put("amp", new Character('&'));          // 38:0x26
		ENTITIES.put("lt", new Character('<'));           // 60:0x3C
		ENTITIES.put("gt", new Character('>'));           // 62:0x3E
		ENTITIES.put("nbsp", new Character('\u00A0'));    // 160:0xA0
		ENTITIES.put("iexcl", new Character('\u00A1'));   // 161:0xA1
		ENTITIES.put("cent", new Character('\u00A2'));    // 162:0xA2
		ENTITIES.put("pound", new Character('\u00A3'));   // 163:0xA3
		ENTITIES.put("curren", new Character('\u00A4'));  // 164:0xA4
		ENTITIES.put("yen", new Character('\u00A5'));     // 165:0xA5
		ENTITIES.put("brvbar", new Character('\u00A6'));  // 166:0xA6
		ENTITIES.put("sect", new Character('\u00A7'));    // 167:0xA7
		ENTITIES.put("uml", new Character('\u00A8'));     // 168:0xA8
		ENTITIES.put("copy", new Character('\u00A9'));    // 169:0xA9
		ENTITIES.put("ordf", new Character('\u00AA'));    // 170:0xAA
		ENTITIES.put("laquo", new Character('\u00AB'));   // 171:0xAB
		ENTITIES.put("not", new Character('\u00AC'));     // 172:0xAC
		ENTITIES.put("shy", new Character('\u00AD'));     // 173:0xAD
		ENTITIES.put("reg", new Character('\u00AE'));     // 174:0xAE
		ENTITIES.put("macr", new Character('\u00AF'));    // 175:0xAF
		ENTITIES.put("deg", new Character('\u00B0'));     // 176:0xB0
		ENTITIES.put("plusmn", new Character('\u00B1'));  // 177:0xB1
		ENTITIES.put("sup2", new Character('\u00B2'));    // 178:0xB2
		ENTITIES.put("sup3", new Character('\u00B3'));    // 179:0xB3
		ENTITIES.put("acute", new Character('\u00B4'));   // 180:0xB4
		ENTITIES.put("micro", new Character('\u00B5'));   // 181:0xB5
		ENTITIES.put("para", new Character('\u00B6'));    // 182:0xB6
		ENTITIES.put("middot", new Character('\u00B7'));  // 183:0xB7
		ENTITIES.put("cedil", new Character('\u00B8'));   // 184:0xB8
		ENTITIES.put("sup1", new Character('\u00B9'));    // 185:0xB9
		ENTITIES.put("ordm", new Character('\u00BA'));    // 186:0xBA
		ENTITIES.put("raquo", new Character('\u00BB'));   // 187:0xBB
		ENTITIES.put("frac14", new Character('\u00BC'));  // 188:0xBC
		ENTITIES.put("frac12", new Character('\u00BD'));  // 189:0xBD
		ENTITIES.put("frac34", new Character('\u00BE'));  // 190:0xBE
		ENTITIES.put("iquest", new Character('\u00BF'));  // 191:0xBF
		ENTITIES.put("Agrave", new Character('\u00C0'));  // 192:0xC0
		ENTITIES.put("Aacute", new Character('\u00C1'));  // 193:0xC1
		ENTITIES.put("Acirc", new Character('\u00C2'));   // 194:0xC2
		ENTITIES.put("Atilde", new Character('\u00C3'));  // 195:0xC3
		ENTITIES.put("Auml", new Character('\u00C4'));    // 196:0xC4
		ENTITIES.put("Aring", new Character('\u00C5'));   // 197:0xC5
		ENTITIES.put("AElig", new Character('\u00C6'));   // 198:0xC6
		ENTITIES.put("Ccedil", new Character('\u00C7'));  // 199:0xC7
		ENTITIES.put("Egrave", new Character('\u00C8'));  // 200:0xC8
		ENTITIES.put("Eacute", new Character('\u00C9'));  // 201:0xC9
		ENTITIES.put("Ecirc", new Character('\u00CA'));   // 202:0xCA
		ENTITIES.put("Euml", new Character('\u00CB'));    // 203:0xCB
		ENTITIES.put("Igrave", new Character('\u00CC'));  // 204:0xCC
		ENTITIES.put("Iacute", new Character('\u00CD'));  // 205:0xCD
		ENTITIES.put("Icirc", new Character('\u00CE'));   // 206:0xCE
		ENTITIES.put("Iuml", new Character('\u00CF'));    // 207:0xCF
		ENTITIES.put("ETH", new Character('\u00D0'));     // 208:0xD0
		ENTITIES.put("Ntilde", new Character('\u00D1'));  // 209:0xD1
		ENTITIES.put("Ograve", new Character('\u00D2'));  // 210:0xD2
		ENTITIES.put("Oacute", new Character('\u00D3'));  // 211:0xD3
		ENTITIES.put("Ocirc", new Character('\u00D4'));   // 212:0xD4
		ENTITIES.put("Otilde", new Character('\u00D5'));  // 213:0xD5
		ENTITIES.put("Ouml", new Character('\u00D6'));    // 214:0xD6
		ENTITIES.put("times", new Character('\u00D7'));   // 215:0xD7
		ENTITIES.put("Oslash", new Character('\u00D8'));  // 216:0xD8
		ENTITIES.put("Ugrave", new Character('\u00D9'));  // 217:0xD9
		ENTITIES.put("Uacute", new Character('\u00DA'));  // 218:0xDA
		ENTITIES.put("Ucirc", new Character('\u00DB'));   // 219:0xDB
		ENTITIES.put("Uuml", new Character('\u00DC'));    // 220:0xDC
		ENTITIES.put("Yacute", new Character('\u00DD'));  // 221:0xDD
		ENTITIES.put("THORN", new Character('\u00DE'));   // 222:0xDE
		ENTITIES.put("szlig", new Character('\u00DF'));   // 223:0xDF
		ENTITIES.put("agrave", new Character('\u00E0'));  // 224:0xE0
		ENTITIES.put("aacute", new Character('\u00E1'));  // 225:0xE1
		ENTITIES.put("acirc", new Character('\u00E2'));   // 226:0xE2
		ENTITIES.put("atilde", new Character('\u00E3'));  // 227:0xE3
		ENTITIES.put("auml", new Character('\u00E4'));    // 228:0xE4
		ENTITIES.put("aring", new Character('\u00E5'));   // 229:0xE5
		ENTITIES.put("aelig", new Character('\u00E6'));   // 230:0xE6
		ENTITIES.put("ccedil", new Character('\u00E7'));  // 231:0xE7
		ENTITIES.put("egrave", new Character('\u00E8'));  // 232:0xE8
		ENTITIES.put("eacute", new Character('\u00E9'));  // 233:0xE9
		ENTITIES.put("ecirc", new Character('\u00EA'));   // 234:0xEA
		ENTITIES.put("euml", new Character('\u00EB'));    // 235:0xEB
		ENTITIES.put("igrave", new Character('\u00EC'));  // 236:0xEC
		ENTITIES.put("iacute", new Character('\u00ED'));  // 237:0xED
		ENTITIES.put("icirc", new Character('\u00EE'));   // 238:0xEE
		ENTITIES.put("iuml", new Character('\u00EF'));    // 239:0xEF
		ENTITIES.put("eth", new Character('\u00F0'));     // 240:0xF0
		ENTITIES.put("ntilde", new Character('\u00F1'));  // 241:0xF1
		ENTITIES.put("ograve", new Character('\u00F2'));  // 242:0xF2
		ENTITIES.put("oacute", new Character('\u00F3'));  // 243:0xF3
		ENTITIES.put("ocirc", new Character('\u00F4'));   // 244:0xF4
		ENTITIES.put("otilde", new Character('\u00F5'));  // 245:0xF5
		ENTITIES.put("ouml", new Character('\u00F6'));    // 246:0xF6
		ENTITIES.put("divide", new Character('\u00F7'));  // 247:0xF7
		ENTITIES.put("oslash", new Character('\u00F8'));  // 248:0xF8
		ENTITIES.put("ugrave", new Character('\u00F9'));  // 249:0xF9
		ENTITIES.put("uacute", new Character('\u00FA'));  // 250:0xFA
		ENTITIES.put("ucirc", new Character('\u00FB'));   // 251:0xFB
		ENTITIES.put("uuml", new Character('\u00FC'));    // 252:0xFC
		ENTITIES.put("yacute", new Character('\u00FD'));  // 253:0xFD
		ENTITIES.put("thorn", new Character('\u00FE'));   // 254:0xFE
		ENTITIES.put("yuml", new Character('\u00FF'));    // 255:0xFF
	}

	/**
	 * Create a new EntityDecoder that decodes the entity starting at the
	 * given offset in the buffer. A '#' at the offset denotes a numeric
	 * entity, anything else a named one.
	 */
	public EntityDecoder(StringBuffer buf, int offset) {
		try{
			if (buf.charAt(offset) == '#') {
				// The +1 counts the '#'. A failed numeric parse returns -1, which gives a length
				// of 0, so isValid() is false.
				length = parseNumeric(buf, offset+1) + 1;
			}else{
				length = parseNamed(buf, offset);
			}
		}catch(StringIndexOutOfBoundsException e) {
			length = -1;
		}
	}

	/**
	 * Parse and decode a named character entity, returning the number of
	 * characters that were scanned for the entity.
	 */
	private int parseNamed(StringBuffer buf, int offset) {
		char ch;
		int o, limit;

		limit = 0;
		o = offset;

		// Scans the longest run of name characters; there is no shorter-prefix fallback.
		while (o < buf.length()) {
			ch = buf.charAt(o);
			if (!FileUtil.isNameCharExtended(ch)) {
				break;
			}
			o++;
			limit++;
		}

		// The whole run must be a key, with case kept, so "ampx" fails even though "amp" is known.
		value = lookupEntity(buf.toString().substring(offset, offset+limit));

		// 0 from lookupEntity means unknown; the semicolon is not counted in that case.
		if (value == 0) {
			return -1;
		}

		// The semicolon is optional but counted when present: "amp;" gives 4, and "amp" followed
		// by a space gives 3.
		if ((o < buf.length()) && (buf.charAt(o) == ';')) {
			limit++;
		}
		return limit;
	}

	/**
	 * Parse and decode a numeric character entity of at most three digits,
	 * returning the number of characters that were scanned for the entity.
	 */
	private int parseNumeric(StringBuffer buf, int offset) {
		int o, limit;
		int ap;

		limit = 0;
		o = offset;

		while (o < buf.length()) {
			// This only bounds the scan; parseInt below rejects anything that is not a number,
			// including an empty run.
			if (!FileUtil.isNameChar(buf.charAt(o))) {
				break;
			}
			limit++;
			o++;
		}

		// More than three characters are rejected before parsing, so "0065" fails even though its
		// value is small.
		if (limit > 3) {
			return -1;
		}

		String tmp = buf.toString().substring(offset, offset+limit);

		try{
			ap = Integer.parseInt(tmp);
		}catch(NumberFormatException e) {
			return -1;
		}

		// Only values 0 to 255 pass. "#160;" returns 4 here, giving a total length of 5.
		if (ap > 255) {
			return -1;
		}

		if ((o < buf.length()) && (buf.charAt(o) == ';')) {
			limit++;
		}

		// "#0" decodes to character 0 and still counts as valid, unlike the named path where 0
		// means unknown.
		value = (char) ap;

		return limit;
	}

	/**
	 * Get the decoded character.
	 *
	 * @return the character the entity decoded to.
	 */
	public char getValue() {
		return value;
	}

	/**
	 * Get the number of characters the entity takes in the buffer, counted
	 * from the offset given to the constructor; zero or less if no valid
	 * entity was found.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Look up a named entity; returns 0 when the name is unknown.
	 */
	private char lookupEntity(String ch) {
		Character entity = (Character) ENTITIES.get(ch);

		if (entity == null) {
			return 0;
		}else{
			return entity.charValue();
		}
	}

	/**
	 * Returns true if the entity decoded to a valid character value.
	 */
	public boolean isValid() {
		// Both failure paths leave length at 0 or -1, so getValue() only has meaning when this is
		// true.
		return (length>0);
	}
}
