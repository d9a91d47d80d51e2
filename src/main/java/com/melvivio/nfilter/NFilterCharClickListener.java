package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

public class NFilterCharClickListener implements View.OnClickListener
{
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
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey("") + NFilterChar.getInputLength(activity));

        if (NFilterChar.shouldAuthenticate(activity))
            new ActivityHelper(activity).authenticate(false);

        // Nothing to return until something has been entered
        if (NFilterChar.getInputLength(activity) <= 0)
            return;

        if (NFilterChar.getPlainData(activity) != null)
        {
            NFilterChar.getResultIntent(activity).putExtra(FilterController.decode(""), new String(
                    NFilterUtils.getInstance().decrypt(NFilterChar.getEncryptedData(activity))));
        }

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode("") + NFilterChar.isReturnEncrypted(activity));
        if (NFilterChar.isReturnEncrypted(activity))
        {
            TAG = KeyManager.xorDecodeKey("");
            String keyAndData = FilterController.decode("") + NFilterChar.getEncryptedData(activity);
            NFilterLOG.i(TAG, keyAndData);
            NFilterChar.getResultIntent(activity).putExtra(KeyManager.xorDecodeKey(""), NFilterChar.getEncryptedData(activity));
        }
        else
        {
            TAG = FilterController.decode("");
            String keyAndData = KeyManager.xorDecodeKey("") + NFilterChar.getEncryptedData(activity);
            NFilterLOG.i(TAG, keyAndData);
        }

        NFilterChar.getResultIntent(activity).putExtra(FilterController.decode(""), NFilterChar.getResultData(activity));
        NFilterChar.getResultIntent(activity).putExtra(KeyManager.xorDecodeKey(""), NFilterChar.getResultOption(activity));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey("") + NFilterChar.getResultData(activity));

        NFilterChar.getResultIntent(activity).putExtra(FilterController.decode(""), NFilterChar.getInputLength(activity));
        NFilterChar.getResultIntent(activity).putExtra(KeyManager.xorDecodeKey(""), NFilterChar.getResultMode(activity));
        NFilterChar.getResultIntent(activity).putExtra(FilterController.decode(""), NFilterChar.getFieldTag(activity));

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode("") + NFilterChar.getFieldTag(activity));

        if (NFilterChar.getRawText(activity) != null)
            NFilterChar.getResultIntent(activity).putExtra(KeyManager.xorDecodeKey(""),
                    new String(NFilterChar.getRawText(activity)));

        activity.setResult(-1, NFilterChar.getResultIntent(activity));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        NFilterLOG.i(TAG, KeyManager.xorDecodeKey(""));

        TAG = FilterController.decode("");
        String dataAndKey = KeyManager.xorDecodeKey("") + NFilterChar.getResultIntent(activity).getStringExtra(FilterController.decode(""));
        NFilterLOG.i(TAG, dataAndKey);

        TAG = KeyManager.xorDecodeKey("");
        dataAndKey = FilterController.decode("") + NFilterChar.getResultIntent(activity).getStringExtra(KeyManager.xorDecodeKey(""));
        NFilterLOG.i(TAG, dataAndKey);

        TAG = FilterController.decode("");
        dataAndKey = KeyManager.xorDecodeKey("") + NFilterChar.getResultIntent(activity).getIntExtra(FilterController.decode(""),
                        0);
        NFilterLOG.i(TAG, dataAndKey);

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode(""));

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode(""));

        TAG = KeyManager.xorDecodeKey("");
        NFilterLOG.i(TAG, FilterController.decode(""));

        activity.handler.removeMessages(100);

        activity.finish();
    }
}
