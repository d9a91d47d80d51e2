/*
 * Runs a background thread that empties a CRL folder when the calendar date changes, keeping at
 * most one such thread in the static instance. startClear stops any running thread before starting
 * a new one, while stopClear only raises the stop flag and lets the loop end on its next pass.
 */
package com.lordara.cpv.crl;

import com.lordara.cpv.util.SafeThread;

import java.io.File;
import java.sql.Date;

public class CRLAutoClear extends SafeThread {
	
	public CRLAutoClear(String folderPath) {
		super("CRL Auto Clear");
		this.folderPath = folderPath;
	}

	public static void startClear(String folderPath) {
		if(instance != null && !instance.stopped) {
			try {
				instance.stopped = true;
				// The pause gives the old loop time to read the stop flag before destroy is
				// called; any exception here is ignored and a new thread is started anyway.
				Thread.sleep(1500);
				instance.destroy();
				instance = null;
			} catch(Exception ex) { }
		}
		
		instance = new CRLAutoClear(folderPath);
		instance.setName("CRL Auto Clear");
		instance.stopped = false;
		instance.start();
	}
	
	public static void stopClear(){
		if(instance != null) instance.stopped = true;
		instance = null;
	}
	
	/**
	 * Deletes depth first and returns false at the first file or subfolder that cannot be removed;
	 * getsLower decides whether the folder itself goes too, and run passes false so the top folder
	 * remains.
	 */
	public boolean folderDelete(String folderPath, boolean getsLower) {
		try {
			File folder = new File(folderPath);
			if(folder.isDirectory()) {
				File[] files = folder.listFiles();
				if(files != null && files.length > 0) {
					for(int i = 0; i < files.length; i++) {
						if(files[i].isDirectory()) {
							if(!folderDelete(files[i].getAbsolutePath(), true))
								return false;
						}
						else {
							if(!files[i].delete()) return false;
						}
					}
				}
			}
			if(getsLower) {
				return folder.delete();
			}
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void run() {
		while(!stopped) {
			try {
				Date lastLogin = new Date(System.currentTimeMillis());
				Thread.sleep(5000);
				Date currentTime = new Date(System.currentTimeMillis());
				// java.sql.Date prints only the date, so folderDelete runs once per date change,
				// when midnight falls inside a five-second sleep.
				if(!lastLogin.toString().equals(currentTime.toString())) {
					folderDelete(folderPath, false);
				}
			} catch (Exception e) { }
		}		
	}

	private String folderPath;
	private volatile boolean stopped = false; 
	private static CRLAutoClear instance;
}
