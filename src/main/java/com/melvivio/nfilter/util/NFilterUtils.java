package com.melvivio.nfilter.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.melvivio.nfilter.NSaferCrypto;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Screen helpers and the in-memory masking of typed bytes. The mask is a byte substitution drawn with NSaferCrypto
 * from a random key once per process, so a byte is masked the same way at any position:
 * encrypt(x)[0] and nSaferEncryptIntenal(buf)[i] both fill a buffer that decrypt(buffer) turns back to the plain bytes.
 */
public class NFilterUtils {

    private static NFilterUtils instance;

    private final NSaferCrypto crypto = new NSaferCrypto();
    private final byte[] mask = new byte[256];
    private final byte[] unmask = new byte[256];

    private NFilterUtils() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        crypto.setKey(key);
        byte[] order = crypto.genPermutationFromKey(256);
        for (int i = 0; i < 256; i++) {
            mask[i] = order[i];
            unmask[order[i] & 0xff] = (byte) i;
        }
    }

    public static synchronized NFilterUtils getInstance() {
        if (instance == null) {
            instance = new NFilterUtils();
        }
        return instance;
    }

    public static int convertDpToPixel(int dp, Context context) {
        return (int) convertDpToPixel((float) dp, context);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int convertPixelsToDp(int px, Context context) {
        return (int) convertPixelsToDp((float) px, context);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px * DisplayMetrics.DENSITY_DEFAULT / context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The real size of the display in pixels: {width, height}. */
    public static int[] getRealDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /** The major Android release of an API level (3 for 11-13, 4 for 14-20, 5 for 21-22, ...). */
    public static int getReleaseVersion(int sdk) {
        if (sdk < 11) return 2;
        if (sdk < 14) return 3;
        if (sdk < 21) return 4;
        if (sdk < 23) return 5;
        if (sdk < 24) return 6;
        if (sdk < 26) return 7;
        if (sdk < 28) return 8;
        return sdk - 19;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getStatusBarHeight((Context) activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public String getSystemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }

    public boolean isDexMode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        try {
            return config.getClass().getField("semDesktopModeEnabled").getInt(config)
                    == config.getClass().getField("SEM_DESKTOP_MODE_ENABLED").getInt(config);
        } catch (Exception e) {
            return false;
        }
    }

    public String getSHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A random order of 0..size-1. */
    public int[] permutation(int size) {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        NSaferCrypto c = new NSaferCrypto();
        c.setKey(key);
        byte[] order = c.genPermutationFromKey(size);
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = order[i] & 0xff;
        }
        return result;
    }

    public byte[] nSaferEncryptIntenal(byte[] data) {
        return encrypt(data);
    }

    public byte[] encrypt(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = mask[data[i] & 0xff];
        }
        return out;
    }

    public String encryptBase64(byte[] data) {
        return base64Encode(encrypt(data));
    }

    public byte[] decrypt(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = unmask[data[i] & 0xff];
        }
        return out;
    }

    public byte[] decrypt(String data) {
        return nSaferDecryptWithBase64(data);
    }

    public byte[] nSaferDecryptWithBase64(String data) {
        return decrypt(base64Decode(data));
    }
}
