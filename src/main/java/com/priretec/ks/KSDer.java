/*
 * Encodes and decodes DER tag-length-value elements. Builders such as SEQUENCE or OCTETSTRING
 * return tag, length bytes and content in one new array, most of them through setTypeLen; decoders
 * take a buffer and an absolute offset, verify the tag byte, and return a KSDerType whose len is
 * the content length and ret the bytes consumed. For SEQUENCE, SET and CONTEXTSPECIFIC, ret covers
 * only tag and length so callers step into the content. Lengths use the short form below 128, 0x81
 * plus one byte below 256, and 0x82 plus two bytes otherwise.
 */
package com.priretec.ks;

import com.priretec.common.KSUtil;

public class KSDer {
   public static final byte DERTYPE_BOOLEAN = 1;
   public static final byte DERTYPE_INTEGER = 2;
   public static final byte DERTYPE_BITSTRING = 3;
   public static final byte DERTYPE_OCTETSTRING = 4;
   public static final byte DERTYPE_NULL = 5;
   public static final byte DERTYPE_OBJECTIDENTIFIER = 6;
   public static final byte DERTYPE_UTF8STRING = 12;
   public static final byte DERTYPE_PRINTABLESTRING = 19;
   public static final byte DERTYPE_IA5STRING = 22;
   public static final byte DERTYPE_UTCTIME = 23;
   public static final byte DERTYPE_GENERALIZEDTIME = 24;
   public static final byte DERTYPE_SEQUENCE = 48;
   public static final byte DERTYPE_SET = 49;
   /**
    * -96 is 0xA0 as a byte: context-specific class with the constructed bit set, tag number 0.
    */
   public static final byte DERTYPE_CONTEXTSPECIFIC = -96;

   /**
    * Not an ordering: differing lengths return the length difference, otherwise the 1-based index
    * of the first differing byte, or 0 when equal; {1,2,3} against {1,9,3} gives 2.
    */
   public static int byteCompare(byte[] first, byte[] second) {
      if (first.length != second.length) {
         return first.length - second.length;
      } else {
         int position = 0;

         for(int i = 0; i < first.length; ++i) {
            byte firstByte = first[i];
            byte secondByte = second[i];
            ++position;
            if (firstByte != secondByte) {
               return position;
            }
         }

         return 0;
      }
   }

   /**
    * The unused-bits count becomes the first content byte, which is where dBITSTRING reads it
    * back.
    */
   public byte[] BITSTRING(byte[] data, byte unusedBits) {
      byte[] content = new byte[data.length + 1];
      content[0] = unusedBits;
      System.arraycopy(data, 0, content, 1, data.length);
      return this.setTypeLen(DERTYPE_BITSTRING, content);
   }

   public byte[] CONTEXTSPECIFIC(byte[] data, byte tag) {
      // Byte arithmetic wraps: tag 0 becomes -96 (0xA0) and tag 1 becomes 0xA1, a constructed
      // context-specific tag.
      tag -= 96;
      return this.setTypeLen(tag, data);
   }

   public byte[] CONTEXTSPECIFIC0(byte[] data, byte tag) {
      // Adds the context-specific class bit without the constructed bit: tag 2 becomes 0x82.
      tag = (byte)(tag + 128);
      return this.setTypeLen(tag, data);
   }

   public byte[] INTEGER(int value) {
      byte[] bytes = KSUtil.intToByte(value);
      // Zero needs one content byte, which the zero-skipping loop below would otherwise remove
      // entirely, leaving 02 00.
      if (value == 0) {
         byte[] zero = new byte[]{2, 1, 0};
         return zero;
      } else {
         int start;

         // skip leading zero bytes
         for (start = 0; start < 4 && bytes[start] == 0; ++start) {
         }

         // A kept leading byte with its high bit set would read back as negative, so one zero byte
         // is restored: 128 is 00 00 00 80, start becomes 2, output 02 02 00 80. Negative values
         // stop at start 0 and keep all four bytes.
         if (start > 0 && bytes[start] < 0) {
            --start;
         }

         int index = 0;
         // Tag and length take two bytes, plus 4 - start content bytes.
         byte[] encoded = new byte[6 - start];
         encoded[index] = DERTYPE_INTEGER;
         ++index;
         int length = 4 - start;
         encoded[index] = (byte)length;
         System.arraycopy(bytes, start, encoded, index + 1, length);
         return encoded;
      }
   }

