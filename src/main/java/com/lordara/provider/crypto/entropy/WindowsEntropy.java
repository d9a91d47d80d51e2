/*
 * Builds ByteBuffer blocks of seed material by hashing random bytes with a digest picked by name
 * in the constructor. The system variant also hashes the clock, the free heap and the last bytes
 * of three Windows log files. The private helpers feed only generateSystemBlock, while
 * generateBlock hashes SecureRandom output alone and generateBlockDefault just delegates to it.
 * Both block builders share an optional byte_swap step and one recovery path: any exception,
 * including a null digest or a digest longer than the block, makes the block blockLength fresh
 * SecureRandom bytes, rewound to position zero.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class WindowsEntropy
{
  /**
   * Per instance, so each constructor call sets only the digest used by that instance.
   */
  private transient MessageDigest digest = null;

  /**
   * Matching is case-insensitive. A name matching none of the five leaves no digest
   * chosen.
   */
  public WindowsEntropy(String algorithm)
  {
    // The five checks are separate ifs, but the names differ, so at most one matches; a null
    // algorithm throws NullPointerException at this first check.
    if(algorithm.equalsIgnoreCase("SHA1"))
    {
      digest = new SHA1();
    }

    if(algorithm.equalsIgnoreCase("SHA224"))
    {
      digest = new SHA224();
    }

    if(algorithm.equalsIgnoreCase("SHA256"))
    {
      digest = new SHA256();
    }

    if(algorithm.equalsIgnoreCase("SHA384"))
    {
      digest = new SHA384();
    }

    if(algorithm.equalsIgnoreCase("SHA512"))
    {
      digest = new SHA512();
    }
  }


  private byte[] freeMemoryBytes()
  {
    // Free JVM heap changes between calls, so it adds a varying value to the system block.
    return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
  }

  /**
   * Fills an array of entropyBits bytes from a SHA1PRNG SecureRandom; if anything in the try
   * fails, a default SecureRandom fills the same array instead.
   */
  private byte[] randomBytes(int entropyBits)
  {
    byte[] random = new byte[entropyBits];
    try
    {
      SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
      rand.nextBytes(random);
    }
    catch(NoSuchAlgorithmException nsae)
    {
      SecureRandom rand = new SecureRandom();
      rand.nextBytes(random);
    }
    catch(Exception e)
    {
      SecureRandom rand = new SecureRandom();
      rand.nextBytes(random);
    }

    return random;
  }

  private byte[] timeBytes()
  {
    return Hex.longToByteArray(System.currentTimeMillis());
  }

  // The log tail methods read the last bytes of a system log as extra seed
  // material and fall back to random bytes when the log cannot be read.
  private byte[] cbsLogTail(int byteLength)
  {
     byte[] buffer=null;
     FileInputStream fis=null;
     Random rand=null;
     try{
         rand=new Random();
         File file=new File("C:/Windows/Logs/CBS/CBS.log");
         buffer=new byte[byteLength];
         fis=new FileInputStream("C:/Windows/Logs/CBS/CBS.log");

         // Offset of the last byteLength bytes: a 10,000-byte log with byteLength 32 skips 9,968
         // bytes.
         int skip=(int)file.length()-byteLength;

         fis.skip(skip);
         // One read call may return fewer bytes than asked; any slots it leaves stay zero.
         fis.read(buffer);

         fis.close();

     }catch(Exception e){
         // Any failure, such as the file not existing, returns 32 random bytes whatever byteLength
         // was.
         buffer=randomBytes(32);
     }finally{
        // Runs on success too, after the explicit close; closing a FileInputStream again has no
        // effect.
        if(fis!=null){
            try{
                fis.close();
            }catch(IOException ie){
                ie.printStackTrace();
            }
        }
     }

    return buffer;
  }

  private byte[] setupLogTail(int byteLength)
  {
      byte[] buffer=null;
      FileInputStream fis=null;
      Random rand=null;
      try{
          rand=new Random();

          File file=new File("C:/Windows/Logs/DPX/setupact.log");

          buffer=new byte[byteLength];
          fis=new FileInputStream("C:/Windows/Logs/DPX/setupact.log");

          int skip=(int)file.length();
          skip=skip-buffer.length;

          fis.skip(skip);
          fis.read(buffer);

      }catch(Exception e){
          buffer=randomBytes(32);
      }finally{
            if(fis!=null){
                try{
                    fis.close();
                }catch(IOException ie){
                    ie.printStackTrace();
                }
            }
      }
    return buffer;
  }


  private byte[] windowsUpdateLogTail(int byteLength)
  {
      byte[] buffer=null;
      FileInputStream fis=null;
      Random rand=null;
      try{
          rand=new Random();

          File file=new File("C:/Windows/WindowsUpdate.log");
          buffer=new byte[byteLength];
          fis=new FileInputStream("C:/Windows/WindowsUpdate.log");

          int skip=(int)file.length();
          skip=skip-buffer.length;

          fis.skip(skip);
          fis.read(buffer);

      }catch(Exception e){
          buffer=randomBytes(32);
      }finally{
          if(fis!=null){
              try{
                  fis.close();
              }catch(IOException ie){
                  ie.printStackTrace();
              }
          }
      }
      return buffer;
  }



  ByteBuffer generateBlock(int byte_swap, int blockLength, int outputSize)
  {
    ByteBuffer block = ByteBuffer.allocate(blockLength);
    // Bytes past outputSize in the block: blockLength 32 and outputSize 24 give 8.
    int truncationBits = blockLength - outputSize;

    byte[] temp = null;
    try {
        // These 100 bytes are the digest input and then the scratch array for byte_swap, so an
        // outputSize above 100 throws and ends in the catch.
        temp= randomBytes(100);

        // A digest longer than blockLength makes put throw BufferOverflowException, caught below;
        // a shorter one leaves the block's trailing bytes zero.
        block.put(digest.digest(temp));

        ((Buffer) block).rewind();

        // With blockLength 32 and outputSize 24, the first 24 block bytes go into temp[0..23] and
        // temp[0..7] are XORed with temp[8..15]; temp[24..31], still bytes from randomBytes, are
        // then written over block positions 24..31, where the get left the position.
        if(byte_swap == 1)
        {
          block.get(temp, 0, outputSize);
          for(int i=0; i<truncationBits; i++)
          {
            temp[i] = (byte)(temp[i] ^ temp[i+truncationBits]);
          }
          block.put(temp, outputSize, truncationBits);
          ((Buffer) block).rewind();
        }//swap finish
    }catch(Exception ne){
        // Recovery clears any partial digest output and refills the whole block with random bytes
        // of its full length.
        temp = randomBytes(blockLength);
        ((Buffer) block).clear();
        block.put(temp);
        ((Buffer) block).rewind();
    }

    return block;
  }

  ByteBuffer generateBlockDefault(int byte_swap, int blockLength, int outputSize)
  {
    return generateBlock(byte_swap, blockLength, outputSize);
  }


  ByteBuffer generateSystemBlock(int byte_swap, int blockLength, int outputSize)
  {
    ByteBuffer block = ByteBuffer.allocate(blockLength);
    int truncationBits = blockLength - outputSize;

    byte[] temp = null;
    try {
        temp = randomBytes(100);
        
        String str= null;
        // Each source is decoded and re-encoded with ISO-8859-1, so the digest sees the raw
        // bytes.
        str += new String(timeBytes(), "ISO-8859-1");
        str += new String(freeMemoryBytes(), "ISO-8859-1");
        str += new String(randomBytes(100), "ISO-8859-1");
        // Each log tail adds 32 bytes, or 32 random bytes when its file cannot be read.
        str += new String(windowsUpdateLogTail(32), "ISO-8859-1");
        str += new String(cbsLogTail(32), "ISO-8859-1"); 
        str += new String(setupLogTail(32), "ISO-8859-1");
        
        // The ISO-8859-1 bytes are hashed once; the same overflow rule as generateBlock applies
        // when the digest exceeds blockLength.
        block.put(digest.digest(str.getBytes("ISO-8859-1")));

        ((Buffer) block).rewind();
        
        byte[] dummy=new byte[str.getBytes().length];
        
        for(int i=0; i<dummy.length; i++ ){
            dummy[i]=(byte)0x00;
        }
        String tempdummy= new String(dummy);

        // Same byte_swap step as generateBlock; temp still holds the first 100 random bytes, not
        // the ones hashed in str.
        if(byte_swap == 1)
        {
          block.get(temp, 0, outputSize);
          for(int i=0; i<truncationBits; i++)
          {
            temp[i] = (byte)(temp[i] ^ temp[i+truncationBits]);
          }
          block.put(temp, outputSize, truncationBits);
          ((Buffer) block).rewind();
        }//swap finish
    }catch(Exception ne){
        // A failure of a source that escapes its own fallback, or of the digest, ends here with an
        // all-random block.
        temp = randomBytes(blockLength);
        ((Buffer) block).clear();
        block.put(temp);
        ((Buffer) block).rewind();
    }

    return block;
  }

}
