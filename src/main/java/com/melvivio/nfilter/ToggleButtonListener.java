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
	public final NFilterKeypad host;
	
	public ToggleButtonListener(NFilterKeypad nFilterKeypad)
	{
		host = nFilterKeypad;
	}

	@Override
	public void onClick(View view)
	{
		NFilterKeypad.dismissPopupsOf(host);
        if (NFilterKeypad.getLockState(host) == 4634733121445232331L){
			if (NFilterKeypad.getMode(host) == -7938207085153043026L)
			{
				ImageButton ibtCenter = (ImageButton)view;
				ibtCenter.setImageResource(host.findResource(BooleanFileStore.xorDecode(""), ResourceIds.iconToggle));
				NFilterKeypad.showKeyStateOf(host, -8357371130264045198L);
				//접근성 툴
				String conTxt;
		        if(!NFilterUtils.getInstance().getSystemLanguage(host.context).equals(StringDecoder.decodeString("")))
		        	conTxt = StringDecoder.decodeString("");
		        else
		        	conTxt = BooleanFileStore.xorDecode("");
		        ibtCenter.setContentDescription(conTxt);
			} else
			if ((NFilterKeypad.getMode(host) == -4249568308525616876L) ||
				(NFilterKeypad.getMode(host) == -6247240307665525874L) )
			{
				ImageButton ibtCenter = (ImageButton)view;
				ibtCenter.setImageResource(host.findResource(BooleanFileStore.xorDecode(""), ResourceIds.iconToggle));
				NFilterKeypad.showKeyStateOf(host, -7938207085153043026L);
				//접근성 툴
				String conTxt;
		        if(!NFilterUtils.getInstance().getSystemLanguage(host.context).equals(StringDecoder.decodeString("")))
		        	conTxt = StringDecoder.decodeString("");
		        else
		        	conTxt = BooleanFileStore.xorDecode("");
		        ibtCenter.setContentDescription(conTxt);
				
			}
        } else{
			if (NFilterKeypad.getMode(host) != -7938207085153043026L)
				NFilterKeypad.showKeyStateOf(host, -7938207085153043026L);
        }
	}
}
