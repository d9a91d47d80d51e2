/*
 * Runs one rooting scan as a Runnable and posts its results to the main looper through one of
 * three handlers. It sets the helper's engine callback as the native listener, runs the extended
 * check, then inspects the helper's path cache: any negative key ends the scan with one error
 * result, otherwise each cached entry becomes a result. When the cache is empty it falls back to
 * the string check and parses its output. Every path ends by posting a list to a Handler built on
 * the main looper.
 */
package net.melvivio.d3o.scan;

import android.os.Looper;

import java.util.ArrayList;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.engine.bengine.BEngineJNI;

public class RootCheckTask implements Runnable {
    public final BEngineHelper helper;

    public RootCheckTask(BEngineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        int lowestType;
        ArrayList<RootingResult> results = new ArrayList<RootingResult>();
        // Set first so any callbacks during RootingCheckEx go to the helper's callback object.
        BEngineJNI.setListener(BEngineHelper.getEngineCallback(helper));
        BEngineJNI.RootingCheckEx();
        if (!BEngineHelper.getPathCache(helper).isEmpty() && BEngineHelper.getPathCache(helper).size() > 0) {
            // A negative key ends the scan with an error result
            for (Long key : BEngineHelper.getPathCache(helper).keySet()) {
                // Only the first negative key in the cache's iteration order decides the outcome;
                // results then holds just that one entry.
                if (key.longValue() < 0L) {
                    RootingResult result = new RootingResult();
                    // -20 maps to type -2; every other negative key maps to -1.
                    if (key.longValue() == -20L) {
                        result.setType(-2);
                    } else {
                        result.setType(-1);
                    }
                    results.add(result);
                    RootingErrorHandler handler = new RootingErrorHandler(this, Looper.getMainLooper(), results);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Reached only when no key is negative; every entry is written to the debug log before
            // the conversion below.
            StringBuilder builder = new StringBuilder();
            for (Long key : BEngineHelper.getPathCache(helper).keySet()) {
                String keyText = key.toString();
                String value = BEngineHelper.getPathCache(helper).get(key);
                builder.append(keyText).append(BundleKeys.decode("")).append(value).append(BundleKeys.decode(""));
            }
            String logText = builder.toString();
            DXLog.LOGD(RootCheckTask.class.getName(), logText);
        }
            // Checks the cache again instead of using an else, so a non-empty cache always goes to
            // the per-entry branch at the end.
            if (BEngineHelper.getPathCache(helper).isEmpty() || BEngineHelper.getPathCache(helper).size() <= 0) {
                String checkResult = BEngineJNI.RootingCheck(0);
                // A null or empty string adds nothing, so an empty list goes to the completion
                // handler.
                if (checkResult != null && checkResult.length() > 0) {
                    if (checkResult.startsWith(BundleKeys.decode(""))) {
                        DXLog.LOGE(BundleKeys.decode(""), BundleKeys.decode("") + checkResult);
                        // The first two characters are dropped before splitting; fields[0] then
                        // chooses type -2 on a match and -1 otherwise.
                        String[] fields = checkResult.substring(2).split(BundleKeys.decode(""));
                        RootingResult result = new RootingResult();
                        if (BundleKeys.decode("").equals(fields[0])) {
                            result.setType(-2);
                        } else {
                            result.setType(-1);
                        }
                        results.add(result);
                        new RootingCheckHandler(this, Looper.getMainLooper(), results).sendEmptyMessage(0);
                        return;
                    } else {
                        String[] lines = checkResult.split(BundleKeys.decode(""));
                        RootingResult result = new RootingResult();
                        // Keeps the entry with the lowest type; starts above every possible type
                        lowestType = 12288 + 1024 + 1024;
                        // A lower type wins: 8192 beats 10240, which beats 12288. Lines giving
                        // 12288 then 8192 end as 8192 with the second line's fields, while 8192
                        // then 12288 keeps the first line's.
                        for (String line : lines) {
                            if (line.startsWith(BundleKeys.decode(""))) {
                                String[] parts = line.split(BundleKeys.decode(""));
                                // A line with fewer than four fields stops parsing of all
                                // remaining lines, not just this one.
                                if (parts.length < 4) {
                                    break;
                                } else {
                                    // A non-numeric first field leaves code at 0 and is handled
                                    // like any other non-negative code.
                                    int code = 0;
                                    try {
                                        code = Integer.parseInt(parts[0]);
                                    } catch (Exception e) {
                                    }
                                    // A negative code sets the type but leaves lowestType and the
                                    // path unchanged, so a later matching line can still overwrite
                                    // it.
                                    if (code < 0) {
                                        result.setType(code);
                                    } else if (parts[2].equals(BundleKeys.decode(""))) {
                                        // For this description, the path's suffix decides between
                                        // 8192 and 12288.
                                        if (parts[1].endsWith(BundleKeys.decode(""))) {
                                            if (lowestType > 8192) {
                                                result.setType(8192);
                                                result.setPath(parts[1]);
                                                result.setDescription(parts[2]);
                                                result.setDetailDescription(parts[3]);
                                                lowestType = 8192;
                                            }
                                        } else if (lowestType > 12288) {
                                            result.setType(12288);
                                            result.setPath(parts[1]);
                                            result.setDescription(parts[2]);
                                            result.setDetailDescription(parts[3]);
                                            lowestType = 12288;
                                        }
                                    } else if (parts[2].equals(BundleKeys.decode(""))) {
                                        if (lowestType > 10240) {
                                            result.setType(10240);
                                            result.setPath(parts[1]);
                                            result.setDescription(parts[2]);
                                            result.setDetailDescription(parts[3]);
                                            lowestType = 10240;
                                        }
                                    } else if (parts[2].equals(BundleKeys.decode("")) || parts[2].equals(BundleKeys.decode(""))) {
                                        if (lowestType > 12288) {
                                            result.setType(12288);
                                            result.setPath(parts[1]);
                                            result.setDescription(parts[2]);
                                            result.setDetailDescription(parts[3]);
                                            lowestType = 12288;
                                        }
                                    }
                                }
                            }
                        }
                        // One result is added even if no line matched, in which case none of its
                        // setters were called.
                        results.add(result);
                    }
                }
            } else {
                for (Long key : BEngineHelper.getPathCache(helper).keySet()) {
                    String value = BEngineHelper.getPathCache(helper).get(key);
                    String[] parts = value.split(BundleKeys.decode(""));
                    // An entry with fewer than two fields stops the loop, so later entries are
                    // dropped too.
                    if (parts.length < 2) {
                        break;
                    }
                    RootingResult result = new RootingResult();
                    // The loop above has already returned on any negative key, so here key 2050
                    // gives 2050 % 1024 = 2, then 2 | 1024 = 1026; types fall in 1024 to 2047.
                    result.setType((int) ((Math.abs(key.longValue()) % 1024L) | 1024));
                    result.setPath(parts[1]);
                    result.setDescription(parts[0]);
                    results.add(result);
                }
            }
        // Reached by both the parsed-string path and the per-entry path; the two early returns use
        // their own handlers.
        RootingResultHandler completeHandler = new RootingResultHandler(this, Looper.getMainLooper(), results);
        completeHandler.sendEmptyMessage(0);
    }
}
