/*
 * Draws a playback progress bar whose child views are created in init, attached and measured once
 * by build on the first onLayout, and then placed by hand in layoutParts. setPosition takes
 * milliseconds, stores whole seconds, updates the time labels and repositions the children, while
 * onLayout repositions them on every layout pass. A single knob coordinate, r, is shared by the
 * dividers, the indicator, both bar segments and the dot.
 */
package com.sohu.videodaemon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.videodaemon.R;
import com.sohu.videodaemon.util.DisplayUtils;

public class TvSeekBar extends RelativeLayout {

    /**
     * Ensures build runs only once, so the children are not added again on later layout passes.
     */
    private boolean mBuild = false;

    TextView mIndicator;
    TextView mStartTextView;
    TextView mEndTextView;
    ImageView mPastProgress;
    ImageView mLeftProgress;
    ImageView mProgressDot;
    View mLeftDivider;
    View mRightDivider;

    int mIndicatorWidth;
    int mIndicatorHeight;
    int mSeekbarWidth;
    int mSeekbarHeight;
    int mDividerTop;
    int mDividerHeight;
    int mDotWidth;
    int mScreenWidth;
    int mSideWidth;

    /**
     * Both values are in whole seconds and are written only by setPosition.
     */
    int mCurrentPoint;
    int mCompleteDuration;

