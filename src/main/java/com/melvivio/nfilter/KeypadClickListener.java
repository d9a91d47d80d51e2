/*
 * Handles a press on a digit key of the keypad. It records one encrypted byte for the pressed key
 * and a string of random digits for the entry, then rebuilds the host's input bytes from every
 * entry string and notifies the host's listeners. The host's entry count and entry arrays are
 * shared state: the count indexes both arrays and grows by one per accepted press.
 */
package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

public class KeypadClickListener implements View.OnClickListener {

	/** 빈 문자열입니다. */
	private static final String ENTRY_STRING = "";

	/** 부모 객체입니다. */
	public final DigitKeypadView _host;

	/** 키코드 목록입니다. */
	public final int[] _keyCodes;

	public KeypadClickListener(final DigitKeypadView host, final int[] keys) {
		_host = host;
		_keyCodes = keys;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		// 지우기 아님
		DigitKeypadView.setDeleting(_host, false);
		// 최대 길이 도달 시 무시
		if (DigitKeypadView.getMaxLength(_host) == DigitKeypadView.getEntryCount(_host)) {
			// Once the entry count equals the maximum length, further presses change nothing.
			return;
		}
		// 키패드 정보 설정
		RendererBase kp = _host;
		// Both bytes are masked to 0 to 255 below. The first is passed to randomDigits, and the
		// second picks which element is overwritten with the pressed key's tag.
		final byte[] data = kp.keyboard.randomPair(1, 10);
		final int posRow = data[0] & 0xff;
		final int posCol = data[1] & 0xff;

		final int[] sides = kp.keyboard.randomDigits(posRow);
		// The view's tag is the key index; it also indexes _keyCodes below.
		sides[posCol] = (Integer) view.getTag(); // 눌림처리

		String tempEntryValue = ENTRY_STRING;
		for (int i = 0; i < sides.length; i++) {
			// Concatenates the digits in order, so [3, 7, 1] becomes "371".
			tempEntryValue = tempEntryValue + sides[i] + ENTRY_STRING;
		}

		final int keyCode = _keyCodes[(Integer) view.getTag()];
		// The key code becomes decimal text before encryption, and only the first byte of the
		// result is stored.
		final byte[] postValue = NFilterUtils.getInstance().encrypt((keyCode + ENTRY_STRING).getBytes());

		// 입력 기록 처리
		DigitKeypadView.getEntryBytes(_host)[DigitKeypadView.getEntryCount(_host)] = postValue[0];
		DigitKeypadView.getEntries(_host)[DigitKeypadView.getEntryCount(_host)] = tempEntryValue;
		DigitKeypadView.incrementEntryCount(_host);

		// 입력 값 생성
		String sum = ENTRY_STRING;

		// The input is rebuilt from the entry strings of all recorded presses in order, not from
		// the key codes.
		for (int i = 0; i < DigitKeypadView.getEntryCount(_host); i++) {
			if (DigitKeypadView.getEntries(_host)[i].equals(null)) {
				NFilterLOG.i(StringDecoder.decode(""), NFilterTO.decode(""));
			} else {
				sum = sum + DigitKeypadView.getEntries(_host)[i];
			}

		}
		_host.settings.setInputBytes(sum.getBytes());

		DigitKeypadView.notifyListenersOf(_host, 0L);
	}
}
