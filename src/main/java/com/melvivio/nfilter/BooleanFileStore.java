/*
 * Persists one boolean as its text form in an app-private file and reads it back: saveBoolean
 * writes "true" or "false" through Context.openFileOutput, and loadBoolean reads the whole file
 * and parses it. The two methods get their file names from different decoders, so loadBoolean
 * reads what saveBoolean wrote only if both decoded names are the same. The static xorDecode is
 * also called by other classes.
 */
package com.melvivio.nfilter;

import android.content.Context;

import com.melvivio.nfilter.util.NFilterLOG;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BooleanFileStore {

    private Context context = null;

    public BooleanFileStore(Context context) {
        this.context = context;
    }

    public void saveBoolean(boolean isGotou) {
        // Concatenating with "" gives "true" or "false"; getBytes uses the platform default
        // charset.
        byte[] content = (isGotou + "").getBytes();
        try {
            FileOutputStream stream = context.openFileOutput(xorDecode(""), Context.MODE_PRIVATE);
            stream.write(content);
            stream.close();
        } catch (Exception e) {
            NFilterLOG.i(ViewUtils.decodeString(""), xorDecode("") + e);
        }
    }

    /**
     * If the file does not exist, openFileInput throws FileNotFoundException, which reaches the
     * caller as the declared IOException.
     */
    public boolean loadBoolean() throws IOException {
        FileInputStream stream = context.openFileInput(ViewUtils.decodeString(""));
        // available() sizes the buffer from the bytes the stream reports; a length of 0 skips the
        // loop and leaves nothing to parse.
        byte[] bs = new byte[stream.available()];
        // an empty buffer would make read() return 0 forever
        while (bs.length > 0 && stream.read(bs) != -1) {}
        stream.close();
        // parseBoolean is true only for "true" in any case; anything else, including an empty
        // buffer, gives false.
        return Boolean.parseBoolean(new String(bs));
    }

    // Decodes a string whose characters are XOR-ed with two alternating keys, starting from the end.
    public static String xorDecode(String str){
        int key1 = 0x2a;
        int key2 = 0x59;
        int n = str.length();
        char[] k = new char[n];
        // Walking from the last index, the last character uses key2 and the one before it key1,
        // alternating; for length 3, index 2 gets key2, 1 gets key1, 0 gets key2.
        while (--n>=0){
            char c = str.charAt(n);
            k[n]= (char) ((int) c ^ key2);
            if (--n<0){break;}
            char c2 = str.charAt(n);
            k[n]= (char) ((int)c2 ^ key1);
        }
        return new String(k);
    }
}
