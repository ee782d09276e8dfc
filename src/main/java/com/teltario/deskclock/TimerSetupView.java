/*
 * Implements a keypad that edits a countdown length as six decimal digits, two each for hours,
 * minutes and seconds, one field at a time. Clicks go from onClick to handleInput, which shifts
 * digits into the focused field and tracks how many are filled in cursor. When a field is filled
 * or emptied, freshInput tells onClick to rotate focus to the next field. After each change
 * updateButtons pushes the total into the bound TimerListItem and dims start, clear and delete
 * while it is zero. setCountingView must be called before setFocus or any click, since both call
 * into countingView.
 */
package com.teltario.deskclock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.teltario.deskclock.timer.CountingTimerView;
import com.teltario.deskclock.timer.TimerListItem;
import app.alarm.util.DeviceUtil;

public class TimerSetupView extends LinearLayout implements
		View.OnClickListener,View.OnLongClickListener {

	protected final Context mContext;
	/**
	 * digitCount sets the length of digits, and digitCount/3-1 = 1 is the highest cursor a
	 * two-digit field allows.
	 */
	protected int digitCount = 6;
	protected final Button[] digitButtons = new Button[10];
	protected Button  startButton;
	protected ImageButton deleteButton;
	protected Button clearButton;
	protected Button hiddenButtonA;
	protected Button hiddenButtonB;
	protected Button hiddenButtonC;

	protected int[] digits = new int[digitCount];
	/**
	 * Number of filled digits in the focused field minus one: -1 empty, 0 one digit, 1 full.
	 */
	protected int cursor = -1;
	protected boolean dirty = false;
	/**
	 * When true, the next digit first clears the focused field, and onClick reads it after
	 * handleInput to decide whether to move focus.
	 */
	private boolean freshInput =false;


	protected int getLayoutId() { return R.layout.setup_view_widget; }
	protected TimerListItem timerItem;
	private CountingTimerView countingView;
	private FOCUS_TIME focus;

	public TimerSetupView(Context context) {
		this(context, null);
	}

	public TimerSetupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		li.inflate(getLayoutId(), this);
		// Focus starts on minutes, and freshInput starts false, so the first digit is appended to
		// the existing minute value.
		focus = FOCUS_TIME.MINUTE;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View row1 = this.findViewById(R.id.TableRow1);
		View row2 = this.findViewById(R.id.TableRow2);
		View row3 = this.findViewById(R.id.TableRow3);
		View row4 = this.findViewById(R.id.TableRow4);
		
		// Rows 1 to 3 give keys 1 to 9 left to right, and row 4's key_bottom is 0.
		digitButtons[1] = (Button) row1.findViewById(R.id.key_left);
		digitButtons[2] = (Button) row1.findViewById(R.id.key_middle);

		digitButtons[3] = (Button) row1.findViewById(R.id.key_right);
		
		digitButtons[4] = (Button) row2.findViewById(R.id.key_left);
		digitButtons[5] = (Button) row2.findViewById(R.id.key_middle);
		digitButtons[6] = (Button) row2.findViewById(R.id.key_right);

		digitButtons[7] = (Button) row3.findViewById(R.id.key_left);
		digitButtons[8] = (Button) row3.findViewById(R.id.key_middle);
		digitButtons[9] = (Button) row3.findViewById(R.id.key_right);

		hiddenButtonC = (Button) row4.findViewById(R.id.key_left);
		digitButtons[0] = (Button) row4.findViewById(R.id.key_bottom);
		hiddenButtonA =(Button) row4.findViewById(R.id.key_right);
		
		//digit labels and tags
		for (int i = 0; i < 10; i++) {
			digitButtons[i].setOnClickListener(this);
			digitButtons[i].setText(String.format("%d", i));
			// handleInput uses this tag to tell digit keys apart from clear and delete, which
			// carry no tag.
			digitButtons[i].setTag(R.id.tag_for_key_action, i);
		}
		
		//clear button
		clearButton = (Button) row4.findViewById(R.id.clear_button);
		// Row 4's side and middle keys are hidden, and the clear and delete buttons take their
		// place.
		hiddenButtonC.setVisibility(View.GONE);
		clearButton.setVisibility(View.VISIBLE);
		clearButton.setOnClickListener(this);
		
		//delete button
		deleteButton = (ImageButton) row4.findViewById(R.id.delete);
		hiddenButtonA.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);
		
		hiddenButtonB = (Button) row4.findViewById(R.id.key_middle);
		hiddenButtonB.setVisibility(View.GONE);
		digitButtons[0].setVisibility(View.VISIBLE);
		
	}

	private void updateButtons(){
		if (timerItem != null) {
			// Stores the total in milliseconds on the timer item and reads it back, so the enable
			// check uses the item's own value.
			timerItem.setTime(getSeconds() * 1000, false);
			boolean enablestatus =timerItem.getTime() != 0;
			final float alpha = enablestatus ? 1 : 0.5f;
			if (startButton!=null){
				startButton.setEnabled(enablestatus);
				startButton.setAlpha(alpha);
			}
			if (clearButton!=null){
				clearButton.setEnabled(enablestatus);
				clearButton.setAlpha(alpha);
			}
			if (deleteButton!=null){				
				deleteButton.setEnabled(enablestatus);
				deleteButton.setAlpha(!enablestatus ? 0.5f : 1f);	
			}
				
		}
	}




	// Digits are stored lowest first: [0..1] seconds, [2..3] minutes, [4..5] hours.
	protected void handleInput(View v) {

		Integer num = (Integer) v.getTag(R.id.tag_for_key_action);
		if (num != null) {
			
			// A digit after a field is filled or newly focused overwrites that field instead of
			// appending to it.
			if(freshInput){
				
				switch(focus){
				case HOUR:
					digits[4] = 0;					
					digits[5] = 0;
					break;
				case MINUTE:
					digits[2] = 0;
					digits[3] = 0;
					break;
				case SECOND:
					digits[0] = 0;
					digits[1] = 0;
					break;
				}
				cursor=-1;
			}
			// Appends only while the field holds fewer than two digits, so a third digit with
			// freshInput false is ignored.
			if (cursor < digitCount/3-1){
				switch(focus){
				case HOUR:
					for (int i = cursor; i >= 0; --i){
						// With cursor at most 0, this runs once and moves the units digit into the
						// tens place. Hours get no range check, so they reach 99.
						digits[i+5] = digits[4];
					}
							
					digits[4] = num;				
					break;

				case MINUTE:
					for (int i = cursor; i >= 0; --i){
						digits[i+3] = digits[i+2];
					}				
					digits[2] = num;
					// Minutes above 59 are rejected. Typing 6 then 1 puts 6 in the tens, so the
					// field is zeroed and cursor is set to -2, which the increment below turns
					// back to -1.
					if (digits[3] > 5){
						digits[2] = 0;
						digits[3] = 0;
						cursor = -2;
					}
					break;

				case SECOND:
					for (int i = cursor; i >= 0; --i){
						digits[i+1] = digits[i];
					}
					digits[0] = num;
					if (digits[1] > 5){
						digits[0] = 0;
						digits[1] = 0;
						cursor = -2;
					}
					break;
				}
				cursor++;
				// Filling the second digit sets freshInput, which makes onClick advance focus.
				freshInput=(cursor==1)? true:false;
			}
		} else {
				// For clear and delete, cursor is rebuilt from the focused field's digits, because
				// setFocus leaves it describing the previous field. Minutes 07 give cursor 0, and
				// 00 gives -1.
				switch(focus){
					case HOUR:
						if (digits[4] == 0 && digits[5] == 0)
							cursor =-1;
						else	
							cursor = (digits[5] == 0) ? 0 : 1;
						break;
					case MINUTE:
						if (digits[2] == 0 && digits[3] == 0)
							cursor =-1;
						else	
							cursor = (digits[3] == 0) ? 0 : 1;
						break;
					case SECOND:
						if (digits[0] == 0 && digits[1] == 0)
							cursor =-1;
						else	
							cursor = (digits[1] == 0) ? 0 : 1;
						break;
				}

			if (v == deleteButton) {
				if (cursor >= 0) {
					switch(focus){
						case HOUR:
							// Shifts the tens digit down to units and zeroes the top filled slot,
							// so minutes 45 with cursor 1 become 04.
							for (int i = 0; i < cursor; i++) {
								digits[i+4] = digits[i + 5];
							}
							digits[cursor+4] = 0;
							break;
						case MINUTE:
							for (int i = 0; i < cursor; i++) {
								digits[i+2] = digits[i + 3];
							}
							digits[cursor+2] = 0;
							break;
						case SECOND:
							for (int i = 0; i < cursor; i++) {
								digits[i] = digits[i + 1];
							}
							digits[cursor] = 0;
							break;

					}
					freshInput =false;
					--cursor;
				} else {
					// Nothing left to delete; move on to the next field.
					freshInput =true;
				}
			} else if (v == clearButton) {
				freshInput =false;
				cursor=-1;
				// reset zeroes all six digits, not only the focused field.
				reset();				
			}
		}
	}
	
	public final void setFocus(FOCUS_TIME freshfocus) {
        // Makes the next digit replace the newly focused field's value.
        freshInput =true;
        focus = freshfocus;
        countingView.setFocusAnimating(true);
        countingView.setFocus(focus);
		updateButtons();
	}
	
	public final void setCountingView(CountingTimerView view) {
		countingView = view;
	}

	public final void setTimerItem(TimerListItem it,Button startbtn) {
		timerItem = it;
		startButton =startbtn;
		
	}

	public final void saveState(Bundle icicle, String tag) {
		icicle.putIntArray(tag, digits);
		// Keys are tag for the digits, tag+"f" for the focus name and tag+"p" for the cursor.
		// restoreState reads the same three.
		icicle.putString(tag+"f", focus.toString());
		icicle.putInt(tag + "p", cursor);
	}

	public final void restoreState(Bundle icicle, String tag) {
		int[] oldDigits = icicle.getIntArray(tag);
		String oFocus = icicle.getString(tag+"f");
		// Digits are restored only when the saved array matches digitCount. Otherwise the current
		// digits are kept.
		if (oldDigits != null && digitCount == oldDigits.length) {
			for (int i = 0; i < digitCount; i++) {
				digits[i] = oldDigits[i];
			}
		}
		
		if (oFocus.equals(FOCUS_TIME.HOUR.toString())){
			focus=FOCUS_TIME.HOUR;
		}
		else if (oFocus.equals(FOCUS_TIME.MINUTE.toString())){
			focus=FOCUS_TIME.MINUTE;
		}
		else
			focus=FOCUS_TIME.SECOND;
		
		// A missing cursor key leaves cursor unchanged.
		cursor = icicle.getInt(tag + "p", cursor);
	    updateButtons();
	    
	}

	// Total seconds of the entered digits, capped at 99:59:59.
	public final int getSeconds() {
		// For example, 1:30:05 is stored as {5,0,0,3,1,0}, giving 5 + 3*600 + 1*3600 = 5405.
		// 359999 is 99:59:59.
		int Hour=digits[0] 
				+digits[1] * 10 +digits[2] * 60 + digits[3] * 600+digits[4] * 3600+ digits[5] * 36000;
	         if (Hour >= 360000)
	        	 Hour = 359999;
		return Hour;
	
	}

	
	public final FOCUS_TIME getFocus(){
		return focus ;
	}


	@Override
	public void onClick(View v) {
		countingView.setFocusAnimating(false);
		handleInput(v);
		// Focus rotates HOUR, MINUTE, SECOND, then back to HOUR. setFocus calls updateButtons
		// itself.
		if (freshInput){
			switch(focus){

			case HOUR:
				setFocus(FOCUS_TIME.MINUTE);
				break;
			case MINUTE:
				setFocus(FOCUS_TIME.SECOND);
				break;
			case SECOND:
				setFocus(FOCUS_TIME.HOUR);
				break;
			}
		}else{
			updateButtons();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		if (v == deleteButton) {
			// A long press on delete clears every field at once and leaves focus and freshInput as
			// they are.
			reset();
			updateButtons();
			
			handled = true;
		}
		return handled;
	}

	public final void reset() {
		for (int i = 0; i < digitCount; i++) {
			digits[i] = 0;
		}
		cursor = -1;
		
	}



	public final void setMarqueeEnabled(boolean enabled) {
		if (enabled) {
			// The clear button's label scrolls as a marquee when enabled and is cut off with an
			// ellipsis otherwise.
			clearButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			clearButton.setMarqueeRepeatLimit(DeviceUtil.marqueeRepeatLimit);
		} else {
			clearButton.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	// Field of the timer that currently receives digit input.
	public enum FOCUS_TIME {
		HOUR,MINUTE,SECOND
	}

}
