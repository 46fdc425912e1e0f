/*
 * Turns one byte stream, or an array of them read back to back, into PDF tokens. read_char and
 * peek_char move to the next stream when the current one runs out, so a token may cross a stream
 * boundary. nextToken skips whitespace and % comments, then reads the token according to its first
 * byte. It returns numbers, strings, Booleans, null, PdfError or PdfEof, and returns names,
 * commands and delimiters as interned Strings. pushBack, skipChar and skipLine let a caller step
 * over raw bytes between calls to nextToken, and close releases the stream still open.
 */
package jpdf.viewer;

import java.io.IOException;

class PdfLexer {
    /**
     * Streams that are read in order. An element that is not a ByteSource ends the input when it
     * is reached.
     */
    private PdfArray streams;
    /**
     * Index in streams of current_content. After the last stream is used up it ends at
     * streams.size().
     */
    private int current_index;
    /**
     * The open stream being read, or null once input has ended. A stream is opened when it is
     * chosen and closed when it runs out or when close is called.
     */
    private ByteSource current_content;
    /**
     * Only a ByteSource or a PdfArray is accepted. Anything else is reported and leaves an
     * empty array, so the first nextToken returns PdfEof.
     */
    PdfLexer(Object content) {
        if (content instanceof ByteSource) {
            this.streams = new PdfArray();
            this.streams.add(content);            
        } else if (content instanceof PdfArray) {
            this.streams = (PdfArray)content;
        } else {
            this.streams = new PdfArray();
            PdfErrors.report("Bad content object");
        }
        // The first stream is opened here, so read_char and peek_char only have to handle the
        // switch to later streams.
        this.current_index = 0;
        this.current_content = null;
        if (this.current_index < this.streams.size()) {
            Object next;
            if ((next = this.streams.get(this.current_index)) instanceof ByteSource) {
                this.current_content = (ByteSource)next;
                this.current_content.open();
            } else {
                PdfErrors.report("Bad content object");
            }
        }
    }
    /**
     * Only the stream still open needs closing here; read_char and peek_char already closed the
     * ones that ran out.
     */
    void close() {
        if (this.current_content != null) {
            this.current_content.close();
        }
    }
    /**
     * Returns -1 only when every stream is exhausted. An element that is not a ByteSource is
     * reported and leaves current_content null, so input ends there.
     */
    private int read_char() {
        int ch = -1;
        // Each pass closes a used-up stream and opens the next. It loops because the next stream
        // may also be empty; with streams [A, empty B, C] and A used up, the result is C's first
        // byte.
        while (this.current_content != null &&
               (ch = this.current_content.read()) == -1) {
            this.current_content.close();
            this.current_content = null;
            this.current_index++;
            if (this.current_index < this.streams.size()) {
                Object next;
                if ((next = this.streams.get(
                         this.current_index)) instanceof ByteSource) {
                    this.current_content = (ByteSource)next;
                    this.current_content.open();
                } else {
                    PdfErrors.report("Bad content object");
                }
            }
        }
        return ch;
    }
    /**
     * Returns one token: an Integer or Double for a number, a PdfString for a literal or hex
     * string, a Boolean for true or false, and null for the null keyword. Names (with their
     * leading '/'), brackets, dictionary delimiters and other keywords come back as interned
     * Strings. A stray ')', '{', '}' or '>' gives PdfError, and end of input gives PdfEof. Each
     * problem is reported through PdfErrors.
     */
    Object nextToken() {
        // status is 1 inside a % comment, which lasts until a CR or LF.
        int status = 0;
        int ch;
        while (true) {
            ch = this.read_char();
            if (ch == -1) {
                return PdfEof.INSTANCE;
            }
            if (status != 0) {
                if (ch == '\r' || ch == '\n') {
                    status = 0;
                }
            } else {
                if (ch == '%') {
                    status = 1;
                } else if (PdfLexer.isWhitespace(ch)) {
                    continue;
                } else {
                    break;
                }
            }
        }
        // ch holds the first byte of the token and has already been consumed.
        switch (ch) {
        case '-':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        // Reads digits with an optional leading '-' and one '.'. For "-12.5" integral becomes 12,
        // d becomes 12 + 0.5, and the result is negated to -12.5. Without a '.' an Integer is
        // returned.
        case '.': {
            int integral = 0;
            boolean is_negative = false;
            boolean is_real = false;
            if (ch == '-') {
                is_negative = true;
            } else if (ch == '.') {
                is_real = true;
            } else {
                integral = ch - '0';
            }
            while (!is_real) {
                // peek_char is used so the byte that ends the number stays unread for the next
                // token.
                ch = this.peek_char();
                if (ch >= '0' && ch <= '9') {
                    this.read_char();
                    integral = integral * 10 + (ch - '0');
                } else if (ch == '.') {
                    this.read_char();
                    is_real = true;
                    break;
                } else {
                    break;
                }
            }
            if (is_real) {
                double d = integral;
                // Each fractional digit is scaled by a place value that shrinks tenfold: ".25"
                // adds 0.2 and then 0.05.
                double place = 0.1;
                while ((ch = this.peek_char()) >= '0' && ch <= '9') {
                    this.read_char();
                    d += place * (ch - '0');
                    place *= 0.1;
                }
                if (is_negative) {
                    d = -d;
                }
                return new Double(d);
            }
            if (is_negative) {
                integral = -integral;
            }
            return new Integer(integral);
        }
        case '/': {
            // The name keeps its leading '/' and stops at the first delimiter, which stays unread.
            // Bytes of 128 and above never end a name. Interning makes equal names share one
            // String.
            StringBuffer name = new StringBuffer(128);
            name.append((char)ch);
            while ((ch = this.peek_char()) != -1) {
                if (ch < 128 && PdfLexer.DELIMITERS[ch]) {
                    break;
                }
                this.read_char();
                if (ch == '#') {
                    // "#xx" is a hex-encoded character; a '#' without a hex digit is kept as is
                    boolean is_hex = true;
                    int next = this.peek_char();
                    if (next >= '0' && next <= '9') {
                        ch = next - '0';
                    } else if (next >= 'A' && next <= 'F') {
                        ch = 10 + next - 'A';
                    } else if (next >= 'a' && next <= 'f') {
                        ch = 10 + next - 'a';
                    } else {
                        is_hex = false;
                    }
                    if (is_hex) {
                        this.read_char();
                        // The first hex digit becomes the high four bits, so "#2F" gives (2 << 4)
                        // + 15 = 47.
                        ch <<= 4;
                        int low = this.read_char();
                        if (low >= '0' && low <= '9') {
                            ch += low - '0';
                        } else if (low >= 'A' && low <= 'F') {
                            ch += 10 + low - 'A';
                        } else if (low >= 'a' && low <= 'f') {
                            ch += 10 + low - 'a';
                        } else {
                            PdfErrors.report(this.getPosition(),
                                             "Illegal digit in hex char in name");
                        }
                    }
                }
                name.append((char)ch);
            }
            return name.toString().intern();
        }
        case '(': {
            // Balanced inner parentheses stay in the text. Only the ')' that brings the count back
            // to zero ends the string, so "(a(b)c)" gives a(b)c.
            int parenthesis_count = 1;
            StringBuffer string = new StringBuffer(256);
            while (true) {
                ch = this.read_char();
                switch (ch) {
                case -1:
                    PdfErrors.report(this.getPosition(),
                                     "Unterminated string");
                    return new PdfString(string);
                case '(':
                    parenthesis_count++;
                    break;
                case ')':
                    parenthesis_count--;
                    if (parenthesis_count == 0) {
                        return new PdfString(string);
                    }
                    break;
                case '\\':
                    ch = this.read_char();
                    switch (ch) {
                    case -1:
                        PdfErrors.report(this.getPosition(),
                                         "Unterminated string");
                        return new PdfString(string);
                    case '\n':
                        // escaped line break is dropped
                        ch = -1;
                        break;
                    case '\r':
                        // A backslash before CR LF drops both bytes, just as it drops a lone CR or
                        // LF.
                        if (this.peek_char() == '\n') {
                            this.read_char();
                        }
                        ch = -1;
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7': {
                        // up to three octal digits
                        ch = ch - '0';
                        // For \101, ch goes 1, then (1 << 3) + 0 = 8, then (8 << 3) + 1 = 65. A
                        // fourth digit is left as an ordinary character.
                        int next = this.peek_char();
                        if (next >= '0' && next <= '7') {
                            this.read_char();
                            ch = (ch << 3) + (next - '0');
                            next = this.peek_char();
                            if (next >= '0' && next <= '7') {
                                this.read_char();
                                ch = (ch << 3) + (next - '0');
                            }
                        }
                        break;
                    }
                    case 'b':
                        ch = 8;
                        break;
                    case 'f':
                        ch = 12;
                        break;
                    case 'n':
                        ch = 10;
                        break;
                    case 'r':
                        ch = 13;
                        break;
                    case 't':
                        ch = 9;
                        break;
                    // Any other escaped byte, such as '\\', '(' or ')', stands for itself.
                    default:
                        break;
                    }
                    break;
                }
                // -1 marks an escape that adds no character, such as a backslash before a line
                // break.
                if (ch != -1) {
                    string.append((char)ch);
                }
            }
        }
        case ')':
        case '{':
        case '}': {
            PdfErrors.report(this.getPosition(),
                             "Illegal character '" + ((char)ch) + "'");
            return PdfError.INSTANCE;
        }
        case '[':
            return PdfLexer.ARRAY_BEGIN;
        case ']':
            return PdfLexer.ARRAY_END;
        // A single '<' starts a hex string; '<<' begins a dictionary.
        case '<': {
            int digit;
            int n_digits;
            if (this.peek_char() != '<') {
                StringBuffer string = new StringBuffer(1024);
                n_digits = 0;
                digit = 0;
                // Whitespace between hex digits is skipped, and each pair of digits makes one
                // char.
                while ((ch = this.read_char()) != '>') {
                    if (ch == -1) {
                        PdfErrors.report(this.getPosition(),
                                         "Unterminated hex string");
                        break;
                    }
                    if (PdfLexer.isWhitespace(ch)) {
                        continue;
                    }
                    digit <<= 4;
                    if (ch >= '0' && ch <= '9') {
                        digit += ch - '0';
                    } else if (ch >= 'A' && ch <= 'F') {
                        digit += 10 + ch - 'A';
                    } else if (ch >= 'a' && ch <= 'f') {
                        digit += 10 + ch - 'a';
                    } else {
                        // A reported illegal character still counts as a digit and adds nothing to
                        // the value.
                        PdfErrors.report(this.getPosition(),
                                         "Illegal character '" +
                                         ((char)ch) + "' in hex string");
                    }
                    n_digits++;
                    if (n_digits == 2) {
                        string.append((char)digit);
                        n_digits = 0;
                        digit = 0;
                    }
                }
                // An odd final digit is padded with a low zero, so "<A>" gives one char of value
                // 0xA0.
                if (n_digits == 1) {
                    string.append((char)(digit << 4));
                }
                return new PdfString(string);
            } else {
                this.read_char();
                return PdfLexer.DICT_BEGIN;
            }
        }
        case '>': {
            if (this.peek_char() == '>') {
                this.read_char();
                return PdfLexer.DICT_END;
            } else {
                PdfErrors.report(this.getPosition(), "Illegal character '>'");
                return PdfError.INSTANCE;
            }
        }
        }