   public byte[] OCTETSTRING(byte[] data) {
      return this.setTypeLen(DERTYPE_OCTETSTRING, data);
   }

   public byte[] PRINTABLESTRING(String text) {
      // Writes a single short-form length byte from text.length() and copies that many bytes of
      // text.getBytes() in the platform default charset.
      byte[] encoded = new byte[text.length() + 2];
      encoded[0] = DERTYPE_PRINTABLESTRING;
      encoded[1] = (byte)text.length();
      System.arraycopy(text.getBytes(), 0, encoded, 2, text.length());
      return encoded;
   }

   public byte[] SEQUENCE(byte[] data) {
      return this.setTypeLen(DERTYPE_SEQUENCE, data);
   }

   public byte[] SET(byte[] data) {
      return this.setTypeLen(DERTYPE_SET, data);
   }

   /**
    * Compares length bytes from the two offsets and returns the 1-based position of the first
    * mismatch, or 0; both ranges must lie inside their arrays.
    */
   public int byteCompare(byte[] first, int firstOffset, byte[] second, int secondOffset, int length) {
      int position = 0;

      for(int i = 0; i < length; ++i) {
         byte firstByte = first[firstOffset + i];
         byte secondByte = second[secondOffset + i];
         ++position;
         if (firstByte != secondByte) {
            return position;
         }
      }

      return 0;
   }

   /**
    * Widens a byte to 0..255; tags and length bytes go through it because Java bytes are signed.
    */
   public int cint(byte value) {
      return value & 255;
   }

   public KSDerType dBITSTRING(byte[] data, int offset) throws KSException {
      int position = offset;
      if (data[position++] != DERTYPE_BITSTRING) {
         throw new KSException("Tag is not BITSTRING (3)");
      } else {
         KSDerType bitString = this.getLen(data, position);
         position += bitString.ret;
         // The unused-bits byte is part of the encoded length, so len drops by one and dest holds
         // only the bit data.
         bitString.unusedBit = data[position++];
         --bitString.len;
         bitString.dest = new byte[bitString.len];
         System.arraycopy(data, position, bitString.dest, 0, bitString.len);
         // ret spans tag, length bytes, unused-bits byte and data.
         bitString.ret = position + bitString.len - offset;
         return bitString;
      }
   }

   public KSDerType dBOOLEAN(byte[] data, int offset) throws KSException {
      KSDerType bool = new KSDerType();
      int position = offset;
      byte tag = data[position++];
      if (tag != DERTYPE_BOOLEAN) {
         throw new KSException("Tag is not BOOLEAN (1)");
      } else {
         byte length = data[position++];
         // Length must be exactly one byte; any nonzero value reads as true, and ret is always 3.
         if (length != 1) {
            throw new KSException("Invalid boolean length");
         } else {
            byte value = data[position++];
            if (value == 0) {
               bool.bool = false;
            } else {
               bool.bool = true;
            }

            bool.ret = position - offset;
            return bool;
         }
      }
   }

   public KSDerType dCONTEXTSPECIFIC(byte[] data, int offset) throws KSException {
      int position = offset;
      int tag = data[position++] & 255;
      // The top two bits must be 10, the context-specific class, so only 0x80 through 0xBF pass.
      if (tag >>> 6 != 2) {
         throw new KSException("Tag >> 6 is not 0x02");
      } else {
         // tag >>> 5 == 4 means the constructed bit is clear (0x80..0x9F, subtract 128); otherwise
         // 0xA0..0xBF subtract 160. 0xA3 gives 3, 0x81 gives 1.
         if (tag >>> 5 == 4) {
            tag -= 128;
         } else {
            tag -= 160;
         }

         KSDerType contextSpecific = this.getLen(data, position);
         // Adds the tag byte so ret covers the whole header; the content is left for the caller.
         ++contextSpecific.ret;
         contextSpecific.spec = tag;
         return contextSpecific;
      }
   }

