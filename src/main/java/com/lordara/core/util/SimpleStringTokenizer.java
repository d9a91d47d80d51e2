/*
 * Splits a string on a delimiter of any length and keeps the empty fields between adjacent
 * delimiters. A cursor, position, moves forward with each nextToken call, while countToken and
 * hasTokenth scan from the start and leave it alone. A null source or delimiter throws
 * NullPointerException in the constructor's length calls.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;

public class SimpleStringTokenizer {

	private String delimiter = null;
    private int delimiterLength = 0;
    private String source = null;
    private int sourceLength = 0;
    /**
     * Index of the next unread character; equals sourceLength once the last field has been
     * returned.
     */
    private int position = 0;
    
    public SimpleStringTokenizer(String source, String delimiter) {
        this.source = source;
        sourceLength = source.length();
        this.delimiter = delimiter;
        delimiterLength = delimiter.length();
        
    }

	/**
	 * Prints each field of a sample record on its own line, including the empty field between two
	 * adjacent delimiters.
	 */
	public static void main(String[] args) {
		String source = "0181927$서울$0039$testAdmin$20040522201207$000036$$998$에러$10149474$5070928709212614031";
		SimpleStringTokenizer st = new SimpleStringTokenizer(source, "$");
		while (st.hasMoreTokensX()) {
			System.out.println(st.nextToken());
		}
	}
	

    /**
     * Counts delimiter occurrences rather than fields: "a$b$c" gives 2, and a trailing delimiter
     * is counted too.
     */
    public int countToken() {
        int delenLength = delimiter.length();
        int beginIndex = 0;
        int cnt = 0;
        do {

            int index = source.indexOf(delimiter, beginIndex);

            if (index == -1) {
                break;
            }
            beginIndex = index + delenLength;

            cnt++;
        } while (true);

        return cnt;
    }


    public boolean hasMoreElements() {
        return this.hasMoreTokens();
    }

    /**
     * True while a delimiter lies ahead or unread text remains; for "a$", after "a" is read
     * position is 2, equal to the length, so the empty field after the trailing delimiter is never
     * produced.
     */
    public boolean hasMoreTokens() {

        if (source.indexOf(delimiter, position) >= 0)
            return true;
        return position < sourceLength;

    }

    /**
     * Same test as hasMoreTokens.
     */
    public boolean hasMoreTokensX() {

        if (source.indexOf(delimiter, position) >= 0)
            return true;
        return position < sourceLength;
    }

    /**
     * Returns the zero-based nth field by skipping nth delimiters from the start: for "a$$c", nth
     * 1 gives "" and nth 2 gives "c". With fewer than nth delimiters it logs and throws.
     */
    public String hasTokenth(int nth) throws Exception {
        int beginIndex = 0;
        int index;
        for (int cnt = 0; cnt < nth; cnt++) {
            index = source.indexOf(delimiter, beginIndex);
            if (index == -1) {
                INISAFECore.CoreLogger(1, "count out of bound");
                throw new Exception("count out of bound");
            }
            beginIndex = index + delimiterLength;
        }
        index = source.indexOf(delimiter, beginIndex); // 실제 파악
        if (index == -1) {
            return source.substring(beginIndex, sourceLength);
        } else if (index == beginIndex) {
            return "";
        } else {
            return source.substring(beginIndex, index);
        }
    }

    /**
     * Same lookup with a delimiter given per call; the constructor's delimiter is not used.
     */
    public String hasTokenth(int nth, String delimit) throws Exception {
        int len = delimit.length();
        int beginIndex = 0;
        int index;
        for (int cnt = 0; cnt < nth; cnt++) {
            index = source.indexOf(delimit, beginIndex);
            if (index == -1) {
                INISAFECore.CoreLogger(1, "count out of bound");
                throw new Exception("count out of bound");
            }
            beginIndex = index + len;
        }
        index = source.indexOf(delimit, beginIndex); // 실제 파악
        if (index == -1) {
            return source.substring(beginIndex, sourceLength);
        } else if (index == beginIndex) {
            return "";
        } else {
            return source.substring(beginIndex, index);
        }
    }    


    /**
     * An empty field (a delimiter right at the cursor) yields "". With no delimiter left it
     * returns the rest and parks the cursor at the end, so later calls return "".
     */
    public String nextToken() {
        int index = source.indexOf(delimiter, position);

        if (position == index) {
            position += delimiterLength;
            return new String("");
        } else if (index == -1) {
            String str = source.substring(position, sourceLength);
            position = sourceLength;
            return str;
        } else {
            String s = source.substring(position, index);
            position = index + delimiterLength;
            return s;
        }
    }

    /**
     * Uses the given delimiter for this step only; it can be mixed with nextToken() because both
     * move the same position.
     */
    public String nextToken(String delimit) {
        int delimitLength = delimit.length();
        int index = source.indexOf(delimit, position);
        if (position == index) {
            position += delimitLength;
            return new String("");
        } else if (index == -1) {
            String str = source.substring(position, sourceLength);
            position = sourceLength;
            return str;
        } else {
            String s = source.substring(position, index);
            position = index + delimitLength;
            return s;
        }
    }
}
