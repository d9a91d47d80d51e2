/*
 * Holds one static ViewBinder reference with plain get and set access, and reverses a
 * character-level XOR encoding used on string literals elsewhere.
 */
package net.melvivio.d3o.library;

public class StringDecoder {

    /**
     * Null until setInstance is called; one value is shared by every caller.
     */
    private static ViewBinder instance;

    public static ViewBinder getInstance() {
        return instance;
    }

    public static void setInstance(ViewBinder binderHub) {
        instance = binderHub;
    }

    // XOR-decodes from the last character backwards, alternating keys 0x79 and 0x26
    public static String decode(String encoded) {
        int stringLength = encoded.length();
        char[] outputString = new char[stringLength];
        // Keys are counted from the last index, so which key a character gets depends on the
        // string's length; for length 3, indexes 2 and 0 use 0x79 and index 1 uses 0x26.
        int i = stringLength - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            char c = encoded.charAt(i);
            outputString[i--] = (char) (c ^ 0x79);
            if (i < 0) {
                break;
            }
            char next = encoded.charAt(i);
            outputString[i--] = (char) (next ^ 0x26);
        }
        return new String(outputString);
    }
}
