/*
 * Android Binder that wraps one library service and hands it back, typed as a ListenerBridge,
 * through getService.
 */
package net.melvivio.d3o.library;

import android.os.Binder;

import net.melvivio.droidx3.library.commonlibrary.DroidXLibraryService;

public class LibraryBinder extends Binder implements ServiceBinder {
  public final DroidXLibraryService service;

  public LibraryBinder(DroidXLibraryService s) {
    service = s;
  }

  @Override
  public ListenerBridge getService() {
    return service;
  }
}
