/*
 * An image button that shows one of three call-action backgrounds, chosen by an integer state. It
 * starts in state 0 when inflated from XML, and callers can read the state back with getState().
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.nordevan.pellaro.R;

public class AttendHandUpConferenceButton extends ImageButton {

	private Context appContext;
	private int state = 0; // 0=>Call All, 1=>Join Call, 2=>Decline Call

	public AttendHandUpConferenceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.appContext = context.getApplicationContext();

		setState(state);
	}

	public void setCallAllBackground() {
		setBackgroundResource(R.drawable.callall);
	}

	public void setJoinCallBackground() {
		setBackgroundResource(R.drawable.joincall);
	}

	public void setDeclineCallBackground() {
		setBackgroundResource(R.drawable.declinecall);
	}

	public int getState() {
		return state;
	}

	/**
	 * Values outside 0–2 are stored but leave the previous background in place.
	 */
	public void setState(int state) {
		this.state = state;
		if (this.state == 0) {
			setCallAllBackground();
		} else if (this.state == 1) {
			setJoinCallBackground();
		} else if (this.state == 2) {
			setDeclineCallBackground();
		}
	}
}
