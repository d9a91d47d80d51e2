/*
 * Keeps INI-style key=value settings so a file can be read, changed and written back with its
 * comments, blank lines and key order intact. Values live in a sorted TreeMap (entries); keyOrder
 * records keys in the order met, and lines holds every file line, with each key line stored as the
 * bare key. load fills all three and setProperty adds or annotates lines. save and list rebuild
 * "key=value" by looking each key line up in entries. The overridden accessors read entries
 * instead of the inherited table.
 */
package com.lordara.moasign.client.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class INIProperties extends Properties {

	/**
	 * Keys in the order met; used by propertyNames and to tell key lines apart from other lines.
	 */
	private Vector keyOrder = new Vector();
	/**
	 * Every line in file order: blank lines and '#' comments are kept as text, key lines as the
	 * key alone.
	 */
	private Vector lines = new Vector();
	private TreeMap entries = new TreeMap();

	public INIProperties() {
		super();
	}
	
	public INIProperties( Properties defaultProps ) {
		super();
		// Default keys go into keyOrder and entries but not into lines, so save writes them only
		// after setProperty gives them a line.
		if(defaultProps != null){
			String[] keyset = defaultProps.keySet().toArray(new String[0]);
			for(int i=0; i<keyset.length; i++){
				String value = defaultProps.getProperty(keyset[i]);
				if(value != null){
					keyOrder.addElement(keyset[i]);
					entries.put(keyset[i], value);
				}
		    }
		}		
	}

	public void clear() {
		keyOrder.clear();
		this.lines.clear();
		this.entries.clear();
	}

	public synchronized boolean containsKey(Object key) {
		return entries.containsKey(key);
	}

	public synchronized boolean containsValue(Object value) {
		return entries.containsValue(value);
	}

	public Object get(Object key) {
		return entries.get(key);
	}

	public String getProperty(String key) {
		return (String) entries.get(key);
	}

	public String getProperty(String key, String defaultValue) {
		String result = (String) entries.get(key);
		return result == null ? defaultValue : result;
	}

	public Set keySet() {
		return entries.keySet();
	}

	public void list(PrintWriter out) {
		try {
			int i = 0;
			while (i < this.lines.size()) {
				String data = (String) this.lines.elementAt(i);
				// Skips blank and comment lines, unlike save, which writes them out.
				if (!data.equals("") && data.charAt(0) != '#') {
					if (keyOrder.indexOf(this.lines.elementAt(i)) >= 0) {
						data += "=" + (String) this.entries.get(data);
					}
					out.println(data);
				}
				i++;
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void load(InputStream in) {
		String data;
		int eqPos;

		try {
            // Reads with the platform default charset and closes the stream at the end; errors are
            // printed, not thrown.
            BufferedReader input = new BufferedReader(new InputStreamReader(in));

			while ((data = input.readLine()) != null) {
				data = data.trim();
				// Lines are trimmed first, so indented comments still count as comments.
				if (data.equals("") || data.charAt(0) == '#') {
					this.lines.addElement(data);
				} else if ((eqPos = data.indexOf("=")) > 0) {
					String key = data.substring(0, eqPos).trim();
					String value = data.substring(eqPos + 1).trim();
					keyOrder.addElement(key);
					this.lines.addElement(key);
					this.entries.put(key, value);
				} else {
					this.lines.addElement(data);
				}
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Enumeration propertyNames() {
		return keyOrder.elements();
	}

	/**
	 * Changes only entries, so a key added here is not written by save; setProperty is what
	 * records its line.
	 */
	public Object put(Object key, Object value) {
		return entries.put(key, value);
	}

	public Object remove(Object key) {
		// Walks backwards so that removing an element doesn't shift indices not yet visited. Each
		// match also drops one line equal to the key.
		for (int i = keyOrder.size() - 1; i >= 0; i--) {
			if (key.equals(keyOrder.elementAt(i))) {
				keyOrder.removeElementAt(i);
				this.lines.removeElement(key);
			}
		}
		return entries.remove(key);
	}

	public void save(OutputStream out) {
		String data;

		try {
			PrintWriter output = new PrintWriter(new OutputStreamWriter(out));

			for (int i=0; i<this.lines.size(); i++) {
				data = (String) this.lines.elementAt(i);
				if (!data.equals("") && data.charAt(0) != '#') {
					if (keyOrder.indexOf(this.lines.elementAt(i)) >= 0) {
						data += "=" + (String) this.entries.get(data);
					}
				}
				output.println(data);
			}

			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object setProperty(String key, String value) {
		return setProperty(key, value, null);
	}

	public Object setProperty(String key, String value, String comment) {
		try {
			int keyIndex = 0;
			while (keyIndex < keyOrder.size()
					&& !key.equals(keyOrder.elementAt(keyIndex))) {
				keyIndex++;
			}

			if (keyIndex == keyOrder.size() || this.lines.indexOf(key) < 0) {
				// This is a new key, or one without a line yet. Let's add it at the end of the file.
				if (keyIndex == keyOrder.size()) {
					keyOrder.addElement(key);
				}
				if (comment != null) {
					this.lines.addElement("");
					this.lines.addElement("#" + comment);
				}
				this.lines.addElement(key);
			} else if (comment != null) {
				// Example: with lines ["x","a"] and comment "c" for key a, the line before "a" is
				// not a comment. So "#c" is inserted at 1, and since "x" is not blank a blank line
				// goes in before it, giving ["x","","#c","a"].
				int keyInLinesIndex = this.lines.indexOf(keyOrder
						.elementAt(keyIndex));
				if (keyInLinesIndex == 0) {
					this.lines.insertElementAt("#" + comment, 0);
				} else {
					String previous = (String) this.lines
							.elementAt(keyInLinesIndex - 1);
					if (!previous.equals("") && previous.charAt(0) == '#') {
						// We found an old comment for this property
						this.lines.setElementAt("#" + comment,
								keyInLinesIndex - 1);
					} else {
						this.lines.insertElementAt("#" + comment,
								keyInLinesIndex);
						String blank = (String) this.lines
								.elementAt(keyInLinesIndex - 1);
						if (!blank.equals("")) {
							this.lines.insertElementAt("", keyInLinesIndex);
						}
					}
				}
			}

			// Stores the value and returns the new value just stored.
			this.entries.put(key, value);
			return this.entries.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public int size() {
		return entries.size();
	}

	public void store(OutputStream out) {
		this.save(out);
	}
}
