/*
 * Loads a .properties file from filePath into a Properties object and a PropertiesStore index, and
 * can poll it on a background daemon thread so edits are picked up. The setters (path, charset,
 * group and list keywords, backup directory, out-cycle hook) should run before load() or read(),
 * because passivityLoad reads them on every pass. passivityLoad reparses only when the file's
 * modification time is newer than the last one seen, rebuilds the store under its lock, and sets
 * loadDone so callers held in waitForLoad can go on. Every getter except getProperties reads the
 * store while holding its monitor.
 */
package com.lordara.core.util;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public class PropertiesManager {
    /**
     * Polling loop: load, sleep reloadTime ms, and repeat only while the loaded file sets
     * property_hot_deploy to true, so with hot deploy off it loads once and exits after one sleep.
     * An interrupt during sleep ends the thread through the catch, and one arriving otherwise is
     * seen by interrupted() on the next check.
     */
    final class PropertiesLoadThread extends Thread {
        private PropertiesManager manager;

        private PropertiesLoadThread() {
            manager = PropertiesManager.this;
        }   
        
        public final void run() {
            try {
                for(;;) {
					manager.passivityLoad();
					// reloadTime is read again on each pass because passivityLoad may replace it
					// from property_reload_time.
					sleep(manager.reloadTime);
					if( manager.hotDeploy ) {
						if ( interrupted() ) {
							break;
						}
					} else {
						break;
					}
                }
                System.out.println("Properties Load Thread를 종료합니다. : " +manager.hotDeploy);
            }
            catch(InterruptedException exception) {
                exception.printStackTrace();
            }
        }

    }


    /**
     * Replaced by a new object on each reload rather than changed in place, and volatile, so
     * getProperties sees the whole old set or the whole new one.
     */
    private volatile Properties properties;
    private File file;
    private PropertiesLoadThread loadThread;
    private PropertiesOutCycle outCycle = null;
    private long reloadTime = 60000L;
    private boolean hotDeploy = false;
    /**
     * -1 makes the first passivityLoad treat any existing file as newer and parse it.
     */
    private long lastModified = -1L;
    /**
     * Gate for waitForLoad: false while a reload runs, and set true in finally even when parsing
     * throws.
     */
    private volatile boolean loadDone = false;
    private String filePath = null;
    private String charSet = null;
    private String backupDirectory = null;
    private boolean logSkip = false;
    private PropertiesStore store = new PropertiesStore();
    /**
     * Set only once the thread has started, so load() can be called again after a missing file
     * appears.
     */
    private boolean loadStarted = false;

	/**
	 * Polls loadDone every 100 ms for at most 50 tries (about 5 seconds), then sets loadDone true
	 * so later calls return at once even if no load finished; an interrupt ends the wait early
	 * with the same result.
	 */
	private void waitForLoad() {
		int try_cnt = 0;

		if (!loadDone) {
			try {
				do {
					if ( (try_cnt % 1000) == 0 ) {
						System.out.println(".properties access waiting..." + try_cnt);
					} 				
					try_cnt++;
					Thread.sleep(100L);
				} while (!loadDone && try_cnt < 50 );

			} catch (InterruptedException e) {}

			loadDone = true;
		}
	}
    
	/**
	 * The thread stops at its current sleep or at the next interrupted() check; loadStarted stays
	 * true, so load() will not start a new thread afterwards.
	 */
	public void close() {
		try {
			if (loadThread != null) {
				loadThread.interrupt();
				System.out.println(filePath + " [Load stop]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public HashMap getGroupProperties() {
    	waitForLoad();
        synchronized (store) {
            return store.getGroupProperties();
        }
    }
    
    public HashMap getGroupProperties(String key) {
    	waitForLoad();
        synchronized (store) {
            return store.getGroupProperties(key);
        }
    }
    
    public HashMap getListProperties(String key) {
    	waitForLoad();
        synchronized (store) {
            return store.getListProperties(key);
        }
    }
    
    public String getListProperty(String keyword, String index) {
    	waitForLoad();
        synchronized (store) {
            return store.getListProperty(keyword, index);
        }
    }
    
    public Properties getProperties() {
    	waitForLoad();
        return properties;
    }
    
    public String getSingleProperty(String key) {
    	waitForLoad();
        synchronized (store) {
            return store.getSingleProperty(key);
        }
    }
    
    /**
     * The key set is copied to an array under the lock and sorted outside it; objDst is the same
     * array as objOrg, so the fresh array is sorted in place.
     */
    public Object[] getSortListProperties(String key) {
    	waitForLoad();

		Object[] objOrg;
		synchronized (store) {
			objOrg = store.getListProperties(key).keySet().toArray();
		}
		Object[] objDst = objOrg;
		java.util.Arrays.sort(objDst, com.lordara.core.util.CollectionUtil.keyStringSort);
		return objDst;
    }
    
    /**
     * Starts the polling thread at most once; if the path is not a regular file it only prints a
     * message and leaves loadStarted false.
     */
    public synchronized void load() {
    	// 스레드가 기동되었는지 체크하고
    	
        if(!loadStarted)
        {
            file = new File(filePath);
            if(file.isFile() && file.exists()) {
				loadThread = new PropertiesLoadThread();
	            // Daemon, so the polling thread does not keep the JVM running.
	            loadThread.setDaemon(true);
	            loadThread.start();
				loadStarted = true;
				System.out.println(filePath + " [Load start]");
            } else {
					System.out.println(filePath + " 파일이 존재하지 않습니다.");
            }
        } else {
            System.out.println("이미 스레드가 기동 중입니다.");
        }
    }

    
    /**
     * logSkip is set before the thread starts, so PropertyConfigurator.configure is skipped on
     * every pass.
     */
    public void loadLogSkip() {
        logSkip = true;
        load();
        return;
    }

    
    public void passivityLoad() {
        FileInputStream in = null;

        file = new File(filePath);
	if(file.isFile() && file.exists()) {
		long lm = file.lastModified();
		System.out.println("properties Loading Check...");
		System.out.println("[old:" + lastModified + "/now:" + lm + "]" + file.getName());
		// An unchanged timestamp skips parsing, backup and the lastModified update, but the
		// outCycle calls below still run.
		if(lastModified < lm) {
		    try {
				loadDone = false ;
				System.out.println("[" + filePath + "] Loading start...");
				in = new FileInputStream(file);
				Properties loaded = new Properties();
				loaded.load(in);
				// Assigned only after loaded.load succeeds, so a read failure leaves the previous
				// Properties and store in place.
				properties = loaded;
				if(!logSkip)
				    PropertyConfigurator.configure(properties);
				hotDeploy = "true".equalsIgnoreCase(properties.getProperty("property_hot_deploy"));
				try {
					// A missing key gives 60000 ms, and a non-numeric value also falls back to
					// 60000.
					reloadTime = Long.parseLong(properties.getProperty("property_reload_time", "60000"));
				} catch(Exception e) {
					reloadTime = 60000L;
				}
				// clear, load and build run under one lock, so readers never see a half-built
				// index.
				synchronized (store) {
					store.clear();
					store.load(properties, charSet);
					store.build();
				}
				System.out.println("[" + filePath + "] Loading end...");
		    } catch(Exception exception1) {
		        exception1.printStackTrace();
		    } finally {
				loadDone = true;
		        if (in != null) {
		            try { in.close(); } catch (IOException _ex) {}
		        }
		    }
		    // Backup and the lastModified update sit outside the try, so they run even when
		    // parsing threw, and such a file is retried only after it changes again.
		    if(backupDirectory != null && backupDirectory.trim().length() > 0)
			{
				String backupName = backupDirectory;
				backupName = com.lordara.core.util.FileUtil.completeFileName(backupName, file.getName());
				backupName = com.lordara.core.util.FileUtil.backupFileName(backupName);
				com.lordara.core.util.FileUtil.backupFile(filePath, backupName);
			}
			lastModified = lm;
		}
		// confirmFirst then confirmSecond run on every pass, whether or not the file changed.
		if(outCycle != null) {
		    outCycle.confirmFirst();
		    outCycle.confirmSecond();
		}
	} else {
		System.out.println(filePath + " 파일이 존재하지 않습니다.");
	}

	return;
    }
    
    /**
     * Runs one load on the caller's thread; the logSkip value stays set for later thread passes.
     */
    public void read(boolean logSkip) {
        this.logSkip = logSkip;
        passivityLoad();
    }
    
    public void setBackupDirectory(String directory) {
        backupDirectory = directory;
    }
    
    public void setGroupAttributyKeyWord(String keyword, String index) {
    	store.setGroupKeyWord(keyword, index);
    }
    
    
    public void setListAttributesKeyWord(String[] list) {
    	store.setListKeyWords(list);
    }
    
    public void setPropertiesOutCycle(PropertiesOutCycle outCycle) {
        this.outCycle = outCycle;
    }
    
    public void setPropertyCharSet(String charSet) {
        this.charSet = charSet;
    }
    
    public void setPropertyFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public String toString() {
    	waitForLoad();
        synchronized (store) {
            return store.toString();
        }
    }
}
