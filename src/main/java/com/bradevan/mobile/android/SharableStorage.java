package com.bradevan.mobile.android;

import java.util.HashMap;

/**
 * Process-wide key/value store shared across calls; entries stay until removed.
 */
public class SharableStorage {
    private static volatile SharableStorage instance = null;
    private HashMap<String, Object> store;
    private SharableStorage() {
        store = new HashMap<String, Object>();
    }
    /**
     * Double-checked locking. volatile makes the unlocked first read see a fully built instance.
     */
    public static SharableStorage getInstance() {
        if (instance == null) {
            synchronized (SharableStorage.class) {
                if (instance == null) instance = new SharableStorage();
            }
        }
        return instance;
    }
    public Boolean containsKey(String key) {
        return store.containsKey(key);
    }
    public Object get(String key) {
        return store.get(key);
    }
    public void put(String key, Object obj) {
        store.put(key, obj);
    }
    public void remove(String key) {
        store.remove(key);
    }
    @Override
    public String toString() {
        return store.toString();
    }
}
