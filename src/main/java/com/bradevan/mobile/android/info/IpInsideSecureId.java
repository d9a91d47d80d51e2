package com.bradevan.mobile.android.info;

import android.content.Context;
import android.util.Log;

import com.bradevan.mobile.android.util.ByteUtil;
import com.bradevan.mobile.android.util.HexUtil;
import com.bradevan.mobile.android.util.StringHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Per-install ID: a random UUID, encrypted and hex-encoded, kept in the app's files directory. It
 * stays the same until app data is cleared.
 */
public final class IpInsideSecureId {
    private static String sEncKey = "YOUR_ENCRYPTION_KEY";
    private static String psudoUUID = null;

    /**
     * Synchronized so that concurrent first calls cannot both create the file. After the first
     * read the file text is cached, and later calls only decrypt it.
     */
    public static synchronized String getSecureId(Context context) {
        if (psudoUUID == null) {
            File installation = new File(context.getFilesDir(), "IPINSIDE_SECURE");
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    String te = encryptToHex(UUID.randomUUID().toString());

                    out.write(te.getBytes());
                    out.close();
                }

                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                psudoUUID = new String(bytes);
            } catch (Exception e) {
                // Any I/O or encryption failure is rethrown unchecked, so callers get no fallback
                // value.
                throw new RuntimeException(e);
            }
        }

        return decryptFromHex(psudoUUID);
    }

    private static String encryptToHex(String szResult)
    {
        String encryptString = null;

        StringHasher aes = new StringHasher();
        aes.key = sEncKey;
        aes.init();

        try
        {
            String szSrc = szResult;

            byte[] respData = aes.encrypt(ByteUtil.pad(szSrc.getBytes(), szSrc.getBytes().length));

            if (respData != null)
            {
                encryptString = "";
                int c;
                for (int i = 0; i < respData.length; i++)
                {
                    // Masking to 0..255 and padding with "0" gives two hex digits per byte, e.g.
                    // -1 becomes "ff" and 10 becomes "0a".
                    c = (int)(respData[i]) & 0xFF;

                    if (c < 16)
                    {
                        encryptString = encryptString + "0";
                    }

                    encryptString = encryptString + Integer.toHexString(c);
                }
            }

        } catch (Exception e)
        {
            Log.e("IPInside_Secure", "EncodingAES error", e.fillInStackTrace());
        }

        // If encryption failed, "" is returned and written as the stored value.
        return (encryptString == null)? "": encryptString;

    }

    private static String decryptFromHex(String hexString)
    {
        String decryptString = null;

        StringHasher aes = new StringHasher();
        aes.key = sEncKey;
        aes.init();

        HexUtil.hexToBytes(hexString);

        try
        {
            String szSrc = hexString;

            byte[] respData = aes.decrypt(HexUtil.hexToBytes(szSrc));

            String szTag = new String(respData);
            decryptString = szTag;
        }
        catch (Exception e)
        {
            Log.e("IPInside_Secure", "DecodingAES error", e.fillInStackTrace());
        }

        // Returns "" when the hex cannot be decrypted.
        return (decryptString == null)? "": decryptString;
    }
}
