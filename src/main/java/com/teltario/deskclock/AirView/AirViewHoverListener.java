/*
 * Shows a tooltip popup under a view while it is hovered, with the text picked by the view's id.
 * The constructor inflates airview_tooltips into a wrap-content PopupWindow. onHover first asks
 * CursorIconLibrary for pointer icon 10001, then sets the label, shows the popup on enter or on a
 * move while it is hidden, and dismisses it on exit.
 */
package com.teltario.deskclock.AirView;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.updatesdk.R;

public class AirViewHoverListener implements View.OnHoverListener {

	PopupWindow pop_tips1 = null;
	TextView txt_tips1 = null;
	
	public AirViewHoverListener(Activity activity) {
		if (pop_tips1 == null) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.airview_tooltips, null, false);
			pop_tips1 = new PopupWindow(view,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

	}
	
	@Override
	public boolean onHover(View v, MotionEvent event) {
		CursorIconLibrary.setStylusIcon(v, 10001);

		if (pop_tips1 == null) {
			return false;
		}
		View contentView1 = pop_tips1.getContentView();
		if (contentView1 == null) {
			return false;
		}
		
		txt_tips1 = (TextView) contentView1.findViewById(R.id.pop_tips);			
		
		// Ids other than these two leave the text from the previously hovered view in place.
		switch (v.getId()) {
		case R.id.bt_add_alarm:
			txt_tips1.setText(R.string.add_alarm);
			break;
		case R.id.menu_button:
			txt_tips1.setText(R.string.actiobar_more);
			break;
		default:
			break;
		}
		
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_HOVER_MOVE:
			// A move shows the popup only when it is not already showing, so repeated move events
			// don't call showAsDropDown again.
			if (!pop_tips1.isShowing()) {
				pop_tips1.setBackgroundDrawable(null);
				pop_tips1.showAsDropDown(v, 0, 0);
				
			}
			break;
		case MotionEvent.ACTION_HOVER_ENTER:
			pop_tips1.setBackgroundDrawable(null);
			pop_tips1.showAsDropDown(v, 0, 0);
			break;

		case MotionEvent.ACTION_HOVER_EXIT:
			pop_tips1.dismiss();
			break;
		}


		return true;

	}
}
