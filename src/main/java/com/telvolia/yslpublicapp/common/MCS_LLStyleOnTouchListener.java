/*
 * Switches a button's background between a pressed and a normal resource as touch events arrive,
 * without consuming them.
 */
package com.telvolia.yslpublicapp.common;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 按钮的Touch事件实现类
 * 
 *
 */
public class MCS_LLStyleOnTouchListener implements View.OnTouchListener {
	/**
	 * Its background is changed even though onTouch ignores v, so it may differ from the view this
	 * listener is attached to.
	 */
	Button _btn;
	int _FocusedBG;
	int _NormalBG;
	/**
	 * 默认构造函数
	 * @param btn 按钮
	 * @param FocusedBG 按下时的背景
	 * @param NormalBG 正常状态的背景
	 */
	public MCS_LLStyleOnTouchListener(Button btn,int FocusedBG, int NormalBG){
		_btn = btn;
		_FocusedBG=FocusedBG;
		_NormalBG=NormalBG;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Down and move show the pressed background; up, cancel and any other action restore the
		// normal one.
		if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE)
			_btn.setBackgroundResource(_FocusedBG);
		else 
			_btn.setBackgroundResource(_NormalBG);
		// Returning false leaves the event unconsumed, so the view's own handling, such as a
		// click, still runs.
		return false;
	}
};
