/*
 * Dialog button listener whose onClick is empty, so a press adds nothing beyond the dialog's own
 * handling; it keeps a reference to its ToggleDialog.
 */
package com.melvivio.nfilter;

import android.content.DialogInterface;

/**
 * 팝업창 버튼 클릭 핸들러 (동작 없음)
 *
 */
public class DialogClickListener implements DialogInterface.OnClickListener
{
	public final ToggleDialog host;
	
	public DialogClickListener(ToggleDialog ownerObj)
	{
		host = ownerObj;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{	
	}
}
