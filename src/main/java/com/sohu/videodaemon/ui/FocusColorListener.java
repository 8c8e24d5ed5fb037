/*
 * Focus handler that recolors the view given at construction, which may differ from the view whose
 * focus changed: focus_blue while focused, default_font_color otherwise, both read from the
 * activity's resources.
 */
package com.sohu.videodaemon.ui;

import android.view.View;

import com.sohu.videodaemon.R;

final class FocusColorListener implements View.OnFocusChangeListener {

	private UpdateActivity activity;
	private View          view;
	
	FocusColorListener(UpdateActivity activity, View view) {
		this.activity = activity;
		this.view     = view;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			view.setBackgroundColor(activity.getResources().getColor(R.color.focus_blue));
		} else {
			view.setBackgroundColor(activity.getResources().getColor(R.color.default_font_color));
		}		
	}
}
