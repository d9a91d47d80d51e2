/*
 * Holds one process-wide result code and Intent, created eagerly in a static initializer and
 * reached through getInstance. Package code records values with the protected setters, and reset
 * restores code 0 and a null Intent, the same state the constructor sets.
 */
package com.quarira.transkey;

import android.content.Intent;

public class SSCryptoResult {
    private static SSCryptoResult instance;

    private Intent intentData;
    private int resultCode;

    static {
        SSCryptoResult.instance = new SSCryptoResult();
    }

    private SSCryptoResult() {
        super();
        this.resultCode = 0;
        this.intentData = null;
        return;
    }

    public static SSCryptoResult getInstance() {
        return SSCryptoResult.instance;
    }

    protected void reset() {
        this.resultCode = 0;
        this.intentData = null;
    }

    protected void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    protected void setIntentData(Intent intentData) {
        this.intentData = intentData;
    }

    public Intent getIntentData() {
        return this.intentData;
    }

    public int getResultCode() {
        return this.resultCode;
    }
}