    public TvSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TvSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Each child is inserted at index 0 without requesting a new layout, so the last view added
     * ends up first in the child order and mLeftDivider ends up last. Each child is measured
     * against the container's current size as an upper bound.
     */
    private void build() {

        addViewInLayout(mLeftDivider, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
        mLeftDivider.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        addViewInLayout(mRightDivider, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
        mRightDivider.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        addViewInLayout(mIndicator, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        mIndicator.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        addViewInLayout(mProgressDot, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        mProgressDot.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        addViewInLayout(mPastProgress, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        mPastProgress.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        addViewInLayout(mLeftProgress, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        mLeftProgress.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        addViewInLayout(mStartTextView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT),
                true);
        mStartTextView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        addViewInLayout(mEndTextView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT),
                true);
        mEndTextView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

    }

    /**
     * Creates the child views and reads their pixel sizes from resources. The screen width, rather
     * than this view's width, later serves as the right edge for the right divider and the end
     * label.
     */
    @SuppressLint("NewApi")
    private void init(Context ctx) {

        mLeftDivider = new View(ctx);
        mLeftDivider.setBackgroundColor(ctx.getResources().getColor(R.color.default_font_color));
        mLeftDivider.setAlpha(0.2f);

        mRightDivider = new View(ctx);
        mRightDivider.setBackgroundColor(ctx.getResources().getColor(R.color.default_font_color));
        mRightDivider.setAlpha(0.2f);

        mIndicator = new TextView(ctx);
        mIndicator.setGravity(Gravity.CENTER);

        mPastProgress = new ImageView(ctx);
        mPastProgress.setBackgroundResource(R.drawable.progress_past);

        mLeftProgress = new ImageView(ctx);
        mLeftProgress.setBackgroundResource(R.drawable.progress_left);

        mProgressDot = new ImageView(ctx);
        mProgressDot.setImageResource(R.drawable.progress_dot);

        mStartTextView = new TextView(ctx);
        mStartTextView.setGravity(Gravity.CENTER);

        mEndTextView = new TextView(ctx);
        mEndTextView.setGravity(Gravity.CENTER);

        mIndicatorWidth = ctx.getResources().getDimensionPixelSize(R.dimen.progress_indicator_width);
        mIndicatorHeight = ctx.getResources().getDimensionPixelSize(R.dimen.progress_indicator_height);
        mSeekbarWidth = ctx.getResources().getDimensionPixelSize(R.dimen.progress_bar_width);
        mSeekbarHeight = ctx.getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
        mDividerTop = ctx.getResources().getDimensionPixelSize(R.dimen.progress_divider_top);
        mDividerHeight = ctx.getResources().getDimensionPixelSize(R.dimen.progress_divider_height);
        mScreenWidth = (int) DisplayUtils.getScreenWidth(ctx);
        mSideWidth = ctx.getResources().getDimensionPixelSize(R.dimen.progress_side_width);
    }

    /**
     * A positive width replaces the bar length with 76% of it (1000 becomes 760), and -1 keeps the
     * current length.
     */
    private void layoutParts(int width) {

        if(width > 0)
            mSeekbarWidth = (int)(width * 0.76);

        // Takes the played fraction of the bar length and offsets it by the left margin. For
        // example, 30 of 120 seconds with a 760-pixel bar and a 100-pixel side gives 0.25 × 760 +
        // 100 = 290. Before setPosition both counts are zero, and the float 0/0 gives NaN, which
        // the int cast turns into 0, so r equals mSideWidth.
        int r = (int) (mCurrentPoint * 1.0f / (mCompleteDuration * 1.0f) * mSeekbarWidth) + mSideWidth;

        /* layout divider */
        mLeftDivider.layout(0, mDividerTop, r - mIndicatorWidth / 2, mDividerTop + mDividerHeight);
        // The two dividers stop half an indicator width short of r on each side, leaving a gap for
        // the indicator.
        mRightDivider.layout(r + mIndicatorWidth / 2, mDividerTop, mScreenWidth, mDividerTop
                + mDividerHeight);

        /* layout indicator */

        mIndicator.layout(r - mIndicatorWidth / 2, 0, r + mIndicatorWidth / 2, mIndicatorHeight);
        // Re-sets the indicator text on every layout so it matches mCurrentPoint.
        mIndicator.setText(DisplayUtils.formatTime(mCurrentPoint));

        /* layout seekbar */
        mPastProgress.layout(mSideWidth, getMeasuredHeight() / 2 - mSeekbarHeight / 2, r,
                getMeasuredHeight() / 2 + mSeekbarHeight / 2);

        // The played segment runs from mSideWidth to r, and this remaining segment runs from r to
        // the bar's end. Both are vertically centred on the measured height.
        mLeftProgress.layout(r, getMeasuredHeight() / 2 - mSeekbarHeight / 2, mSideWidth + mSeekbarWidth,
                getMeasuredHeight() / 2 + mSeekbarHeight / 2);

        // Centres the dot on r using the size it had after its previous layout.
        mProgressDot.layout(r - mProgressDot.getWidth() / 2,
                getMeasuredHeight() / 2 - mProgressDot.getHeight() / 2, r + mProgressDot.getWidth() / 2,
                getMeasuredHeight() / 2 + mProgressDot.getHeight() / 2);

        // Centres an indicator-sized label inside the left margin, whose left edge sits at
        // (mSideWidth - mIndicatorWidth) / 2.
        mStartTextView.layout((mSideWidth - mIndicatorWidth) / 2, getMeasuredHeight() / 2 - mIndicatorHeight / 2,
                (mSideWidth - mIndicatorWidth) / 2 + mIndicatorWidth, getMeasuredHeight() / 2 + mIndicatorHeight / 2);

        // Mirrors the start label against the screen's right edge.
        mEndTextView.layout(
                mScreenWidth - (mSideWidth - mIndicatorWidth) / 2 - mIndicatorWidth,
                getMeasuredHeight() / 2 - mIndicatorHeight / 2,
                mScreenWidth - (mSideWidth - mIndicatorWidth) / 2,
                getMeasuredHeight() / 2 + mIndicatorHeight / 2);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout first places the children by its own rules, and layoutParts then
        // overrides those positions.
        super.onLayout(changed, l, t, r, b);

        if (!mBuild) {
            build();
            mBuild = true;
        }
        // Passes -1 to keep the bar length most recently set.
        layoutParts(-1);
    }

    public void setPosition(int position, int completeDuration, int seekbarWidth) {
        // Integer division drops the milliseconds, so 90500 becomes 90.
        mCurrentPoint = position / 1000;
        mCompleteDuration = completeDuration / 1000;

        mIndicator.setText(DisplayUtils.formatTime(mCurrentPoint));
        mStartTextView.setText(DisplayUtils.formatTime(0));
        mEndTextView.setText(DisplayUtils.formatTime(mCompleteDuration));

        // Lays out again right away so the knob and labels move without waiting for a layout pass.
        layoutParts(seekbarWidth);
    }
}
