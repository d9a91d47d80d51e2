/* Stand-in for the microSD SE driver's result class of the same name (see SDResult). */
package com.tmonet.data;

public class clsSDSETransmit extends SDResult {
	clsSDSETransmit(long ret) {
		super(ret);
	}
}