   public KSDerType dIA5STRING(byte[] data, int offset) throws KSException {
      int position = offset;
      if (data[position++] != DERTYPE_IA5STRING) {
         throw new KSException("Tag is not IA5STRING (22)");
      } else {
         KSDerType ia5String = this.getLen(data, position);
         position += ia5String.ret;
         ia5String.dest = new byte[ia5String.len];
         System.arraycopy(data, position, ia5String.dest, 0, ia5String.len);
         ia5String.ret = position + ia5String.len - offset;
         return ia5String;
      }
   }

   public KSDerType dINTEGER(byte[] data, int offset) throws KSException {
      int position = offset;
      if (data[position++] != DERTYPE_INTEGER) {
         throw new KSException("Tag is not INTEGER (2)");
      } else {
         KSDerType integer = this.getLen(data, position);
         position += integer.ret;
         integer.dest = new byte[integer.len];
         System.arraycopy(data, position, integer.dest, 0, integer.len);

         // The first byte is sign-extended and the rest are masked, keeping the two's-complement
         // sign: for 02 02 FF 00 the loop adds -256 and then 0 to num.
         for(int i = 1; i <= integer.len; ++i) {
            int value = i == 1 ? data[position] : data[position] & 255;
            integer.num += value << (integer.len - i) * 8;
            ++position;
         }

         integer.ret = position - offset;
         return integer;
      }
   }

   public KSDerType dOBJECTIDENTIFIER(byte[] data, int offset) throws KSException {
      int position = offset;
      if (data[position++] != DERTYPE_OBJECTIDENTIFIER) {
         throw new KSException("Tag is not OBJECTIDENTIFIER (6)");
      } else {
         KSDerType objectId = this.getLen(data, position);
         position += objectId.ret;
         objectId.dest = new byte[objectId.len];
         System.arraycopy(data, position, objectId.dest, 0, objectId.len);
         objectId.ret = position + objectId.len - offset;
         return objectId;
      }
   }

   public KSDerType dOCTETSTRING(byte[] data, int offset) throws KSException {
      int position = offset;
      if (data[position++] != DERTYPE_OCTETSTRING) {
         throw new KSException("Tag is not OCTETSTRING (4)");
      } else {
         KSDerType octetString = this.getLen(data, position);
         position += octetString.ret;
         octetString.dest = new byte[octetString.len];
         System.arraycopy(data, position, octetString.dest, 0, octetString.len);
         octetString.ret = position + octetString.len - offset;
         return octetString;
      }
   }

   public KSDerType dPKIFreeText(byte[] data, int offset) throws KSException {
      // the outer tag is skipped without a check
      int position = offset + 1;
      // The outer length is read only to step past the header; it does not bound the inner string.
      KSDerType outer = this.getLen(data, position);
      position += outer.ret;
      if (data[position++] != DERTYPE_UTF8STRING) {
         throw new KSException("Tag is not FreeText (12)");
      } else {
         KSDerType freeText = this.getLen(data, position);
         position += freeText.ret;
         freeText.dest = new byte[freeText.len];
         System.arraycopy(data, position, freeText.dest, 0, freeText.len);
         // ret runs from the outer tag to the end of the UTF8String.
         freeText.ret = position + freeText.len - offset;
         return freeText;
      }
   }

   public KSDerType dSEQUENCE(byte[] data, int offset) throws KSException {
      int position = offset;
      if (data[position++] != DERTYPE_SEQUENCE) {
         throw new KSException("Tag is not SEQUENCE (48)");
      } else {
         KSDerType sequence = this.getLen(data, position);
         // Counts the tag byte so ret is the full header size; 30 82 01 2C gives ret 4 and len
         // 300.
         ++sequence.ret;
         return sequence;
      }
   }

