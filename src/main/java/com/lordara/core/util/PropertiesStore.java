/*
 * Indexes a Properties snapshot three ways: every key as a single value, chosen keyword_subkey
 * pairs as named groups, and all keys sharing a keyword_ prefix as a list. PropertiesManager calls
 * clear, load and build in that order, and the keyword settings survive clear so they apply again
 * on each rebuild. Keyed getters return copies of a group or list map; the no-argument
 * getGroupProperties copies only the outer map, so its values are the stored group maps.
 */
package com.lordara.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

final class PropertiesStore {
    private HashMap singleProperties = new HashMap();
    private HashMap groupProperties = new HashMap();
    private HashMap listProperties = new HashMap();
    private HashMap groupKeyWords = new HashMap();
    private String[] listKeyWords = new String[0];

    public PropertiesStore() {
    }

    /**
     * Replaces the maps rather than emptying them; groupKeyWords and listKeyWords are kept.
     */
    public void clear() {
        singleProperties = new HashMap();
        groupProperties = new HashMap();
        listProperties = new HashMap();
    }

    /**
     * Only values are re-decoded, and keys keep the ISO-8859-1 reading. A null charSet leaves
     * values as parsed, and an unknown charset prints the error and keeps the value undecoded.
     */
    public void load(Properties properties, String charSet) {
        Enumeration names = properties.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            String value = properties.getProperty(key);
            // Properties.load() reads ISO-8859-1, so re-decode with the configured charset
            if (charSet != null && value != null) {
                try {
                    value = new String(value.getBytes("ISO-8859-1"), charSet);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            singleProperties.put(key, value);
        }
    }

    // Collects the group and list entries from the loaded single properties
    public void build() {
        Iterator groups = groupKeyWords.keySet().iterator();
        while (groups.hasNext()) {
            String keyword = (String) groups.next();
            String[] subKeys = (String[]) groupKeyWords.get(keyword);
            HashMap group = new HashMap();
            for (int i = 0; i < subKeys.length; i++) {
                String subKey = subKeys[i].trim();
                // For keyword db with sub keys "url, user" this looks up db_url and db_user;
                // missing ones are left out, so a group may be empty yet is still stored.
                String value = (String) singleProperties.get(keyword + "_" + subKey);
                if (value != null) {
                    group.put(subKey, value);
                }
            }
            groupProperties.put(keyword, group);
        }

        for (int i = 0; i < listKeyWords.length; i++) {
            // The prefix includes the underscore, so for keyword db the key db_url is listed as
            // url while dbx_url does not match.
            String prefix = listKeyWords[i] + "_";
            HashMap list = new HashMap();
            Iterator keys = singleProperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.startsWith(prefix)) {
                    list.put(key.substring(prefix.length()), singleProperties.get(key));
                }
            }
            listProperties.put(listKeyWords[i], list);
        }
    }

    public void setGroupKeyWord(String keyword, String subKeys) {
        // A null sub-key string leaves any earlier setting for that keyword unchanged.
        if (subKeys != null) {
            groupKeyWords.put(keyword, subKeys.split(","));
        }
    }

    public void setListKeyWords(String[] keyWords) {
        listKeyWords = keyWords != null ? keyWords : new String[0];
    }

    public String getSingleProperty(String key) {
        return (String) singleProperties.get(key);
    }

    public HashMap getListProperties(String key) {
        HashMap list = (HashMap) listProperties.get(key);
        return list != null ? new HashMap(list) : new HashMap();
    }

    /**
     * A missing list or entry gives an empty string, not null.
     */
    public String getListProperty(String key, String subKey) {
        String value = (String) getListProperties(key).get(subKey);
        return value != null ? value : "";
    }

    public HashMap getGroupProperties(String key) {
        HashMap group = (HashMap) groupProperties.get(key);
        return group != null ? new HashMap(group) : new HashMap();
    }

    public HashMap getGroupProperties() {
        return new HashMap(groupProperties);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("single[" + singleProperties.size() + "]\n");
        sb.append("group[" + groupProperties.size() + "]\n");
        sb.append("list[" + listProperties.size() + "]\n");
        return sb.toString();
    }
}
