/*
 * Turns an engine-initialization result code into a service action: a bundle with action code 8
 * and the result under the init-complete key, sent through the library service.
 */
package net.melvivio.d3o.library;

import android.os.Bundle;

import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.library.commonlibrary.DroidXLibraryService;

public class ResultForwarder implements ResultListener {
  public final DroidXLibraryService service;

  public ResultForwarder(DroidXLibraryService s) {
    service = s;
  }

  @Override
  public void onResult(int result) {
    Bundle b = new Bundle();
    b.putInt(Constants.DX_ACTION, 8);
    b.putInt(Constants.DX_INIT_COMPLETE_RESULT_CODE, result);
    DroidXLibraryService.sendAction(service, b);
  }
}
