package com.melvivio.nfilter.command.view;

/** What a keypad hands its listener after each key: the encrypted input, its length and where it came from. */
public class NFilterTO {

    private byte[] fieldName;
    private long keyPadType;
    private long focus;
    private String encData;
    private String aesEncData;
    private String dummyData;
    private String plainData;
    private String plainNormalData;
    private int plainLength;
    private boolean deleting;
    private int errorCode;

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public byte[] getFieldName() { return fieldName; }
    public void setFieldName(byte[] fieldName) { this.fieldName = fieldName; }
    public void setKeyPadType(long keyPadType) { this.keyPadType = keyPadType; }
    public void setFocus(long focus) { this.focus = focus; }
    public String getEncData() { return encData; }
    public void setEncData(String encData) { this.encData = encData; }
    public String getAESEncData() { return aesEncData; }
    public void setAESEncData(String aesEncData) { this.aesEncData = aesEncData; }
    public String getDummyData() { return dummyData; }
    public void setDummyData(String dummyData) { this.dummyData = dummyData; }
    public String getPlainData() { return plainData; }
    public void setPlainData(String plainData) { this.plainData = plainData; }
    public String getPlainNormalData() { return plainNormalData; }
    public void setPlainNormalData(String plainNormalData) { this.plainNormalData = plainNormalData; }
    public int getPlainLength() { return plainLength; }
    public void setPlainLength(int plainLength) { this.plainLength = plainLength; }
    public boolean isDeleting() { return deleting; }
    public void setDeleting(boolean deleting) { this.deleting = deleting; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
}
