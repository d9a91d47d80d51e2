/*
 * Pairs an action type, normally one of the ACTION_ constants, with a result code so callers can
 * tell which check step reported which outcome.
 */
package com.lordara.moasign.client.plugin;

public class DroidXResult {
    public static int ACTION_INIT = 0;
    public static int ACTION_ROOT = 1;
    public static int ACTION_UPDATE = 2;
    public static int ACTION_MALWARE = 3;

    private int actionType = ACTION_INIT;
    private int resultCode;

    public DroidXResult(int type, int code) {
        actionType = type;
        resultCode = code;
    }

    public int getActionType() {
        return actionType;
    }

    public int getResultCode() {
        return resultCode;
    }

}
