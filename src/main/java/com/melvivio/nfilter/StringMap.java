/*
 * Thin wrapper over a Hashtable of strings that supports reading an entry and removing it in one
 * call, and copying the whole table out while emptying it.
 */
package com.melvivio.nfilter;

import java.util.Enumeration;
import java.util.Hashtable;

public class StringMap {

    private Hashtable<String, String> entries;

    /**
     * The key must be present: get returns null for a missing key and toString then throws
     * NullPointerException.
     */
    public String take(String key)	{
        String value = entries.get(key).toString();
        entries.remove(key);

        if(entries.isEmpty())
            entries.clear();

        return value;
    }
    public Enumeration<String> keys() {
        return entries.keys();
    }
    public Hashtable<String, String> drain() {
        // Hashtable.clone is shallow, but the strings are immutable, so the returned copy is
        // unaffected by the clear that follows.
        Hashtable<String, String> clone = (Hashtable<String, String>)entries.clone();
        entries.clear();
        return clone;
    }
    public void clear() {
        entries.clear();
    }

	public StringMap() { entries = new Hashtable<String, String>(); }
	public void put(String key, String value) { entries.put(key, value); }
	public boolean isEmpty() { return entries.isEmpty(); }
}
