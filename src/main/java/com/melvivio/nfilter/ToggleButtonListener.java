/*
 * Click handler for the centre toggle button, driven by KeyboardHelper's lock and key states. In
 * one lock state it flips the key state between a shown value and its alternatives, and updates
 * the icon and the accessibility description to match. In any other lock state it only forces the
 * key state to the shown value.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.widget.ImageButton;

import com.melvivio.nfilter.util.NFilterUtils;

/**
 * 중앙 toggle 버튼 클릭 핸들러<br>
 * - 키패드 표시 상태 전환
 */
public class ToggleButtonListener implements View.OnClickListener
{
	public final KeyboardHelper host;
	
	public ToggleButtonListener(KeyboardHelper nFilterKeypad)
	{
		host = nFilterKeypad;
	}

	@Override
	public void onClick(View view)
	{
		// Popups are dismissed before any state change, whatever state the keypad is in.
		KeyboardHelper.accessDismissPopups(host);
        if (KeyboardHelper.getLockState(host) == 4634733121445232331L){
			// From this state the key state changes to the other value, and the icon and
			// description are updated.
			if (KeyboardHelper.getKeyState(host) == -7938207085153043026L)
			{
				ImageButton ibtCenter = (ImageButton)view;
				ibtCenter.setImageResource(host.getResourceId(BooleanFileStore.xorDecode(""), ResourceIds.iconToggle));
				KeyboardHelper.accessSetKeyState(host, -8357371130264045198L);
				//접근성 툴
				String conTxt;
		        // The description text depends on whether the system language matches a fixed
		        // string; it is set so accessibility tools read the current state.
		        if(!NFilterUtils.getInstance().getSystemLanguage(host.context).equals(StringDecoder.decodeString("")))
		        	conTxt = StringDecoder.decodeString("");
		        else
		        	conTxt = BooleanFileStore.xorDecode("");
		        ibtCenter.setContentDescription(conTxt);
			} else
			if ((KeyboardHelper.getKeyState(host) == -4249568308525616876L) ||
				(KeyboardHelper.getKeyState(host) == -6247240307665525874L) )
			{
				// Either of two key states returns to the first state, so repeated clicks
				// alternate between them.
				ImageButton ibtCenter = (ImageButton)view;
				ibtCenter.setImageResource(host.getResourceId(BooleanFileStore.xorDecode(""), ResourceIds.iconToggle));
				KeyboardHelper.accessSetKeyState(host, -7938207085153043026L);
				//접근성 툴
				String conTxt;
		        if(!NFilterUtils.getInstance().getSystemLanguage(host.context).equals(StringDecoder.decodeString("")))
		        	conTxt = StringDecoder.decodeString("");
		        else
		        	conTxt = BooleanFileStore.xorDecode("");
		        ibtCenter.setContentDescription(conTxt);
				
			}
        } else{
			// The state is written only when it differs, so repeat clicks in this lock state
			// change nothing.
			if (KeyboardHelper.getKeyState(host) != -7938207085153043026L)
				KeyboardHelper.accessSetKeyState(host, -7938207085153043026L);
        }
	}
}
