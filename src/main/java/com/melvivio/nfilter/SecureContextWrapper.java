/*
 * ContextWrapper whose flags decide two things: whether getApplicationContext returns a wrapped
 * context, and how getSystemService results are handled on API 21 and up. The shorter constructors
 * default both flags to false, so a plain wrapper changes only the system-service path.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.melvivio.nfilter.util.SecurityHelper;

public class SecureContextWrapper extends ContextWrapper{
	private final boolean wrapAppContext;
	private final boolean secureServices;

	public SecureContextWrapper(Context base) {
		this(base, false);
	}

	public SecureContextWrapper(Context base, boolean wrapAppContext) {
		this(base, wrapAppContext, false);
	}

	public SecureContextWrapper(Context base, boolean wrapAppContext, boolean secureServices) {
		super(base);
		this.wrapAppContext = wrapAppContext;
		this.secureServices = secureServices;
	}

	@Override
	public Context getApplicationContext() {
		Context ctx = super.getApplicationContext();
		// The wrapped application context is created with wrapAppContext true and the same
		// secureServices flag, so the behaviour carries over.
		return wrapAppContext ? new SecureContextWrapper(ctx, true, secureServices) : ctx;
	}	

	@Override
	public Object getSystemService(String name) {
		// Below API 21 the base service is returned unchanged; from 21 up SecurityHelper gets the
		// service, its name and the flag.
		Object ss = Build.VERSION.SDK_INT >= 21 
				? SecurityHelper.getWrappedSystemService(super.getSystemService(name), name, secureServices)
				: super.getSystemService(name);
		return ss;
	}
}
