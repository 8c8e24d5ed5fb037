/*
 * TextView that chooses its typeface from the fontType XML attribute. Values 1, 3 and 4 select
 * fonts held in static fields of SohuApplication, each applied only when that field is set; 0, 2
 * and other values keep the default typeface.
 */
package com.sohu.videodaemon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.R;

public class FontTextView extends TextView {

	static Typeface typeface = null;
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray arr = context.obtainStyledAttributes(attrs,R.styleable.FontTextView);
		// fontType is 0 when the attribute is absent from the XML.
		int fontType = arr.getInt(R.styleable.FontTextView_fontType, 0);
		// The TypedArray must not be touched after recycle, so the one value needed is read first.
		arr.recycle();
		typeface = null;
		if (fontType == 0) { // default
			typeface = null;
		} else if (fontType == 1) {
			if (SohuApplication.fontEnglish != null) 
			    setTypeface(SohuApplication.fontEnglish);
			
		} else if (fontType == 2) {
			
		} else if (fontType == 3) { // English Medium
			if (SohuApplication.fontEnglishMedium != null) 
			    setTypeface(SohuApplication.fontEnglishMedium);
		} else if (fontType == 4) {
			if (SohuApplication.fontEnglishBold != null) 
			    setTypeface(SohuApplication.fontEnglishBold);
		}
	}
	
}
