/* Stand-in for the microSD SE driver's result class of the same name (see SDResult). */
package com.tmonet.data;

public class clsSDGetList extends SDResult {
	clsSDGetList(long ret) {
		super(ret);
	}
}
