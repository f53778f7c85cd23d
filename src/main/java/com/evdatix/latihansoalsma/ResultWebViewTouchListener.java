/*
 * Attached to the result WebView, it returns true for every touch, so each event is consumed and
 * the WebView's own touch handling never runs.
 */
package com.evdatix.latihansoalsma;

import android.view.MotionEvent;
import android.view.View;

class ResultWebViewTouchListener implements View.OnTouchListener{
	final TestResultFragment owner;
    ResultWebViewTouchListener(TestResultFragment owner) {
        this.owner=owner;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
