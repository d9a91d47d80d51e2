/*
 * Walks a DER structure of nested SEQUENCEs: an outer SEQUENCE of entries, each an object
 * identifier optionally followed by a SEQUENCE of items, each item an identifier plus either an
 * IA5String or a SEQUENCE. Parsing runs from the constructor at offset 0; every d* method takes an
 * absolute offset and returns the bytes it consumed, which the caller adds to its cursor. The
 * three byte-array fields keep copies of the last identifiers and IA5String seen, so later entries
 * overwrite earlier ones, and they stay null when nothing fills them.
 */
package com.priretec.ks;

public class KSCertificatePolicies {
   public KSDer der;
   byte[] policyIdBytes;
   byte[] policyQualifierIdBytes;
   byte[] qualifierStringBytes;

   public KSCertificatePolicies(byte[] data) throws KSException {
      this.der = new KSDer();
      this.policyIdBytes = null;
      this.policyQualifierIdBytes = null;
      this.qualifierStringBytes = null;
      int offset = 0;
      this.dCertificatePolicies(data, offset);
   }

   public int dCertPolicyId(byte[] data, int offset) throws KSException {
      KSDerType policyId = this.der.dOBJECTIDENTIFIER(data, offset);
      int length = policyId.len;
      this.policyIdBytes = new byte[length];
      System.arraycopy(policyId.dest, 0, this.policyIdBytes, 0, length);
      return policyId.ret;
   }

   /**
    * consumed counts from offset, so the loop ends once it covers the header (sequence.ret) plus
    * the content length.
    */
   public int dCertificatePolicies(byte[] data, int offset) throws KSException {
      KSDerType sequence = this.der.dSEQUENCE(data, offset);
      int length = sequence.len;
      int position = offset + sequence.ret;

      int consumed;
      do {
         position += this.dPolicyInformation(data, position);
         // A negative cursor can only come from a negative step, which is treated as a parse
         // failure.
         if (position < 0) {
            throw new KSException("Invalid parse");
         }

         consumed = position - offset;
      } while (consumed < length + sequence.ret);

      return consumed;
   }

   public int dPolicyInformation(byte[] data, int offset) throws KSException {
      KSDerType sequence = this.der.dSEQUENCE(data, offset);
      int length = sequence.len;
      int cursor = offset + sequence.ret;
      int afterPolicyId = cursor + this.dCertPolicyId(data, cursor);
      // cursor now counts bytes from offset; when the identifier fills the whole entry there are
      // no items and that count is returned.
      cursor = afterPolicyId - offset;
      if (cursor >= sequence.ret + length) {
         return cursor;
      } else {
         KSDerType qualifiers = this.der.dSEQUENCE(data, afterPolicyId);
         int qualifiersLength = qualifiers.len;
         cursor = afterPolicyId + qualifiers.ret;
         // An empty inner SEQUENCE contributes only its header bytes.
         if (qualifiersLength == 0) {
            return cursor - offset;
         } else {
            int consumed;
            do {
               cursor += this.dPolicyQualifierInfo(data, cursor);
               if (cursor < 0) {
                  throw new KSException("Invalid parse");
               }

               consumed = cursor - offset;
            } while (consumed < qualifiers.ret + length);

            return consumed;
         }
      }
   }

   public int dPolicyQualifierId(byte[] data, int offset) throws KSException {
      KSDerType qualifierId = this.der.dOBJECTIDENTIFIER(data, offset);
      int length = qualifierId.len;
      this.policyQualifierIdBytes = new byte[length];
      System.arraycopy(qualifierId.dest, 0, this.policyQualifierIdBytes, 0, length);
      return qualifierId.ret;
   }

   /**
    * Steps past the SEQUENCE header, then reads identifier and qualifier in order; the SEQUENCE's
    * own length is not consulted, so the consumed size is the header plus the two parts.
    */
   public int dPolicyQualifierInfo(byte[] data, int offset) throws KSException {
      KSDerType sequence = this.der.dSEQUENCE(data, offset);
      int position = offset + sequence.ret;
      position += this.dPolicyQualifierId(data, position);
      position += this.dQualifier(data, position);
      return position - offset;
   }

   public int dQualifier(byte[] data, int offset) throws KSException {
      int tag = this.der.cint(data[offset]);
      int position = offset;
      // Tag 22 (IA5String) keeps a copy of its text; tag 48 (SEQUENCE) is skipped whole, header
      // plus content, without being parsed; any other tag throws.
      if (tag == 22) {
         KSDerType ia5String = this.der.dIA5STRING(data, offset);
         int length = ia5String.len;
         this.qualifierStringBytes = new byte[length];
         System.arraycopy(ia5String.dest, 0, this.qualifierStringBytes, 0, length);
         position += ia5String.ret;
      } else {
         if (tag != 48) {
            throw new KSException("Tag is not Qualifier");
         }

         KSDerType sequence = this.der.dSEQUENCE(data, offset);
         position += sequence.ret;
         position += sequence.len;
      }

      return position - offset;
   }
}
