/*
 * Callback interface that hands its implementers a single integer code per notification.
 */
package com.cysanix.smarttouch.sem;

public interface NOPObserver {
	void update(int code);
}
