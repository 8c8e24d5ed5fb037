/*
 * Vertical picker built on AdapterView. Unfocused, it folds to one item-height row showing the
 * selected item over a selector image; focused, it unfolds to show mUpperCount rows above that
 * item and mBelowCount rows below it. onLayout rebuilds the rows from the adapter whenever
 * mChanged is set, and focus changes resize the view and set that flag. Each item row carries an
 * Integer tag giving its row from the top, with row mUpperCount as the selection; the selector
 * image has no tag, so tag loops and slide animations skip it. Up and down keys slide every row by
 * one item height, and removeChildHead or removeChildEnd then renumber the rows.
 */
package com.sohu.videodaemon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.sohu.videodaemon.R;

public class Selector extends AdapterView<ListAdapter> implements
		View.OnFocusChangeListener {
	/**
	 * Duration, in milliseconds, of the one-row slide animation.
	 */
	int SCROLL_SPEED = 200;

	Context mContext;
	LinearLayout mHolder;
	ImageView mSelector;
	int mItemHeight;
	/**
	 * mSelection is the committed position; mNextSelection follows the up and down keys and is
	 * copied into mSelection only on center or enter.
	 */
	int mSelection;
	int mScrollPosition;
	int mItemWidth;
	int mUpperCount;
	int mBelowCount;
	int mSelectorResId;
	int mSelectorFocusResId;
	/**
	 * mFold is true while unfocused; mChanged asks the next onLayout to rebuild the rows.
	 */
	boolean mFold;
	boolean mChanged;
	OnItemClickListener mClickListener;
	OnItemSelectedListener mSelectListener;
	int mTopIndex;
	int mBottomIndex;
	int mTopVisible;
	int mBottomVisible;
	int mSelectViewPos;
	ListAdapter mAdapter;
	SparseArray mIndexReference;
	int mNextSelection;
	boolean mRunDelay = false;
	Runnable mRunnable = null;

	/**
	 * Cleared while a slide runs and set again by removeChildHead or removeChildEnd; keys are
	 * ignored while it is false, so only one row moves at a time.
	 */
	boolean mPerform = true;
	int mAnimationCount;
	
	boolean mConstructed;

	public Selector(Context context) {
		super(context);
		init(context, null);
	}

	public Selector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public Selector(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		mSelector = new ImageView(mContext);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Selector);
		// Each size and count attribute is 0 when absent from the XML.
		mItemHeight = array.getDimensionPixelSize(R.styleable.Selector_selectorItemHeight, 0);
		mItemWidth = array.getDimensionPixelSize(R.styleable.Selector_selectorItemWidth, 0);
		mUpperCount = array.getInt(R.styleable.Selector_selectorUpperCount, 0);
		mBelowCount = array.getInt(R.styleable.Selector_selectorBelowCount, 0);
		mSelectViewPos = mUpperCount;
		Drawable drawable = array.getDrawable(R.styleable.Selector_selector);
		mSelector.setBackgroundDrawable(drawable);
		array.recycle();
		mFold = true;
		mChanged = true;
		this.setOnFocusChangeListener(this);
	}

	/**
	 * The selector image is added first, so it sits below the item view in drawing order; only the
	 * item gets a tag (mUpperCount). If the adapter returns null, the selector is added but never
	 * laid out.
	 */
	private void addFirstTwoChilds(int left, int top, int right, int bottom) {
		LayoutParams layoutParams = new LayoutParams(mItemWidth, mItemHeight);
		int indexNum = this.getChildCount() == 0 ? 0 : this.getChildCount() - 1;
		this.addViewInLayout(mSelector, indexNum, layoutParams, true);
		View child = mAdapter.getView(mSelection, null, null);
		if (child != null) {
			LayoutParams lp = new LayoutParams(mItemWidth, mItemHeight);
			this.addViewInLayout(child,
					this.getChildCount() == 0 ? 0 : this.getChildCount(), lp,
					true);
			child.measure(
					MeasureSpec.makeMeasureSpec(this.getWidth(),
							MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(this.getHeight(),
							MeasureSpec.AT_MOST));
			child.layout(left, top, right, bottom);
			child.setTag(mUpperCount);
			mSelector.layout(left, top, right, bottom);
		}
	}

	/**
	 * Adds the view for the position after mBottomIndex as row mUpperCount + mBelowCount + 1, just
	 * below the last visible row, so that it slides into view. Past the adapter's end no view is
	 * added, but mBottomIndex still advances to count the empty row.
	 */
	private void addChildEnd() {
		if (mBottomIndex + 1 >= mAdapter.getCount()) {
			mBottomIndex++;
			return;
		}
		View child = mAdapter.getView(mBottomIndex + 1, null, null);
		LayoutParams layoutParams = new LayoutParams(mItemWidth, mItemHeight);
		int indexNum = this.getChildCount() == 0 ? 0 : this.getChildCount() - 1;
		this.addViewInLayout(child, indexNum, layoutParams, true);
		child.measure(
				MeasureSpec.makeMeasureSpec(this.getWidth(),
						MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(this.getHeight(),
						MeasureSpec.AT_MOST));
		child.layout(0, mItemHeight * (mUpperCount + mBelowCount + 1),
				mItemWidth, mItemHeight * (mUpperCount + mBelowCount + 2));
		child.setTag(mUpperCount + mBelowCount + 1);
		mBottomIndex++;
	}

	/**
	 * Mirror of addChildEnd at the top: the view for mTopIndex - 1 goes at row -1, one item height
	 * above 0. When mTopIndex is 0 or less, there is no earlier position, so only the index moves.
	 */
	private void addChildHead() {
		if (mTopIndex <= 0) {
			mTopIndex--;
			return;
		}
		View child = mAdapter.getView(mTopIndex - 1, null, null);
		LayoutParams layoutParams = new LayoutParams(mItemWidth, mItemHeight);
		int indexNum = this.getChildCount() == 0 ? 0 : this.getChildCount() - 1;
		this.addViewInLayout(child, indexNum, layoutParams, true);
		child.measure(
				MeasureSpec.makeMeasureSpec(this.getWidth(),
						MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(this.getHeight(),
						MeasureSpec.AT_MOST));
		child.layout(0, -mItemHeight, mItemWidth, 0);
		child.setTag(-1);
		mTopIndex--;
	}
	
	/**
	 * Each tag drops by one. The row reaching -1 has left the top and is removed, and mTopIndex
	 * moves up; the row reaching mUpperCount is reported as selected with mNextSelection. When the
	 * top row was empty, no row reaches -1, and smoothScrollUp moves mTopIndex instead.
	 */
	final void removeChildHead() {
		View childHead = null;
		for (int i=0; i<this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child != null && child.getTag() != null) {

				Integer index = (Integer)child.getTag() - 1;
				child.setTag(index);
				if (index == -1)
						childHead = child;
				if (index == mUpperCount) {
					 if (mSelectListener != null)
					     mSelectListener.onItemSelected(null, child, mNextSelection, 0);
				}
			}
		} 
		
		if (childHead != null) {
			this.removeViewInLayout(childHead);
			mTopIndex++;
		}
		mPerform = true;
	}
	
	/**
	 * Each tag rises by one, and the row pushed past mUpperCount + mBelowCount is dropped, moving
	 * mBottomIndex back. An empty bottom row is handled in smoothScrollDown instead.
	 */
	final void removeChildEnd() {
		View childTail = null;
		for (int i=0; i<this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child != null && child.getTag() != null) {

				Integer index = (Integer)child.getTag() + 1;
				child.setTag(index);
				if (index > (mUpperCount + mBelowCount)) {
					childTail = child;
				}
				if (index == mUpperCount) {
					 if (mSelectListener != null)
					     mSelectListener.onItemSelected(null, child, mNextSelection, 0);
				}
			}
		} 
		if (childTail != null) {
			this.removeViewInLayout(childTail);
			mBottomIndex--;
		}
		
		mPerform = true;
	}

	/**
	 * Raises the top by mUpperCount rows so the selected row keeps its place on screen. Example:
	 * with mItemHeight 60, mUpperCount 2, mBelowCount 2 and top 300, the height becomes 300 and
	 * the view spans 180 to 480, putting the selected row at 300 again.
	 */
	private void doOnFocus() {
		mChanged = true;
		mFold = false;
		LayoutParams lp = this.getLayoutParams();
		int unfoldUpperCount = mUpperCount + mBelowCount + 1;
		if (lp != null) {
			if (lp.height == unfoldUpperCount * mItemHeight) {
				// When the view is already unfolded, this returns before the select callback and
				// the selector change.
				return;
			}
			lp.height = unfoldUpperCount * mItemHeight;
			int top = this.getTop() - mUpperCount * mItemHeight;
			int bottom = top + lp.height;
			this.layout(this.getLeft(), top, this.getRight(), bottom);
		}
		if (mSelectListener != null)
		    mSelectListener.onItemSelected(null, this.getChildAt(1), mSelection, 0);
		if (mSelector != null) {
			mSelector.setBackgroundResource(mSelectorFocusResId);
		}
	}

	/**
	 * Reverse of doOnFocus: the view shrinks back to one row, and its top is lowered by
	 * mUpperCount rows so the selected item stays in place.
	 */
	private void doOnUnFocus() {
		mChanged = true;
		mFold = true;
		LayoutParams lp = this.getLayoutParams();
		if (lp != null) {
			if (lp.height == mItemHeight) {
				return;
			}
			lp.height = mItemHeight;
			int top = this.getTop() + mUpperCount * mItemHeight;
			int bottom = top + lp.height;
			this.layout(this.getLeft(), top, this.getRight(), bottom);
		}
		if (mSelector != null) {
			mSelector.setBackgroundResource(mSelectorResId);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mFold = !hasFocus;
		mChanged = true;
		if (hasFocus) {
			doOnFocus();
		} else {
			doOnUnFocus();
			// The view stays unfocusable until something sets it focusable again.
			this.setFocusable(false);
		}

	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// There is nothing to rebuild unless focus or the adapter has set mChanged.
		if (!mChanged) {
			return;
		}
		if (mFold) {
			if (mAdapter != null) {
				this.removeAllViewsInLayout();
				addFirstTwoChilds(0, 0, mItemWidth, mItemHeight);
				// The flag is cleared only when an adapter exists, so a layout before setAdapter
				// leaves the rebuild pending.
				mChanged = false;
			}
		} else {
			if (mAdapter != null) {
				// On an empty view the pair is created at the selection row; otherwise the folded
				// pair (selector at 0, item at 1) is moved there.
				if (this.getChildCount() == 0) {
					addFirstTwoChilds(0, mUpperCount * mItemHeight, mItemWidth,
							(mUpperCount + 1) * mItemHeight);
				} else {
					View selectView = this.getChildAt(0);
					selectView.layout(0, mUpperCount * mItemHeight, mItemWidth,
							(mUpperCount + 1) * mItemHeight);
					selectView = this.getChildAt(1);
					selectView.layout(0, mUpperCount * mItemHeight, mItemWidth,
							(mUpperCount + 1) * mItemHeight);
				}
				int i = 1;
				// Fills upward from the row above the selection, stopping after mUpperCount rows
				// or at position 0; rows before the adapter's start stay empty.
				for (; i <= mUpperCount && mSelection - i >= 0; i++) {
					View child = mAdapter.getView(mSelection - i, null, null);
					if (child != null) {
						LayoutParams lp = new LayoutParams(mItemWidth, mItemHeight);
						this.addViewInLayout(child,
								this.getChildCount() == 0 ? 0 : this
										.getChildCount(), lp, true);
						child.measure(
								MeasureSpec.makeMeasureSpec(this.getWidth(),
										MeasureSpec.AT_MOST),
								MeasureSpec.makeMeasureSpec(this.getHeight(),
										MeasureSpec.AT_MOST));
						child.layout(0, (mUpperCount - i) * mItemHeight, mItemWidth,
								(mUpperCount - i + 1) * mItemHeight);
						child.setTag(mUpperCount - i);
					}
				}
				mTopVisible = mUpperCount - i + 1;
				mTopIndex = mSelection - i + 1;
				// mTopIndex counts empty rows too, so it falls below 0 near the start: selection 1
				// with mUpperCount 2 gives -1.
				mTopIndex = mSelection - mUpperCount;
				
				i = 1;
				// Fills downward in the same way, stopping after mBelowCount rows or at the
				// adapter's last position.
				for (; i <= mBelowCount && mSelection + i < mAdapter.getCount(); i++) {
					View child = mAdapter.getView(mSelection + i, null, null);
					if (child != null) {
						LayoutParams lp = new LayoutParams(mItemWidth, mItemHeight);
						this.addViewInLayout(child,
								this.getChildCount() == 0 ? 0 : this
										.getChildCount(), lp, true);
						child.measure(
								MeasureSpec.makeMeasureSpec(this.getWidth(),
										MeasureSpec.AT_MOST),
								MeasureSpec.makeMeasureSpec(this.getHeight(),
										MeasureSpec.AT_MOST));
						child.layout(0, (mUpperCount + i) * mItemHeight, mItemWidth,
								(mUpperCount + i + 1) * mItemHeight);
						child.setTag(mUpperCount + i);
					}
				}
				mBottomVisible = mUpperCount + i - 1;
				mBottomIndex = mSelection + i - 1;
				// mBottomIndex can likewise pass the last position: mSelection 9 of 10 items with
				// mBelowCount 2 gives 11.
				mBottomIndex = mSelection + mBelowCount;
			}
			
			mChanged = false;
		}
		// A runnable flagged with mRunDelay is posted once, after this layout pass.
		if (mRunnable != null && mRunDelay) {
			this.post(mRunnable);
			mRunDelay = false;
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	private final DataSetObserver mDataObserver = new SelectorDataObserver(this);

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so it stays registered with one
		// adapter at a time.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// Dropping every child and setting mChanged makes onLayout rebuild the rows from the new
		// adapter.
		this.removeAllViewsInLayout();
		mChanged = true;
		this.requestLayout();
		this.invalidate();
	}

	private void reset() {
		this.removeAllViewsInLayout();
		mChanged = true;
		this.requestLayout();
		this.invalidate();
	}
	
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener listener) {
		mSelectListener = listener;
	}

	@Override
	public void setSelection(int position) {
		// No layout is requested here; the rows show the new position at the next rebuild in
		// onLayout.
		mSelection = position;
		mNextSelection = mSelection;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// The key is ignored during a slide, without an adapter, while folded, or when only
			// the selector and selected row exist, yet it is still consumed.
			if (!mPerform || mAdapter == null || mFold || this.getChildCount() == 2 )
				return true;
			// Down moves the content up. mNextSelection advances after the slide starts and is
			// clamped to the last position; this is the value removeChildHead reports.
			smoothScrollUp();
			mNextSelection += 1;
			if (mNextSelection == mAdapter.getCount()) {
				mNextSelection = mAdapter.getCount() - 1;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!mPerform || mAdapter == null || mFold || this.getChildCount() == 2 )
				return true;
			smoothScrollDown();
			mNextSelection -= 1;
			if (mNextSelection < 0) {
				mNextSelection = 0;
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (!mPerform || mAdapter == null || mFold || this.getChildCount() == 2 )
				return true;
			// Commits the pending position, then clears focus, which folds the view through
			// onFocusChange, before reporting a click on the row tagged mUpperCount.
			mSelection = mNextSelection;
			if (mClickListener != null) {
				for (int i = 0; i < this.getChildCount(); i++) {
					View child = this.getChildAt(i);
					if (child != null && child.getTag() != null) {
						int index = (Integer) child.getTag();
						if (index == mUpperCount) {
							clearFocus();
							mClickListener.onItemClick(null, child,
									mSelection, 0);
						}
					}
				}
			}
			return true;

		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releases of left, right, center and enter are consumed; other keys are left unhandled.
		return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER;
	}

	public void setSelectorRes(int rssId) {
		mSelectorResId = rssId;
	}

	public void setSelectorFocusRes(int rssId) {
		mSelectorFocusResId = rssId;
	}

	@SuppressLint("NewApi")
	private void smoothScrollUp() {
		// mTopIndex and mBottomIndex are the adapter positions of the first and last rows, empty
		// rows included: the first item is selected when mTopIndex is mUpperCount before it, the
		// last when mBottomIndex is mBelowCount past it.
		if (mBottomIndex - mBelowCount == mAdapter.getCount() - 1) {
			return;
		}
		// An empty top row has no view for removeChildHead to drop, so mTopIndex moves here
		// instead.
		if (mTopIndex < 0) {
			mTopIndex++;
		}
		// Example: with 10 items, mUpperCount 2, mBelowCount 2 and mSelection 0, mTopIndex goes
		// from -2 to -1, and addChildEnd adds position 3 as row 5 with mBottomIndex 3.
		addChildEnd();
	        for ( int i = 0; i < this.getChildCount(); i++ ) {    
	            View itemView = getChildAt(i);  
	            if (itemView.getTag() != null) {
	            	    // Every tagged row slides one item height up while the untagged selector
	            	    // image stays still, so the next item moves onto it.
	            	    itemView.animate().setDuration(SCROLL_SPEED);
	            	    itemView.animate().setListener(new SelectorUpScrollListener(this));
	    		    itemView.animate().yBy(-mItemHeight);
	    		    mPerform = false;
	    		    mAnimationCount ++;
	            }
	        }
	}

	@SuppressLint("NewApi")
	private void smoothScrollDown() {
		// The selection is already at position 0, so there is no move.
		if (mTopIndex + mUpperCount == 0) {
			return;
		}
		// An empty bottom row has no view for removeChildEnd to drop, so mBottomIndex moves back
		// here instead.
		if (mBottomIndex >= mAdapter.getCount()) {
			mBottomIndex--;
		}
		addChildHead();
	        // Tagged rows slide one item height down; child 0, the selector image after onLayout,
	        // is skipped by the loop start.
	        for ( int i = 1; i < this.getChildCount(); i++ ) {    
	            View itemView = getChildAt(i);  
	            if (itemView.getTag() != null) {
	            	    itemView.animate().setDuration(SCROLL_SPEED);
	            	    itemView.animate().setListener(new SelectorDownScrollListener(this));
	    		    itemView.animate().yBy(mItemHeight);
	    		    mPerform = false; 
	    		    mAnimationCount ++;
	            }
	        }
	}

}
