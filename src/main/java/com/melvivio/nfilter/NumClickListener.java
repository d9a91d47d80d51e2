/*
 * Click handler that builds a new ToggleDialog for the NFilterNum's package name on every click.
 * It shows the dialog with a map holding the listener's index and count as decimal text, plus
 * three entries whose keys and values are decoded strings.
 */
package com.melvivio.nfilter;

import android.view.View;

import java.util.HashMap;

public class NumClickListener implements View.OnClickListener {
    public final int count;
    public final int index;
    public final NFilterNum num;

    public NumClickListener(NFilterNum num, int index, int count) {
        this.num = num;
        this.index = index;
        this.count = count;
    }

    @Override
    public void onClick(View view) {
        ToggleDialog d2 = new ToggleDialog(this.num, NFilterNum.getPackageNameOf(this.num));
        // A put whose key equals an earlier key replaces its value, so the map holds one entry per
        // distinct decoded key.
        HashMap<String, String> params = new HashMap();
        params.put(ViewUtils.decodeString(""), this.index + "");
        params.put(KeyManager.xorDecodeKey(""), this.count + "");
        params.put(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""));
        params.put(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""));
        params.put(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""));
        d2.showDialog(params);
    }
}
