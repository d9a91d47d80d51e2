/*
 * Finishes the numeric pad activity with its input on a click. It first calls authenticate(false)
 * when the native keypad is in use; then, only if some input exists, it copies plain, encrypted,
 * AES-encrypted, dummy, length, field-name and session-key values into the activity's intent. That
 * intent is set as the result with code -1, queued handler messages 100 and 200 are removed, and
 * the activity finishes. With zero plain length nothing is returned and the activity stays open.
 */
package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

public class ResultClickListener implements View.OnClickListener {
    public final NFilterNum numPad;
    public ResultClickListener(NFilterNum numPad) {
        this.numPad = numPad;
    }
    @Override
    public void onClick(View view) {
        if(NFilterNum.isUseNativeKeypadOf(numPad)) {
            (new ActivityHelper(numPad)).authenticate(false);
        }

        NFilterNum num = numPad;
        // With empty input the click has no effect beyond the optional authentication step.
        if(num.plainLength != 0) {
            NFilterNum.getIntentOf(num).putExtra(TextCodec.decodeString(""), numPad.plainData);
            if(NFilterNum.getPlainNormalDataOf(numPad) != null) {
                // Decrypted plain data is added as text only when a plain-normal value exists.
                NFilterNum.getIntentOf(numPad).putExtra(NSaferCrypto.decodeString(""), new String(NFilterUtils.getInstance().decrypt(numPad.plainData)));
            }

            NFilterLOG.i(TextCodec.decodeString(""), new StringBuilder(NSaferCrypto.decodeString("")).append(NFilterNum.isSecureKeypadOf(numPad)).toString());
            // For a non-secure keypad the plain data is added again under a key from a separately
            // decoded constant.
            if(!NFilterNum.isSecureKeypadOf(numPad)) {
                NFilterNum.getIntentOf(numPad).putExtra(TextCodec.decodeString(""), numPad.plainData);
            }

            NFilterNum.getIntentOf(numPad).putExtra(NSaferCrypto.decodeString(""), numPad.encData);
            NFilterNum.getIntentOf(numPad).putExtra(TextCodec.decodeString(""), NFilterNum.getAesEncDataOf(numPad));
            NFilterNum.getIntentOf(numPad).putExtra(NSaferCrypto.decodeString(""), numPad.plainLength);
            NFilterNum.getIntentOf(numPad).putExtra(TextCodec.decodeString(""), numPad.dummyData);
            if(NFilterNum.getFieldNameBytesOf(numPad) != null) {
                NFilterNum.getIntentOf(numPad).putExtra(NSaferCrypto.decodeString(""), new String(NFilterNum.getFieldNameBytesOf(numPad)));
            }

            NFilterNum.getIntentOf(numPad).putExtra(TextCodec.decodeString(""), NFilterNum.getSessionKeyOf(numPad));
            NFilterNum resultPad = numPad;
            // -1 is Activity.RESULT_OK, so the caller treats the intent as a successful result.
            resultPad.setResult(-1, NFilterNum.getIntentOf(resultPad));
            NFilterLOG.i(NSaferCrypto.decodeString(""), TextCodec.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""), TextCodec.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""), TextCodec.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""), TextCodec.decodeString(""));
            NFilterLOG.i(TextCodec.decodeString(""), NSaferCrypto.decodeString(""));
            NFilterLOG.i(TextCodec.decodeString(""), NSaferCrypto.decodeString(""));
            NFilterLOG.i(TextCodec.decodeString(""), NSaferCrypto.decodeString(""));
            numPad.handler.removeMessages(100);
            numPad.handler.removeMessages(200);
            numPad.finish();
        }
    }
}
