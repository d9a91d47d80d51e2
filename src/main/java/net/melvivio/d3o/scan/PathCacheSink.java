/*
 * Stores each write in the helper's path cache under the given key, joining the text with the
 * bytes decoded in the platform charset.
 */
package net.melvivio.d3o.scan;

import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.provide.Const;

public class PathCacheSink implements OutputSink {
    public final BEngineHelper helper;

    public PathCacheSink(BEngineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void write(String text, byte[] data, long key) {
        BEngineHelper.getPathCache(helper).put(key, text + Const.decode("") + new String(data));
    }
}
