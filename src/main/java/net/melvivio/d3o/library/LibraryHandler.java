/*
 * Dispatches messages for the library service by reading an integer action from each message's
 * Bundle and running the matching step on the DroidXLibraryService. The steps cover service init,
 * policy load and engine update, engine init, rooting checks, scans, reporting scan counts and
 * restoring removed malware. State is shared through static accessors on the service and through
 * GlobalValues, mainly the updating flag, the stored update result and the numbered malware
 * stores. The update steps share the updating flag: action 2 sets it, action 3 may start an engine
 * update or report, and action 4 reports and clears it. For an expired policy, the scan and
 * rooting actions send fixed results to the callback listener, if one is set, instead of calling
 * the engine.
 */
package net.melvivio.d3o.library;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.library.commonlibrary.DroidXLibraryService;

/**
 * Messages run on the Looper of the thread that constructs this handler, because no Looper is
 * passed to the Handler constructor.
 */
@SuppressLint("HandlerLeak")
public class LibraryHandler extends Handler {

    /**
     * Each handled action reads or changes this service's state through the static accessors of
     * DroidXLibraryService.
     */
    public final DroidXLibraryService service;

    private LibraryHandler(DroidXLibraryService service) {
        this.service = service;
    }

    /**
     * Callers construct through this overload, which delegates to the private constructor that
     * stores the service.
     */
    public LibraryHandler(DroidXLibraryService service, HandlerAccess access) {
        this(service);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // getInt returns 0 for a missing key, so a message without an action runs the action 0
        // branch.
        int action = bundle.getInt(Constants.DX_ACTION);
        switch (action) {
            // The intro view is shown only when GlobalValues enables it, but receiverInit runs
            // either way.
            case 0:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                if (GlobalValues.getIntroView()) {
                    DroidXLibraryService.showIntroView(service);
                }
                service.receiverInit();
                break;

            case 4:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                int engineupdate_first = bundle.getInt(Constants.DX_ENGINE_UPDATE);
                // Reports only while an update is running and a listener exists; otherwise the
                // updating flag stays as it is.
                if(DroidXLibraryService.isUpdating(service) && DroidXLibraryService.getCallbackListener(service) != null) {
                    // Example: with a stored result of 0 and a nonzero engine-update value in the
                    // bundle, the result becomes 7 before callbackUpdate. A nonzero stored result
                    // is passed unchanged.
                    if (GlobalValues.getUpdateResult() == 0 && engineupdate_first != 0) {
                        GlobalValues.setUpdateResult(7);
                    }
                    DroidXLibraryService.getCallbackListener(service).callbackUpdate(GlobalValues.getUpdateResult());
                    DroidXLibraryService.setUpdating(service, false);
                }
                break;

            case 2:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // The flag is set before the policy load, so later action 3 and 4 messages see an
                // update in progress.
                DroidXLibraryService.setUpdating(service, true);
                String resPath = bundle.getString(StringDecoder.decode(""));

                // A missing or empty path falls back to the no-argument Load.
                if (resPath != null && resPath.length() > 0) {
                    DroidXLibraryService.getPolicyManager(service).Load(resPath);
                } else {
                    DroidXLibraryService.getPolicyManager(service).Load();
                }
                GlobalValues.initUpdateCheck();
                break;
            case 3:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                int tmp_dxlibStatus = DroidXLibraryService.getPolicyManager(service).getPolicyResult();
                // Only a positive policy result overwrites the stored update result. Zero or
                // negative values are still passed to callbackUpdate below but are not stored.
                if(tmp_dxlibStatus > 0) GlobalValues.setUpdateResult(tmp_dxlibStatus);
                // While updating, there are three ways to report the policy result and clear the
                // flag: an expired policy, no engine update allowed, or a nonzero result. Only a
                // zero result with engine update allowed calls updateEngine and leaves the flag
                // set for action 4 to clear.
                if(DroidXLibraryService.isUpdating(service)) {
                    if(DroidXLibraryService.getPolicy(service).getPolicyExpired()) {
                        if(DroidXLibraryService.getCallbackListener(service) != null)
                            DroidXLibraryService.getCallbackListener(service).callbackUpdate(tmp_dxlibStatus);
                        DroidXLibraryService.setUpdating(service, false);
                    } else {
                        if(DroidXLibraryService.getPolicy(service).getPolicyEngineUpdate(1)) {
                            if(tmp_dxlibStatus == 0) {
                                DroidXLibraryService.getEngine(service).updateEngine();
                            } else {
                                if(DroidXLibraryService.getCallbackListener(service) != null)
                                    DroidXLibraryService.getCallbackListener(service).callbackUpdate(tmp_dxlibStatus);
                                DroidXLibraryService.setUpdating(service, false);
                            }
                        } else {
                            if(DroidXLibraryService.getCallbackListener(service) != null)
                                DroidXLibraryService.getCallbackListener(service).callbackUpdate(tmp_dxlibStatus);
                            DroidXLibraryService.setUpdating(service, false);
                        }
                    }
                }
                break;
            case 1:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // Stores 1 to 3 are reinitialized before the engine starts; store 4 is left as it
                // is.
                GlobalValues.initMalwareStore(1);
                GlobalValues.initMalwareStore(2);
                GlobalValues.initMalwareStore(3);
                DroidXLibraryService.getEngine(service).initializeEngine();
                break;
            case 8:
                // A code of 0 in the bundle, or no code at all, is replaced by the service's own
                // init result before callbackInit.
                int initResult = bundle.getInt(Constants.DX_INIT_COMPLETE_RESULT_CODE);
                if (initResult == 0) {
                    initResult = DroidXLibraryService.getInitResult(service);
                }
                if (DroidXLibraryService.getCallbackListener(service) != null) {
                    DroidXLibraryService.getCallbackListener(service).callbackInit(initResult);
                }
                break;
            case 16:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // With an expired policy the listener gets callbackRoot twice, first with false
                // and then with 0.
                if (DroidXLibraryService.getPolicy(service).getPolicyExpired()) {
                    if (DroidXLibraryService.getCallbackListener(service) != null) {
                        DroidXLibraryService.getCallbackListener(service).callbackRoot(false);
                        DroidXLibraryService.getCallbackListener(service).callbackRoot(0);
                    }
                } else {
                    DroidXLibraryService.getEngine(service).runRootingCheck();
                }
                break;
            case 26:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // Same expiry test as action 16, but only the integer callbackRoot with 0 is sent.
                if (!DroidXLibraryService.getPolicy(service).getPolicyExpired()) {
                    DroidXLibraryService.getEngine(service).runRootingCheckEx();
                } else if (DroidXLibraryService.getCallbackListener(service) != null) {
                    DroidXLibraryService.getCallbackListener(service).callbackRoot(0);
                }
                break;
            case 17:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // Actions 17 and 18 pass their own action number to startScan with a null target.
                if(!DroidXLibraryService.getPolicy(service).getPolicyExpired()){
                    DroidXLibraryService.getEngine(service).startScan(action, null, false);
                }else{
                    if(DroidXLibraryService.getCallbackListener(service) != null) {
                        DroidXLibraryService.getCallbackListener(service).updateProgress(100, "");
                        if (GlobalValues.isbDefaultRemoveDialogMode()) {
                            DroidXLibraryService.getCallbackListener(service).callbackMalware(0);
                        }else {
                            HashMap<String, Object> resultMap = new HashMap<String, Object>();
                            DroidXLibraryService.getCallbackListener(service).callbackMalwareResult(1, 1, resultMap);
                        }
                    }
                }
                break;
            case 18:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                if(!DroidXLibraryService.getPolicy(service).getPolicyExpired()){
                    DroidXLibraryService.getEngine(service).startScan(action, null, false);
                }else{
                    if(DroidXLibraryService.getCallbackListener(service) != null) {
                        DroidXLibraryService.getCallbackListener(service).updateProgress(100, "");
                        if (GlobalValues.isbDefaultRemoveDialogMode()) {
                            DroidXLibraryService.getCallbackListener(service).callbackMalware(0);
                        }else {
                            HashMap<String, Object> resultMap = new HashMap<String, Object>();
                            DroidXLibraryService.getCallbackListener(service).callbackMalwareResult(1, 1, resultMap);
                        }
                    }
                }
                break;
            case 64:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                if(!DroidXLibraryService.getPolicy(service).getPolicyExpired()){
                    // The package name must be in the bundle: for a missing key getString returns
                    // null and replace then throws NullPointerException. Each occurrence of the
                    // decoded string is removed from the name before the scan.
                    String packageName = bundle.getString(Constants.DX_PACKAGE_NAME)
                            .replace(StringDecoder.decode(""), "");
                    // Store 3 is reinitialized before this scan. On the expired path, unlike
                    // actions 17 and 18, no progress update is sent.
                    GlobalValues.initMalwareStore(3);
                    DroidXLibraryService.getEngine(service).startScan(action, packageName, false);
                }else{
                    if(DroidXLibraryService.getCallbackListener(service) != null) {
                        if (GlobalValues.isbDefaultRemoveDialogMode()) {
                            DroidXLibraryService.getCallbackListener(service).callbackMalware(0);
                        }else {
                            HashMap<String, Object> resultMap = new HashMap<String, Object>();
                            DroidXLibraryService.getCallbackListener(service).callbackMalwareResult(1, 1, resultMap);
                        }
                    }
                }
                break;
            case 65:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                if(!DroidXLibraryService.getPolicy(service).getPolicyExpired()){
                    // A missing path arrives as null and goes to startScan unchanged. This scan
                    // reinitializes store 4, not store 3.
                    String filePath = bundle.getString(Constants.DX_FILE_PATH);
                    GlobalValues.initMalwareStore(4);
                    DroidXLibraryService.getEngine(service).startScan(action, filePath, false);
                }else{
                    if(DroidXLibraryService.getCallbackListener(service) != null) {
                        if (GlobalValues.isbDefaultRemoveDialogMode()) {
                            DroidXLibraryService.getCallbackListener(service).callbackMalware(0);
                        }else {
                            HashMap<String, Object> resultMap = new HashMap<String, Object>();
                            DroidXLibraryService.getCallbackListener(service).callbackMalwareResult(1, 1, resultMap);
                        }
                    }
                }
                break;
            case 80:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // Missing int keys read as 0 and a missing remove-type flag as false, and these
                // values are forwarded to requestFileCheck.
                int msg_id = bundle.getInt(StringDecoder.decode(""));
                int check_scan_mode = bundle.getInt(StringDecoder.decode(""));
                boolean checkfilescan_remove_mode = bundle.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE);
                DroidXLibraryService.requestFileCheck(service, checkfilescan_remove_mode, msg_id, check_scan_mode);
                break;
            case 48:
            {
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // The braces give each case its own cntMalware. A true remove-type flag counts
                // store 1, and false counts store 3.
                int cntMalware = (bundle.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE)
                        ? GlobalValues.getMalwareStore(1)
                        : GlobalValues.getMalwareStore(3)).size();
                if (DroidXLibraryService.getCallbackListener(service) != null) {
                    // Scan mode 1 reports and finishes the normal scan, while modes 2 and 3 report
                    // and then call processQueue. Any other mode reports nothing.
                    switch (DroidXLibraryService.getScanMode(service)) {
                        case 1:
                            DroidXLibraryService.getCallbackListener(service).callbackMalware(cntMalware);
                            DroidXLibraryService.finishNormalScan(service);
                            break;
                        case 2:
                            DroidXLibraryService.getCallbackListener(service).callbackRealTimeMalware(cntMalware);
                            DroidXLibraryService.getEngine(service).processQueue();
                            break;
                        case 3:
                            DroidXLibraryService.getCallbackListener(service).callbackDetailMalware(cntMalware);
                            DroidXLibraryService.getEngine(service).processQueue();
                            break;
                    }
                }
            }
            break;
            case 49:
            {
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // Same as action 48, but a true flag counts store 2 and false counts store 4.
                int cntMalware = (bundle.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE)
                        ? GlobalValues.getMalwareStore(2)
                        : GlobalValues.getMalwareStore(4)).size();
                if (DroidXLibraryService.getCallbackListener(service) != null) {
                    switch (DroidXLibraryService.getScanMode(service)) {
                        case 1:
                            DroidXLibraryService.getCallbackListener(service).callbackMalware(cntMalware);
                            DroidXLibraryService.finishNormalScan(service);
                            break;
                        case 2:
                            DroidXLibraryService.getCallbackListener(service).callbackRealTimeMalware(cntMalware);
                            DroidXLibraryService.getEngine(service).processQueue();
                            break;
                        case 3:
                            DroidXLibraryService.getCallbackListener(service).callbackDetailMalware(cntMalware);
                            DroidXLibraryService.getEngine(service).processQueue();
                            break;
                    }
                }
            }
            break;
            case 19:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                if(!DroidXLibraryService.getPolicy(service).getPolicyExpired()){
                    // Like action 65, a missing path reaches startScan as null, but this scan
                    // reinitializes store 3.
                    String scanPath = bundle.getString(Constants.DX_FILE_PATH);
                    GlobalValues.initMalwareStore(3);
                    DroidXLibraryService.getEngine(service).startScan(action, scanPath, false);
                }else{
                    if(DroidXLibraryService.getCallbackListener(service) != null) {
                        if (GlobalValues.isbDefaultRemoveDialogMode()) {
                            DroidXLibraryService.getCallbackListener(service).callbackMalware(0);
                        }else {
                            HashMap<String, Object> resultMap = new HashMap<String, Object>();
                            DroidXLibraryService.getCallbackListener(service).callbackMalwareResult(1, 1, resultMap);
                        }
                    }
                }
                break;
            case 32:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                // The remove-type flag, false when absent, selects which removed-malware list
                // restoreMalwareFromrmlst works on.
                boolean b_realtime = bundle.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE);
                DroidXLibraryService.restoreMalwareFromrmlst(service, b_realtime);
                break;
            case 33:
                DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode(""));
                boolean rt_alLCleartoType = bundle.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE);
                // Passes the remove-type flag, false when absent, to rmlsttoRestoreMalware.
                DroidXLibraryService.rmlsttoRestoreMalware(service, rt_alLCleartoType);

                break;

        }
        // Every message reaches the base handleMessage, which does nothing. An unknown action
        // falls through the switch with no effect.
        super.handleMessage(msg);
    }

}
