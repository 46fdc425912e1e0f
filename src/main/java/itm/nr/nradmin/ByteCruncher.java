/*
 * Converts strings to and from percent-encoded URL form by collecting bytes in a
 * ByteArrayOutputStream and turning them back into a string with the platform's default charset.
 */
package itm.nr.nradmin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Methods to encode and decode bytes
 */
public class ByteCruncher
{

   public static String URLDecode(String str)
   {
      int len = str.length();
      ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
      for(int i=0;i<len;i++) {
         char c = str.charAt(i);
         // A '%' needs two characters after it: "a%20b" becomes "a b", but "a%2" is copied
         // unchanged.
         if( c == '%' && i < (len-2) ) {
            char c1 = str.charAt(i+1);
            char c2 = str.charAt(i+2);
            int value=16*Character.digit(c1,16) + Character.digit(c2,16);
            baos.write((char)value);
            i+=2;
            }
         else {
            baos.write(c);
         }
      }
      return baos.toString();
   }

   public static String URLEncode(String str)
   {
      // Characters 0 to 255 that stay literal: ASCII letters, digits and _ . / : | ~ -.
      int[] val = new int[256];
      int i;
      for(i=0;i<255;i++) {
         if( i>='a' && i<='z' ) {
            val[i] = 1;
         } else if( i >= 'A' && i<='Z' ) {
            val[i] = 1;
         } else if(i >= '0' && i <= '9') {
            val[i] = 1;
         } else if( i=='_' || i=='.' || i=='/' || i==':' ) {
            val[i] = 1;
         } else if( i=='|' || i=='~' || i=='-' ) {
            val[i] = 1;
         } else {
            val[i] = 0;
         }
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
      for(i=0;i<str.length();i++) {
         char c = str.charAt(i);
         // '€' (U+20AC), for example, becomes %e2%82%ac; for a surrogate pair the whole code point
         // is encoded and the index skips the second half.
         if(c > 255) {
            // chars above 255 are written as their UTF-8 bytes, each as '%' plus two hex digits
            int cp = str.codePointAt(i);
            byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
            for(int j=0;j<b.length;j++) {
               baos.write('%');
               baos.write(Character.forDigit((b[j]>>4)&0x0f,16));
               baos.write(Character.forDigit(b[j]&0x0f,16));
            }
            i += Character.charCount(cp) - 1;
            continue;
         }
         if(val[c%256] == 1) { 
			baos.write(c); 
		 } else { 
      		baos.write('%');
         	// Characters up to 255 are escaped by their own value in lowercase hex: a space gives
         	// %20 and 'é' gives %e9, not its UTF-8 bytes.
         	baos.write(Character.forDigit(c>>4,16));
         	baos.write(Character.forDigit(c&0x0f,16));
		 }
      }
      return baos.toString();
   }
}
