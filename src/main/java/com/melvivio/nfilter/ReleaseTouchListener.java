package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

/**
 * 여러번 키패드의 글자를 눌렀을때 입력되는 것을 방지한다.
 */
/*
 자판 사용성 개선 onTouch 사용: 글자 키 꾹 누를 시 연타되지 않도록 처리
 */
public class ReleaseTouchListener implements View.OnTouchListener {
    public final ShuffledKeypad keypad;
    public ReleaseTouchListener(ShuffledKeypad keypad) {
        this.keypad = keypad;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == 1) {
            this.keypad.handler.removeMessages(0);
        }

        return false;
    }
}
