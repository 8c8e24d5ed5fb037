package com.sohu.videodaemon;

/**
 * Attribute sets read by the widgets, in the index order they read them.
 */
public final class StyleableIds {
	/** Selector: 0 selector drawable, 5 item height, 6 item width, 7 upper count, 8 below count. */
	public static final int[] attrIds = R.styleable.Selector;
	/** FontTextView: 0 font type. */
	public static final int[] singleAttrIds = R.styleable.FontTextView;
}