        // Any other byte starts a keyword that runs up to the next delimiter. true, false and null
        // become values; any other keyword is returned as an interned String.
        StringBuffer cmd = new StringBuffer(128);
        cmd.append((char)ch);
        while ((ch = this.peek_char()) != -1) {
            if (ch < 128 && PdfLexer.DELIMITERS[ch]) {
                break;
            }
            this.read_char();
            cmd.append((char)ch);
        }
        String name = cmd.toString().intern();
        // == works here because both sides are interned.
        if (name == PdfLexer.TRUE_KEYWORD) {
            return Boolean.TRUE;
        } else if (name == PdfLexer.FALSE_KEYWORD) {
            return Boolean.FALSE;
        } else if (name == PdfLexer.NULL_KEYWORD) {
            return null;
        } else {
            return name;
        }
    }
    /**
     * Returns the position within the current stream only, or -1 once input has ended.
     */
    int getPosition() {
        return (this.current_content == null) ? -1 :
            this.current_content.getPosition();
    }
    /**
     * Returns null once every stream has been read.
     */
    ByteSource getCurrentStream() {
        return this.current_content;
    }
    /**
     * Indexed by byte value below 128. A true entry ends a name or keyword, and callers check the
     * range first, so higher bytes stay part of the token.
     */
    private static final boolean[] DELIMITERS = {
        false, // 0
        false, // 1
        false, // 2
        false, // 3
        false, // 4
        false, // 5
        false, // 6
        false, // 7
        false, // 8
        true,  // 9 '\t'
        true,  // 10 '\n'
        false, // 11
        false, // 12
        true,  // 13 '\r'
        false, // 14
        false, // 15
        false, // 16
        false, // 17
        false, // 18
        false, // 19
        false, // 20
        false, // 21
        false, // 22
        false, // 23
        false, // 24
        false, // 25
        false, // 26
        false, // 27
        false, // 28
        false, // 29
        false, // 30
        false, // 31
        true,  // 32 ' '
        false, // 33 '!'
        false, // 34 '"'
        false, // 35 '#'
        false, // 36 '$'
        true,  // 37 '%'
        false, // 38 '&'
        false, // 39 '\''
        true,  // 40 '('
        true,  // 41 ')'
        false, // 42 '*'
        false, // 43 '+'
        false, // 44 ','
        false, // 45 '-'
        false, // 46 '.'
        true,  // 47 '/'
        false, // 48 '0'
        false, // 49 '1'
        false, // 50 '2'
        false, // 51 '3'
        false, // 52 '4'
        false, // 53 '5'
        false, // 54 '6'
        false, // 55 '7'
        false, // 56 '8'
        false, // 57 '9'
        false, // 58 ':'
        false, // 59 ';'
        true,  // 60 '<'
        false, // 61 '='
        true,  // 62 '>'
        false, // 63 '?'
        false, // 64 '@'
        false, // 65 'A'
        false, // 66 'B'
        false, // 67 'C'
        false, // 68 'D'
        false, // 69 'E'
        false, // 70 'F'
        false, // 71 'G'
        false, // 72 'H'
        false, // 73 'I'
        false, // 74 'J'
        false, // 75 'K'
        false, // 76 'L'
        false, // 77 'M'
        false, // 78 'N'
        false, // 79 'O'
        false, // 80 'P'
        false, // 81 'Q'
        false, // 82 'R'
        false, // 83 'S'
        false, // 84 'T'
        false, // 85 'U'
        false, // 86 'V'
        false, // 87 'W'
        false, // 88 'X'
        false, // 89 'Y'
        false, // 90 'Z'
        true,  // 91 '['
        false, // 92 '\\'
        true,  // 93 ']'
        false, // 94 '^'
        false, // 95 '_'
        false, // 96 '`'
        false, // 97 'a'
        false, // 98 'b'
        false, // 99 'c'
        false, // 100 'd'
        false, // 101 'e'
        false, // 102 'f'
        false, // 103 'g'
        false, // 104 'h'
        false, // 105 'i'
        false, // 106 'j'
        false, // 107 'k'
        false, // 108 'l'
        false, // 109 'm'
        false, // 110 'n'
        false, // 111 'o'
        false, // 112 'p'
        false, // 113 'q'
        false, // 114 'r'
        false, // 115 's'
        false, // 116 't'
        false, // 117 'u'
        false, // 118 'v'
        false, // 119 'w'
        false, // 120 'x'
        false, // 121 'y'
        false, // 122 'z'
        true,  // 123 '{'
        false, // 124 '|'
        true,  // 125 '}'
        false, // 126 '~'
        false, // 127
    };
    /**
     * Used to skip blanks between tokens and inside hex strings.
     */
    static boolean isWhitespace(int ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n' ||
            ch == '\f';
    }
    /**
     * Tokens returned for structure delimiters. They are interned, so a caller can compare them
     * with == against the same interned literals.
     */
    private static final String ARRAY_BEGIN = "[".intern();
    private static final String ARRAY_END = "]".intern();
    private static final String DICT_BEGIN = "<<".intern();
    private static final String DICT_END = ">>".intern();
    private static final String TRUE_KEYWORD = "true".intern();
    private static final String FALSE_KEYWORD = "false".intern();
    private static final String NULL_KEYWORD = "null".intern();
    /**
     * Looks at the next byte without consuming it. When the current stream runs out it switches
     * streams just as read_char does, so a peek at a boundary already opens the next stream.
     */
    private int peek_char() {
        int ch = -1;
        while (this.current_content != null &&
               (ch = this.current_content.peek()) == -1) {
            this.current_content.close();
            this.current_content = null;
            this.current_index++;
            if (this.current_index < this.streams.size()) {
                Object next;
                if ((next = this.streams.get(
                         this.current_index)) instanceof ByteSource) {
                    this.current_content = (ByteSource)next;
                    this.current_content.open();
                } else {
                    PdfErrors.report("Bad content object");
                }
            }
        }
        return ch;
    }
    /**
     * Prints each token of one file on its own line, labelled with its kind, until end of input or
     * the first PdfError.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: java jpdf.Lexer <filename>");
            return;
        }
        FileInput fi = null;
        try {
            fi = new FileInput(args[0]);
        } catch (IOException e) {
            System.err.println("I/O error: " + e.getMessage());
            return;
        }
        RangeStream rs = new RangeStream(fi, 0, -1, null);
        PdfLexer lex = new PdfLexer(rs);
        while (true) {
            Object token = lex.nextToken();
            if (token instanceof Boolean) {
                System.out.println("boolean: " + token);
            } else if (token instanceof Integer) {
                System.out.println("integer: " + token);
            } else if (token instanceof Double) {
                System.out.println("real: " + token);
            } else if (token instanceof PdfString) {
                System.out.println("string: " + token);
            } else if (token instanceof String) {
                // Names and keywords are both Strings and only the leading '/' tells them apart.
                // Brackets and dictionary delimiters are printed as commands.
                if (((String)token).startsWith("/")) {
                    System.out.println("name: " + token);
                } else {
                    System.out.println("command: " + token);
                }
            } else if (token == null) {
                System.out.println("null: " + token);
            } else if (token instanceof PdfError) {
                System.out.println("error: " + token);
            } else if (token instanceof PdfEof) {
                System.out.println("eof: " + token);
            } else {
                System.out.println("???: " + token);
            }
            if (token instanceof PdfEof || token instanceof PdfError) {
                break;
            }
        }
    }
    /**
     * Takes effect only while a stream is open, and goes back into that stream.
     */
    void pushBack(int ch) {
        if (this.current_content != null) {
            this.current_content.unread(ch);
        }
    }
    /**
     * Consumes one byte, moving into the next stream if needed.
     */
    void skipChar() {
        this.read_char();
    }
    /**
     * Consumes through the end of the line, treating CR, LF or CR LF as one line break, or stops
     * at end of input.
     */
    void skipLine() {
        while (true) {
            int ch = this.read_char();
            if (ch == -1 || ch == '\n') {
                return;
            }
            if (ch == '\r') {
                int next; 
                if ((next = this.peek_char()) == '\n') {
                    this.read_char();
                }
                return;
            }
        }
    }
}