   public KSDerType dSET(byte[] data, int offset) throws KSException {
      int position = offset;
      if (data[position++] != DERTYPE_SET) {
         throw new KSException("Tag is not SET (49)");
      } else {
         KSDerType set = this.getLen(data, position);
         // Same header-only result as dSEQUENCE.
         ++set.ret;
         return set;
      }
   }

   public KSDerType getLen(byte[] data, int offset) {
      KSDerType type = new KSDerType();
      int position = offset;
      // Below 128 the byte is the length itself.
      if (this.cint(data[position]) < 128) {
         type.len = this.cint(data[position]);
         ++position;
      } else if (this.cint(data[position]) == 129) {
         ++position;
         type.len = this.cint(data[position]);
         ++position;
      } else {
         // Any other first byte is treated as 0x82: two big-endian bytes follow, so 82 01 2C gives
         // len 300 and ret 3.
         ++position;
         type.len = this.cint(data[position]) * 256;
         ++position;
         type.len += this.cint(data[position]);
         ++position;
      }

      type.ret = position - offset;
      return type;
   }

   /**
    * Builds only the length bytes: dest holds them and len their count; 300 gives 82 01 2C with
    * len 3, 100 gives 64 with len 1. -127 and -126 are the bytes 0x81 and 0x82.
    */
   public KSDerType setLen(int length) {
      KSDerType type = new KSDerType();
      if (length >= 128 && length < 256) {
         type.len = 2;
         type.dest = new byte[2];
         type.dest[0] = -127;
         type.dest[1] = (byte)(length % 256);
      } else if (length >= 256) {
         type.len = 3;
         type.dest = new byte[3];
         type.dest[0] = -126;
         type.dest[1] = (byte)(length / 256);
         type.dest[2] = (byte)(length % 256);
      } else {
         type.len = 1;
         type.dest = new byte[1];
         type.dest[0] = (byte)(length % 256);
      }

      return type;
   }

   public byte[] setTypeLen(byte tag, byte[] data) {
      // Uses the whole array as content.
      return this.setTypeLen(tag, data, data.length);
   }

   /**
    * Copies only the first length bytes of data, so data may be longer; 200 bytes give tag, 81, C8
    * and the content, 203 bytes in all.
    */
   public byte[] setTypeLen(byte tag, byte[] data, int length) {
      int index;
      if (length >= 128 && length < 256) {
         byte[] encoded = new byte[length + 3];
         index = 0;
         encoded[index] = tag;
         index = 1;
         encoded[index] = -127;
         index = 2;
         encoded[index] = (byte)(length % 256);
         System.arraycopy(data, 0, encoded, 3, length);
         return encoded;
      } else if (length >= 256) {
         byte[] encoded = new byte[length + 4];
         index = 0;
         encoded[index] = tag;
         index = 1;
         encoded[index] = -126;
         index = 2;
         encoded[index] = (byte)(length / 256);
         index = 3;
         encoded[index] = (byte)(length % 256);
         System.arraycopy(data, 0, encoded, 4, length);
         return encoded;
      } else {
         byte[] encoded = new byte[length + 2];
         index = 0;
         encoded[index] = tag;
         index = 1;
         encoded[index] = (byte)(length % 256);
         System.arraycopy(data, 0, encoded, 2, length);
         return encoded;
      }
   }

   /**
    * Length header without a tag, in the same forms as setLen, returned as a bare array.
    */
   public byte[] setTypeLen(int length) {
      if (length >= 128 && length < 256) {
         byte[] encoded = new byte[]{-127, (byte)(length % 256)};
         return encoded;
      } else if (length >= 256) {
         byte[] encoded = new byte[]{-126, (byte)(length / 256), (byte)(length % 256)};
         return encoded;
      } else {
         byte[] encoded = new byte[]{(byte)(length % 256)};
         return encoded;
      }
   }
}
