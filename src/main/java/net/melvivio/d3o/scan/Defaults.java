/*
 * Holds a compile-time flag and version plus four strings that Const.decode produces once, when
 * the class is initialized.
 */
package net.melvivio.d3o.scan;

import net.melvivio.droidx3.provide.Const;

public final class Defaults {
	public static final boolean enabled = false;
	public static final int version = 1;
	public static final String finalKey = Const.decode("");
	public static final String ifKey = Const.decode("");
	public static final String superKey = Const.decode("");
	public static final String nullKey = Const.decode("");
}
