/*
 * Confirm listener for NFilterSerialNum that packs the entered data into the activity's launch
 * intent and returns that intent as the result. When the secure keyboard flag is set it first runs
 * ActivityHelper authentication. Then, if any input was entered, it adds plain, encrypted,
 * AES-encrypted and dummy data, the length, an optional field name and the hint text as extras. It
 * sets RESULT_OK, removes handler messages 100 and 200, and finishes. With zero-length input
 * nothing is returned and the activity stays open.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.view.View;

import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

public class SerialNumConfirmListener implements View.OnClickListener {

    public final NFilterSerialNum activity;

    public SerialNumConfirmListener(NFilterSerialNum a) { activity = a; }

    public void onClick(View v) {
        NFilterLOG.i(NFilterTO.decode(""),
                FilterController.decode(""));
        NFilterLOG.i(NFilterTO.decode(""),
                FilterController.decode("") + activity.plainLength);
        // Authentication runs even when no input was entered, because it comes before the length
        // check.
        if(NFilterSerialNum.isSecureKeyboard(activity)) {
            ActivityHelper helper = new ActivityHelper(activity);
            helper.authenticate(false);
        }
        // A zero length skips the whole result, so confirming an empty field does nothing beyond
        // logging and the optional authentication.
        if(activity.plainLength != 0) {
            activity.sessionHandler.onPrepare();
            NFilterSerialNum.getLaunchIntent(activity).putExtra(NFilterTO.decode(""), activity.plainData);

            if(NFilterSerialNum.getNormalData(activity) != null) {
                // When normal data exists, plainData is also stored decrypted through the
                // NFilterUtils singleton, turned into a String with the platform default charset.
                NFilterSerialNum.getLaunchIntent(activity).putExtra(FilterController.decode(""), new String(NFilterUtils.getInstance().decrypt(activity.plainData)));
            }

            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode("") + NFilterSerialNum.isMasked(activity));

            // Both branches store plainData; they differ only in which decoder produces the extra
            // key and in the message logged.
            if(NFilterSerialNum.isMasked(activity)) {
                NFilterLOG.i(NFilterTO.decode(""),
                        FilterController.decode(""));
                NFilterSerialNum.getLaunchIntent(activity).putExtra(NFilterTO.decode(""), activity.plainData);
            } else {
                NFilterLOG.i(FilterController.decode(""),
                        NFilterTO.decode(""));
                NFilterSerialNum.getLaunchIntent(activity).putExtra(FilterController.decode(""), activity.plainData);
            }

            NFilterSerialNum.getLaunchIntent(activity).putExtra(NFilterTO.decode(""), NFilterSerialNum.getAesEncData(activity));
            NFilterSerialNum.getLaunchIntent(activity).putExtra(FilterController.decode(""), activity.encData);
            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode(""));
            NFilterSerialNum.getLaunchIntent(activity).putExtra(NFilterTO.decode(""), activity.plainLength);
            NFilterSerialNum.getLaunchIntent(activity).putExtra(FilterController.decode(""), activity.dummyData);

            if(NFilterSerialNum.getFieldNameBytes(activity) != null) {
                // The field name bytes become a String with the default charset, and the extra is
                // left out when they are null.
                NFilterSerialNum.getLaunchIntent(activity).putExtra(NFilterTO.decode(""), new String(NFilterSerialNum.getFieldNameBytes(activity)));
            }

            NFilterSerialNum.getLaunchIntent(activity).putExtra(FilterController.decode(""), NFilterSerialNum.getHintText(activity));

            // The launch intent itself, now carrying all the extras, is the result handed back to
            // the caller.
            activity.setResult(Activity.RESULT_OK, NFilterSerialNum.getLaunchIntent(activity));
            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode(""));
            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode(""));
            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode(""));
            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode(""));
            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode(""));
            NFilterLOG.i(FilterController.decode(""),
                    NFilterTO.decode(""));
            // Reads an int extra back from the finished intent, with 0 when it is absent, only to
            // log it.
            NFilterLOG.i(NFilterTO.decode(""),
                    FilterController.decode("") + NFilterSerialNum.getLaunchIntent(activity).getIntExtra(NFilterTO.decode(""), 0));
            NFilterLOG.i(FilterController.decode(""), NFilterTO.decode(""));
            NFilterLOG.i(FilterController.decode(""), NFilterTO.decode(""));
            NFilterLOG.i(FilterController.decode(""), NFilterTO.decode(""));
            // Both message types are removed so the handler delivers neither of them after finish.
            activity.handler.removeMessages(100);
            activity.handler.removeMessages(200);
            activity.finish();
        }
    }
}
