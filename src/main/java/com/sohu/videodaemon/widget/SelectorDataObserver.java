/*
 * Forwards the adapter's invalidation to the owning Selector, forcing a redraw and a new layout
 * pass; plain change notifications are ignored.
 */
package com.sohu.videodaemon.widget;

import android.database.DataSetObserver;

final class SelectorDataObserver extends DataSetObserver {

	private Selector selector;

	SelectorDataObserver(Selector selector) {
		super();
		this.selector = selector;
	}

	@Override
	public final void onChanged() {
		// intentionally empty
	}

	@Override
	public final void onInvalidated() {
		selector.invalidate();
		selector.requestLayout();
	}
	
}
