/*
 * Handles the confirm click on the NFilterChar keypad screen by packing its entered data into the
 * activity's result intent, returning it as RESULT_OK and closing the activity. Input is read
 * through NFilterChar's static accessors, and every extra key and log tag comes from
 * FilterController.decode or KeyManager.xorDecodeKey. Authentication runs first, input of zero
 * length ends the click with no result set, and setResult must come before finish for the caller
 * to receive the intent.
 */
package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

public class NFilterCharClickListener implements View.OnClickListener
{
    /**
     * Keypad activity whose state is read and whose intent is filled on each click.
     */
    public final NFilterChar activity;

    public NFilterCharClickListener(NFilterChar activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String TAG;

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));
        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey("") + NFilterChar.getPlainLength(activity));

        // Runs before the length check, so authentication happens even when nothing has been
        // entered.
        if (NFilterChar.isRequireAuth(activity))
            new ActivityHelper(activity).authenticate(false);

        // Nothing to return until something has been entered
        if (NFilterChar.getPlainLength(activity) <= 0)
            return;

        // Plain data is decrypted with NFilterUtils and turned into a String with the platform
        // default charset; with null plain data this extra is skipped.
        if (NFilterChar.getPlainData(activity) != null)
        {
            NFilterChar.getIntent(activity).putExtra(FilterController.decode(""), new String(
                    NFilterUtils.getInstance().decrypt(NFilterChar.getPlainData(activity))));
        }

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode("") + NFilterChar.isReturnEncrypted(activity));
        // The encrypted data is put into the intent only in this branch; otherwise it is just
        // logged.
        if (NFilterChar.isReturnEncrypted(activity))
        {
            TAG = KeyManager.xorDecodeKey("");
            String keyAndData = FilterController.decode("") + NFilterChar.getEncData(activity);
            NFilterLOG.i(TAG, keyAndData);
            NFilterChar.getIntent(activity).putExtra(KeyManager.xorDecodeKey(""), NFilterChar.getEncData(activity));
        }
        else
        {
            TAG = FilterController.decode("");
            String keyAndData = KeyManager.xorDecodeKey("") + NFilterChar.getEncData(activity);
            NFilterLOG.i(TAG, keyAndData);
        }

        // The AES-encrypted data and the dummy data are added whichever branch ran above.
        NFilterChar.getIntent(activity).putExtra(FilterController.decode(""), NFilterChar.getAesEncData(activity));
        NFilterChar.getIntent(activity).putExtra(KeyManager.xorDecodeKey(""), NFilterChar.getDummyData(activity));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey("") + NFilterChar.getAesEncData(activity));

        // The entry length, result mode and field name go in so the caller can tell which field
        // the result belongs to.
        NFilterChar.getIntent(activity).putExtra(FilterController.decode(""), NFilterChar.getPlainLength(activity));
        NFilterChar.getIntent(activity).putExtra(KeyManager.xorDecodeKey(""), NFilterChar.getResultMode(activity));
        NFilterChar.getIntent(activity).putExtra(FilterController.decode(""), NFilterChar.getFieldName(activity));

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode("") + NFilterChar.getFieldName(activity));

        // Raw text is optional and is copied into a new String only when present.
        if (NFilterChar.getRawText(activity) != null)
            NFilterChar.getIntent(activity).putExtra(KeyManager.xorDecodeKey(""),
                    new String(NFilterChar.getRawText(activity)));

        // -1 is Activity.RESULT_OK, so the caller treats this intent as a successful result.
        activity.setResult(-1, NFilterChar.getIntent(activity));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        // Extras are read back from the intent after setResult only to log what was stored.
        String dataAndKey = KeyManager.xorDecodeKey("") + NFilterChar.getIntent(activity).getStringExtra(FilterController.decode(""));
        NFilterLOG.i(TAG, dataAndKey);

        TAG = KeyManager.xorDecodeKey("");
        dataAndKey = FilterController.decode("") + NFilterChar.getIntent(activity).getStringExtra(KeyManager.xorDecodeKey(""));
        NFilterLOG.i(TAG, dataAndKey);

        TAG = FilterController.decode("");
        dataAndKey = KeyManager.xorDecodeKey("") + NFilterChar.getIntent(activity).getIntExtra(FilterController.decode(""),
                        0);
        NFilterLOG.i(TAG, dataAndKey);

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode(""));

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode(""));

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode(""));

        // Pending messages with code 100 on the activity's handler are dropped so none is
        // delivered after the activity finishes.
        activity.handler.removeMessages(100);

        // Finishing hands the result set above back to the calling activity.
        activity.finish();
    }
}
