/*
 * Static helpers for byte conversions and file access: hex and KSBase64 text forms, big-endian
 * four-byte integers, a rough day number built from six leading time digits, whole-file reading
 * and writing that turns I/O failures into KSException, and a narrow UTF-8 to char decoder. The
 * methods share no state and may be called in any order.
 */
package com.priretec.common;

import com.priretec.ks.KSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Serializable although it declares no fields; every member is static, so instances carry no data.
 */
public class KSUtil implements Serializable {
   public KSUtil() {
   }

   public static String bintoHex(byte[] data) {
      return KSHex.encodeLower(data);
   }

   /**
    * Encodes with KSBase64, then builds the String from the resulting bytes using the platform
    * default charset.
    */
   public static String bintoText(byte[] data) {
      byte[] encoded = KSBase64.encode(data);
      return new String(encoded);
   }

   public static int byteToInt(byte[] data) {
      return byteToInt(data, 0);
   }

   /**
    * Reads four bytes big-endian starting at offset, each masked to 0..255 so sign extension
    * cannot leak into higher bits; bytes 00 00 01 02 give 258. Needs offset + 4 <= data.length,
    * otherwise ArrayIndexOutOfBoundsException.
    */
   public static int byteToInt(byte[] data, int offset) {
      int value = 0;

      for(int i = 0; i < 4; ++i) {
         value <<= 8;
         value |= data[offset + i] & 255;
      }

      return value;
   }

   /**
    * Positive when to is later than from; both values pass through the same day-number formula, so
    * only the difference in days matters.
    */
   public static int diffTime(byte[] from, byte[] to) {
      return getTimeNum(to) - getTimeNum(from);
   }

   // Approximate day count for a time value that starts with YYMMDD digits.
   public static int getTimeNum(byte[] time) {
      int[] daysBeforeMonth = new int[12];
      daysBeforeMonth[1] = 31;
      daysBeforeMonth[2] = 59;
      daysBeforeMonth[3] = 90;
      daysBeforeMonth[4] = 120;
      daysBeforeMonth[5] = 151;
      daysBeforeMonth[6] = 181;
      daysBeforeMonth[7] = 212;
      daysBeforeMonth[8] = 243;
      daysBeforeMonth[9] = 273;
      daysBeforeMonth[10] = 304;
      daysBeforeMonth[11] = 334;
      // Digits are ASCII, so subtracting 48 ('0') yields each digit value; month must be 1..12
      // because it indexes daysBeforeMonth[month - 1].
      int year = (time[0] - 48) * 10 + (time[1] - 48);
      int month = (time[2] - 48) * 10 + (time[3] - 48);
      int day = (time[4] - 48) * 10 + (time[5] - 48);
      int days = year * 365 + daysBeforeMonth[month - 1] + day;
      // Adds one day per leap year already passed, counting year 0 as leap; the current year's
      // extra day counts only after February. Trace: year 5, month 3, day 1 gives 1825 + 59 + 1 =
      // 1885, plus (5 + 3) / 4 = 2 leap days, so 1887.
      int leapDays = (year + 3) / 4;
      if (month > 2 && year % 4 == 0) {
         ++leapDays;
      }

      return days + leapDays;
   }

   public static byte[] hextoBin(String hex) {
      return KSHex.decode(hex);
   }

   /**
    * Inverse of byteToInt, most significant byte first: 258 becomes 00 00 01 02, and negative
    * values keep their two's-complement bytes.
    */
   public static byte[] intToByte(int value) {
      byte[] bytes = new byte[]{(byte)(value >>> 24 & 255), (byte)(value >>> 16 & 255), (byte)(value >>> 8 & 255), (byte)(value & 255)};
      return bytes;
   }

   public static byte[] readFile(String path) throws KSException {
      try {
         File file = new File(path);
         // The buffer is sized once from the file length cast to int, and a single read call fills
         // it.
         int size = (int)file.length();
         byte[] content = new byte[size];
         FileInputStream input = new FileInputStream(path);
         try {
            input.read(content);
         } finally {
            input.close();
         }
         return content;
      } catch (FileNotFoundException e) {
         throw new KSException("FileInputStream error : " + path);
      } catch (IOException e) {
         throw new KSException("File read failed");
      }
   }

   /**
    * offset and length address the returned array, not the file: the first length bytes of the
    * file are placed at content[offset], and the array still has the full file size.
    */
   public static byte[] readFile(String path, int offset, int length) throws KSException {
      try {
         File file = new File(path);
         int size = (int)file.length();
         byte[] content = new byte[size];
         FileInputStream input = new FileInputStream(path);
         try {
            input.read(content, offset, length);
         } finally {
            input.close();
         }
         return content;
      } catch (FileNotFoundException e) {
         throw new KSException("FileInputStream error : " + path);
      } catch (IOException e) {
         throw new KSException("File read failed");
      }
   }

   /**
    * FileOutputStream creates the file or truncates an existing one before writing; the stream is
    * closed in finally even when write throws.
    */
   public static void saveFile(String path, byte[] data) throws KSException {
      try {
         FileOutputStream output = new FileOutputStream(path);
         try {
            output.write(data);
         } finally {
            output.close();
         }
      } catch (FileNotFoundException e) {
         throw new KSException("FileOutputStream error : " + path);
      } catch (IOException e) {
         throw new KSException("File write failed");
      }
   }

   /**
    * Writes only data[offset .. offset + length) to the file, replacing any earlier content.
    */
   public static void saveFile(String path, byte[] data, int offset, int length) throws KSException {
      try {
         FileOutputStream output = new FileOutputStream(path);
         try {
            output.write(data, offset, length);
         } finally {
            output.close();
         }
      } catch (FileNotFoundException e) {
         throw new KSException("FileOutputStream error : " + path);
      } catch (IOException e) {
         throw new KSException("File write failed");
      }
   }

   public static byte[] texttoBin(String text) {
      return KSBase64.decode(text);
   }

   // Decodes one- to three-byte UTF-8 sequences; other lead bytes become '?'.
   public static char[] utf8_2_uni(byte[] utf8, int length) {
      // Each input byte yields at most one char, so count never exceeds length and the buffer
      // always has room.
      char[] chars = new char[length * 2 + 2];
      int count = 0;

      for(int i = 0; i < length; ++i) {
         if ((utf8[i] & 128) != 0) {
            if ((utf8[i] & 224) == 192) {
               // Two-byte form: five bits from the lead and six from the continuation, so C3 A9
               // gives (3 << 6) + 0x29 = 233; ++i consumes the continuation byte.
               chars[count++] = (char)((char)((utf8[i] & 31) << 6) + (char)(utf8[++i] & 63));
            } else if ((utf8[i] & 240) == 224) {
               // Three-byte form: 4 + 6 + 6 bits, so E2 82 AC gives 8192 + 128 + 44 = 8364; i += 2
               // then skips both continuation bytes.
               chars[count++] = (char)(((char)((utf8[i] & 15) << 12) + (char)((utf8[i + 1] & 63) << 6)) + (char)(utf8[i + 2] & 63));
               i += 2;
            } else {
               // Four-byte leads and stray continuation bytes each fall here, so a four-byte
               // sequence becomes four '?' characters.
               chars[count++] = '?';
            }
         } else {
            chars[count++] = (char)utf8[i];
         }
      }

      // The terminator lands one past the decoded chars and is not copied, so the result holds
      // exactly count chars.
      chars[count] = 0;
      chars[count] = 0;
      char[] result = new char[count];
      System.arraycopy(chars, 0, result, 0, count);
      return result;
   }
}
