/*
 * Drives one scan engine for the library service and turns its results into service actions or
 * client callbacks. startScan chooses the engine call by numeric scan type. While a scan is marked
 * running, new requests of type 64 or 65 are queued and the rest are dropped. Engine results come
 * back through the observer methods, where onScanComplete stores detections in numbered
 * GlobalValues stores via handleResults and then sends an action bundle or calls the client,
 * depending on the default-remove-dialog mode. When a request ends on a client callback,
 * processQueue starts the next queued one. The scanning flag, scan type and detail mode set in
 * startScan are read later by onScanComplete and onProgressVirusScan.
 */
package net.melvivio.d3o.library;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.IEngineHelper;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.library.commonlibrary.DroidXLibraryService;

public class ScanController implements EngineResultObserver {
	public final DroidXLibraryService service;
	/**
	 * Assigned only when the constructor receives engine type 1; every method below that calls the
	 * engine needs it non-null.
	 */
	private IEngineHelper engine;

	private int engineType;
	private int scanType;
	/**
	 * Set by startScan and cleared when the result is handled; while set, startScan queues
	 * requests, and while clear, onScanComplete ignores results.
	 */
	private boolean scanning;
	/**
	 * When set, found results use callback type 3 and an empty result reaches the client through
	 * callbackDetailMalware, followed by the next queued request.
	 */
	private boolean detailMode;

	/**
	 * Deferred requests, each a map holding the queue type plus a package name (type 64) or a path
	 * (type 65); processQueue takes them one at a time.
	 */
	private LinkedBlockingQueue<HashMap<String, Object>> pendingQueue;

	private String packageName;

	/**
	 * Holds the last positive total seen by onProgressVirusScan, or the negative type of a single
	 * error result; sent as a value in action 80 bundles.
	 */
	private int scanValue;

	public ScanController(DroidXLibraryService service, int engineType) {
		this.service = service;
		engine = null;
		this.engineType = 1;
		scanType = 17;
		scanning = false;
		detailMode = false;
		pendingQueue = new LinkedBlockingQueue<HashMap<String, Object>>();
		packageName = null;
		scanValue = 0;

		packageName = DroidXLibraryService.getAppContext().getPackageName();

		// For any engine type other than 1, engine stays null and engineType keeps its initial 1.
		switch(engineType) {
		case 1:
			engine = new BEngineHelper();
			this.engineType = engineType;
			break;

		}
	}

	/**
	 * Stops the engine, then removes this controller from its observers.
	 */
	public void stop() {
		engine.actionStop();
		engine.removeObserver(this);
	}

    public void startScan(int scanType, String startGate, boolean detailMode) {
    	// Only one scan runs at a time; a call made while scanning goes to the else branch.
    	if(!scanning) {
    		scanning = true;
    		this.scanType = scanType;
    		this.detailMode = detailMode;
    		// Types 17, 18, 65, and 19 on a directory, leave scanning set and wait for
    		// onScanComplete. Types 19 on a file and 64 get their result back at once and report
    		// it here.
    		switch (scanType) {
    		case 17:
    			engine.scanInstalledPackages(true);
    			break;
    		case 18:
    			engine.scanAllFiles();
    			break;
    		case 65:
    			engine.scanOneDirectory(startGate);
    			break;
    		case 19: {
    			// A directory goes to the same engine call as type 65, but scanType stays 19, so
    			// onScanComplete handles it as type 19.
    			if(new File(startGate).isDirectory()){
        			engine.scanOneDirectory(startGate);
    			}else{
        			DXLog.LOGD(StringDecoder.decode(""), StringDecoder.decode("") + startGate);

        			ScanResult result = engine.scanOneFile(startGate);
        			// Cleared at once because scanOneFile returns its result directly.
        			scanning = false;
            		// Without dialog mode, a result with type above -1 is stored in store 2.
            		// Action 80 then carries the scan type and either the negative error type or
            		// 1; a null result also sends 1.
            		if(!GlobalValues.isbDefaultRemoveDialogMode()){
            			DroidXLibraryService.setCallbackType(service, 1);

        				//악성코드 결과 저장
        				if(result != null && result.getType() > -1){
        					GlobalValues.setMalwareStore(result, 2);
        				}

        				Bundle bundle = new Bundle();
        				bundle.putInt(Constants.DX_ACTION, 80);
        				bundle.putInt(StringDecoder.decode(""), scanType);
        				if(result != null && result.getType() <= -1){
        					bundle.putInt(StringDecoder.decode(""), result.getType());
        				}else{
        					bundle.putInt(StringDecoder.decode(""), 1);
        				}
        				bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, true);
        				DroidXLibraryService.sendAction(service, bundle);
            		}else{
            			// In dialog mode a result counts as found when PUA search is on or its
            			// result code is below 2. For example, code 2 with PUA search off makes
            			// the client hear 0, and the next queued request starts.
            			if(result != null && (GlobalValues.getPUASearch() || result.getResultCode() < 2)){
            				DroidXLibraryService.setCallbackType(service, 1);
            				GlobalValues.setMalwareStore(result, 2);
            				Bundle bundle = new Bundle();
            				bundle.putInt(Constants.DX_ACTION, 33);
            				bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, true);
            				DroidXLibraryService.sendAction(service, bundle);

            			}else{
                            if(DroidXLibraryService.getCallback(service) != null) {
                            	DroidXLibraryService.getCallback(service).callbackMalware(0);
                                processQueue();
                            }
            			}
            		}
    			}
    			break;
    		}
    		case 64: {
				// Type 64 scans one package synchronously. An error type of -1 or below is
				// reported to the client before anything is stored, and then the queue advances.
				ScanResult result = engine.scanOnePackage(startGate, true);
				scanning = false;
				if(result != null && result.getType() <= -1){
					if(!GlobalValues.isbDefaultRemoveDialogMode()){
						DroidXLibraryService.reportScanResult(service, false, 17, result.getType());
						if(DroidXLibraryService.getCallback(service) != null) {
							HashMap<String, Object> malwares = new HashMap<String, Object>();
							DroidXLibraryService.getCallback(service).callbackMalwareResult(2, result.getType(), malwares);
						}
					}else if(DroidXLibraryService.getCallback(service) != null) {
						DroidXLibraryService.getCallback(service).callbackRealTimeMalware(result.getType());
					}
					processQueue();
					break;
				}
        		// Without dialog mode, a qualifying detection goes into store 3 and is reported as
        		// result 1 under callback type 2. Otherwise the client gets
        		// callbackMalwareResult(2, 1) with an empty map and the queue advances.
        		if(!GlobalValues.isbDefaultRemoveDialogMode()){

        			if(result != null && (GlobalValues.getPUASearch() || result.getResultCode() < 2)){
        				DroidXLibraryService.setCallbackType(service, 2);
    					GlobalValues.setMalwareStore(result, 3);
    					DroidXLibraryService.reportScanResult(service, false, 17, 1);
        			}else if(DroidXLibraryService.getCallback(service) != null) {
        				HashMap<String, Object> malwares = new HashMap<String, Object>();
        				DroidXLibraryService.getCallback(service).callbackMalwareResult(2, 1, malwares);
        				processQueue();
        			}
        		}else{
        			//기본제거(다이얼로그)인 경우

        			if(result != null && (GlobalValues.getPUASearch() || result.getResultCode() < 2)){
        				// In dialog mode the detection goes into store 3, and action 32 is sent
        				// with remove type false.
        				DroidXLibraryService.setCallbackType(service, 2);
    		        	GlobalValues.setMalwareStore(result, 3);

        				Bundle bundle =  new Bundle();
        				bundle.putInt(Constants.DX_ACTION, 32);
        				bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE,false);
        				DroidXLibraryService.sendAction(service, bundle);

        			}else if(DroidXLibraryService.getCallback(service) != null) {
        				// No qualifying detection: a real-time result of 0 goes to the client and
        				// the next queued request starts.
        				DroidXLibraryService.getCallback(service).callbackRealTimeMalware(0);
        				processQueue();
        			}
        		}
        		break;
    		}
    		}
    	} else {
    		// a scan is already running: queue the request
    		HashMap<String, Object> data = new HashMap<String, Object>();
    		// Only type 65 (a path) and type 64 (a package) are queued; any other type requested
    		// mid-scan is dropped.
    		data.put(Constants.DX_QUEUE_TYPE, scanType);
    		switch (scanType) {
    		case 65: {
    			data.put(Constants.DX_QUEUE_FILE, startGate);
    			pendingQueue.offer(data);
    		}
    		break;
    		case 64: {
    			data.put(Constants.DX_QUEUE_PACKAGE, startGate);
    			pendingQueue.offer(data);
    		}
    		break;
    		}
    	}
    }

    /**
     * @param results every scan methods must transform their result into List of ScanResult
     * @return true when the result is already reported here (dialog mode, nothing found or an error)
     */

    public boolean handleResults(List<ScanResult> results,int resultType) {
		// Resets stores 1, 2 and 3 before filling one; store 4, used by types 19 and 65, keeps its
		// contents here.
		GlobalValues.initMalwareStore(1);
		GlobalValues.initMalwareStore(2);
		GlobalValues.initMalwareStore(3);

		int bError=0;
		int nErrorcode=0;

		// The first entry with type -1 or below ends the loop and records that type as the error
		// code; entries stored before it stay stored.
		for (ScanResult result : results) {

			if(result.getType() <= -1){
				bError=1;
				nErrorcode = result.getType();
				break;
			}

			// Result codes of 2 or above are stored only when PUA search is on.
			if(!GlobalValues.getPUASearch() && result.getResultCode() >= 2){
				continue;
			}

			GlobalValues.setMalwareStore(result, resultType);
		}

		// Answers the client here only in dialog mode, and only when the chosen store is empty or
		// an error occurred. For example, two results with codes 2 and 3 and PUA search off leave
		// the store empty, so code 0 is reported.
		if(GlobalValues.isbDefaultRemoveDialogMode() && (GlobalValues.getMalwareStore(resultType).keySet().size() == 0 || bError==1)){
			if(DroidXLibraryService.getCallback(service) != null) {
				// The callback type set before the call chooses the client method: 1 finishes the
				// scan, while 2 and 3 advance the queue. Any other type reports nothing.
				switch (DroidXLibraryService.getCallbackType(service)) {
				case 1:
					DroidXLibraryService.getCallback(service).callbackMalware(nErrorcode);
					DroidXLibraryService.finishScan(service);
					break;
				case 2:
					DroidXLibraryService.getCallback(service).callbackRealTimeMalware(nErrorcode);
					processQueue();
					break;
				case 3:
					DroidXLibraryService.getCallback(service).callbackDetailMalware(nErrorcode);
					processQueue();
					break;
				default:
					break;
				}
			}
			// Returns true even with no callback registered, so callers return without sending
			// their own action.
			return true;
		}
		return false;
    }

    @Override
    public String getPackagename(){
    	// Observers get an empty string rather than null when no package name is set.
    	if(packageName == null){
    		return "";
    	}
        return packageName;
    }

    public void runRootingCheck() {
    	engine.checkRooting();
    }

	public void processQueue() {
		// Does nothing on an empty queue; otherwise it removes the head entry and restarts it with
		// detail mode off.
		if(pendingQueue.peek() != null){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data = pendingQueue.poll();
		int scanType = (Integer) data.get(Constants.DX_QUEUE_TYPE);
		String startGate = null;
		switch (scanType) {
		case 64: {
			startGate = (String) data.get(Constants.DX_QUEUE_PACKAGE);
		} break;
		case 65: {
			startGate = (String) data.get(Constants.DX_QUEUE_FILE);
		} break;
		// A polled entry of any other type is discarded, and nothing more starts in this call.
		default:
			return;
		}
		// The restart goes through the service's scan controller and its startScan, so if that
		// controller is still scanning, the entry is queued again.
		DroidXLibraryService.getScanController(service).startScan(scanType, startGate, false);
		}
	}

	public void runRootingCheckEx() {
		engine.checkRootingEx();
	}

	public void updateEngine() {
		engine.updateEngine();
	}

	public void initializeEngine() {
		// Registers this controller as the observer, so onInitializeComplete and the other engine
		// callbacks below arrive here.
		engine.initialize(DroidXLibraryService.getAppContext(), this);
	}

	@Override
	public void onInitializeComplete(int result) {
		// For engine type 1 the local engine version is recorded before the result is passed to
		// the service's init listener.
		switch(engineType) {
		case 1:
			GlobalValues.setBeEngineVersion(engine.getCurrentLocalEngineVersion());
		}
		service.initResultListener.onResult(result);
	}

	/* Engine initialize method */
	@Override
	public void onMeasureEngineUpdateFilesize(int currentSize, int totalSize) {
		// Nothing is reported when the total is zero or negative; otherwise the message is the
		// current size, a decoded string, then the total size.
		if(DroidXLibraryService.getCallback(service) != null && totalSize > 0) {
			DroidXLibraryService.getCallback(service).measureUpdateEngine(currentSize + StringDecoder.decode("") + totalSize);
		}
	}

	/* Virus Scan Method */
	@Override
	public void onProgressVirusScan(int progress, int total, String filePath) {
		if(DroidXLibraryService.getCallback(service) != null) {
			// The percent defaults to 100. With a positive total it is progress*100/total in
			// integer math unless that exceeds 100. For example, 30 of 120 gives 25, while 150 of
			// 120 stays at 100.
			int percent = 100;
			if(total > 0) {
				scanValue = total;
				if((progress * 100 / total) <= 100) {
					percent = progress * 100 / total;
				}
			}
			// Type 21 scans record the total but send no progress updates.
			if(scanType == 21) {
				return;
			}
			DroidXLibraryService.getCallback(service).updateProgress(percent, filePath);
		}
	}

	/* Root Test Method */
	@Override
	public void onRootingCheckComplete(List<RootingResult> result_list) {
		// 4 means no rooting indicator found
		int rooting_status = 4;
		// Status 4 means nothing was found. A negative entry type overwrites the status outright.
		// Other entries can only lower it: 1 for the first description with the path suffix, 2 for
		// the second description, 3 for the first description without the suffix or for either of
		// the last two. For example, entries giving 3 and then 1 end at 1.
		for(RootingResult result : result_list) {
			boolean done = false;
			if(result.getType() < 0) {
				rooting_status = result.getType();
			} else {
				if(result.getDescription().equals(StringDecoder.decode(""))) {
					if(result.getPath().endsWith(StringDecoder.decode(""))) {
						if(rooting_status > 1) {
							rooting_status = 1;
						}
					} else if(rooting_status > 3) {
						done = true;
					}
				} else if(result.getDescription().equals(StringDecoder.decode(""))) {
					if(rooting_status > 2) {
						rooting_status = 2;
					}
				} else if(result.getDescription().equals(StringDecoder.decode(""))
						|| result.getDescription().equals(StringDecoder.decode(""))) {
					done = true;
				}
				if(done) {
					if(rooting_status > 3) {
						rooting_status = 3;
					}
				}
			}
		}
		// An unchanged 4 becomes 0, meaning no rooting.
		if(rooting_status == 4) {
			rooting_status = 0;
		}
		if(DroidXLibraryService.getCallback(service) != null) {
			// The client gets both a boolean, true for any non-zero status including negative
			// errors, and the numeric status.
			DroidXLibraryService.getCallback(service).callbackRoot(rooting_status != 0);
			DroidXLibraryService.getCallback(service).callbackRoot(rooting_status);
		}
	}

	/* RootScan Method */
	@Override
	public void onRootingScanComplete(List<RootingResult> results) {
		DXLog.LOGD(DroidXLibraryService.getLogTag(service), StringDecoder.decode("") + results.size());
		int rootingType = 0;
		// Only the first entry's type is reported; an empty list reports 0.
		if(!results.isEmpty() && results.size() > 0) {
			rootingType = results.get(0).getType();
		}
		if(DroidXLibraryService.getCallback(service) != null) {
			DroidXLibraryService.getCallback(service).callbackRoot(rootingType);
		}
	}

	@Override
	public void onScanComplete(List<ScanResult> results) {
		// Results are ignored unless a scan is marked running, so a completion with no scan in
		// progress does nothing.
		if(scanning) {
			scanning = false;

			// A null list is treated as empty, so the size checks below are safe.
			if(results == null){
				results = new ArrayList<ScanResult>();
			}

			// Without dialog mode, the callback type is 3 in detail mode, 4 for type 21 and 1
			// otherwise.
			if(!GlobalValues.isbDefaultRemoveDialogMode()){

				if(detailMode){
					DroidXLibraryService.setCallbackType(service, 3);
				}else if(scanType == 21){
					DroidXLibraryService.setCallbackType(service, 4);
				}else{
					DroidXLibraryService.setCallbackType(service, 1);
				}

				//UI분기처리
			switch (scanType) {
	    		// Results go into the store for their scan type: 1 for types 17 and 21, 2 for
	    		// types 18 and 19, 4 for type 65. Other types store nothing.
	    		case 17:
	    		case 21:{
	    			if(handleResults(results, 1)){
	    				return;
	    			}
	    		}break;
				case 19:
				case 18:{
					if(handleResults(results, 2)){
						return;
					}
				}break;
				case 65:{
					if(handleResults(results, 4)){
						return;
					}
				}break;
				default:{
				}
			}

				boolean GuidTypeRemove = false;

				// The condition holds for every scan type except 65, so only type 65 sends remove
				// type false.
				if (scanType == 17
						|| scanType == 21
						|| scanType == 18
						|| scanType == 19
						|| scanType != 65) {
					GuidTypeRemove = true;
				}

				// A single error result replaces the progress total with its negative type as the
				// value sent in action 80.
				if (results.size() == 1) {
						ScanResult result = results.get(0);
						if(result.getType() <= -1){
							scanValue = result.getType();
						}
				}

				Bundle bundle = new Bundle();
				bundle.putInt(Constants.DX_ACTION, 80);
				bundle.putInt(StringDecoder.decode(""), scanType);
				bundle.putInt(StringDecoder.decode(""), scanValue);
				bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, GuidTypeRemove);//remove, detail guide type
				DroidXLibraryService.sendAction(service, bundle);

			}else{


				// In dialog mode each scan type stores its results and asks for removal through an
				// action, unless handleResults has already answered the client. An empty list is
				// reported as clean.
				switch (scanType) {
				case 17:{

					// For type 17, results go into store 1, and action 32 with remove type true
					// follows.
					if(results.size() > 0){
						if(detailMode){
							DroidXLibraryService.setCallbackType(service, 3);
						}else{
							DroidXLibraryService.setCallbackType(service, 1);
						}

						if(handleResults(results, 1)){
							return;
						}

						Bundle bundle = new Bundle();
						bundle.putInt(Constants.DX_ACTION, 32);
						bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, true);
						DroidXLibraryService.sendAction(service, bundle);

					}else{
						//악성코드 없음을 알림
						if(DroidXLibraryService.getCallback(service) != null){
							// For a clean result, detail mode advances the queue, while a plain
							// scan finishes through the service.
							if(detailMode){
								DroidXLibraryService.getCallback(service).callbackDetailMalware(0);
								processQueue();
							}else{
								DroidXLibraryService.getCallback(service).callbackMalware(0);
								DroidXLibraryService.finishScan(service);
							}
						}
					}
				}break;
				// Type 18 follows the type 17 flow but uses store 2 and action 33.
				case 18:{
					if(results.size() > 0){
						if(detailMode){
							DroidXLibraryService.setCallbackType(service, 3);
						}else{
							DroidXLibraryService.setCallbackType(service, 1);
						}

						if(handleResults(results, 2)){
							return;
						}

						Bundle bundle = new Bundle();
						bundle.putInt(Constants.DX_ACTION, 33);
						bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, true);
						DroidXLibraryService.sendAction(service, bundle);

					}else{
						//악성코드 없음을 알림
						if(DroidXLibraryService.getCallback(service) != null){
							if(detailMode){
								DroidXLibraryService.getCallback(service).callbackDetailMalware(0);
								processQueue();
							}else{
								DroidXLibraryService.getCallback(service).callbackMalware(0);
								DroidXLibraryService.finishScan(service);
							}
						}
					}
				}break;

				case 19:{
					if(results.size() > 0){
						if(!GlobalValues.isbDefaultRemoveDialogMode()){
							DroidXLibraryService.setCallbackType(service, 1);
							for(ScanResult result : results){
								GlobalValues.setMalwareStore(result, 2);
							}
							Bundle bundle = new Bundle();
							bundle.putInt(Constants.DX_ACTION, 80);
							bundle.putInt(StringDecoder.decode(""), scanType);
							bundle.putInt(StringDecoder.decode(""), scanValue);
							bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, true);
							DroidXLibraryService.sendAction(service, bundle);
							return;
						}

						// Type 19 in dialog mode uses store 4 and sends action 33 with remove type
						// false.
						if(detailMode){
							DroidXLibraryService.setCallbackType(service, 3);
						}else{
							DroidXLibraryService.setCallbackType(service, 1);
						}

						if(handleResults(results, 4)){
							return;
						}

						Bundle bundle = new Bundle();
						bundle.putInt(Constants.DX_ACTION, 33);
						bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, false);
						DroidXLibraryService.sendAction(service, bundle);

					}else{
						//악성코드 없음을 알림
						if(DroidXLibraryService.getCallback(service) != null){
							if(detailMode){
								DroidXLibraryService.getCallback(service).callbackDetailMalware(0);
								processQueue();
							}else{
								DroidXLibraryService.getCallback(service).callbackMalware(0);
								DroidXLibraryService.finishScan(service);
							}
						}
					}
				}break;

				case 65:{
					if(results.size() > 0){
						// Type 65 is reported as a real-time scan: callback type 2, store 4, and
						// action 33 with remove type false.
						DroidXLibraryService.setCallbackType(service, 2);

						if(handleResults(results, 4)){
							return;
						}

						Bundle bundle =  new Bundle();
						bundle.putInt(Constants.DX_ACTION, 33);
						bundle.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, false);
						DroidXLibraryService.sendAction(service, bundle);
					}else{
						//악성코드 없음을 알림
						if(DroidXLibraryService.getCallback(service) != null){
							// With no results, a real-time result of 0 goes to the client and the
							// service's controller starts the next queued request.
							DroidXLibraryService.getCallback(service).callbackRealTimeMalware(0);
							DroidXLibraryService.getScanController(service).processQueue();
						}
					}
				}break;
			}
		}
		}
	}

	/* updateEngine Method */
	@Override
	public void onUpdateComplete(int result) {
		// Only result code 2 counts as success. Action 4 carries 1 or 0, and then engine type 1
		// records its local engine version.
		boolean updateResult = (result == 2);
		Bundle data = new Bundle();
		data.putInt(Constants.DX_ACTION, 4);
		data.putInt(Constants.DX_ENGINE_UPDATE,  (updateResult ? 1 : 0));
		DroidXLibraryService.sendAction(service, data);
		switch(engineType) {
		case 1:
			GlobalValues.setBeEngineVersion(engine.getCurrentLocalEngineVersion());
		}
	}
}
