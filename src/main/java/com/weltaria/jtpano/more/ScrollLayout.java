/*
 * Pages horizontally between full-size children by moving its own scroll offset rather than the
 * children. onMeasure and onLayout give each child the view's full size and place child i at i
 * times the width. Touch handling drags the offset directly, and a finished gesture calls
 * snapToScreen, which starts a Scroller animation that computeScroll replays frame by frame.
 * mCurScreen is shared by layout, touch and snapping, so a relayout keeps the current page in
 * view.
 */
package com.weltaria.jtpano.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 滑动翻页
 * Lays its children out side by side, each as wide as the view. A horizontal swipe moves one page
 * and tells the IndictorView the page now shown, counting from 1.
 */
public class ScrollLayout extends ViewGroup {

	private Scroller mScroller;
	/**
	 * Zero-based index of the page in view; it changes only in snapToScreen.
	 */
	private int mCurScreen;
	private int mTouchSlop;
	private float mDownX;
	private float mLastMotionX;
	/**
	 * While true, onInterceptTouchEvent returns true, so the rest of the gesture goes to
	 * onTouchEvent and not to the children.
	 */
	private boolean mDragging;
	private IndictorView indictorView;

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIndictorView(IndictorView indictorView) {
		this.indictorView = indictorView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With a width of 480, child 2 spans 960 to 1440, which scrollX 960 brings into view.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-aligning only when no snap is running keeps a layout pass from cutting an animation
		// short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScroll is called while the view draws, so postInvalidate asks for the next frame
		// until the Scroller reports it is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Scrolls to the page (clamped to the pages there are) and reports a page change.
	 */
	private void snapToScreen(int whichScreen) {
		// With 3 children, -1 becomes 0 and 3 becomes 2; with no children it becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so a 480 pixel snap takes
		// 480 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (indictorView != null) {
				indictorView.setCurentCircleNumber(mCurScreen + 1);
			}
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastMotionX = x;
			// A touch that lands while a snap is still animating is taken over at once.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward the next page; the
			// result is held between 0 and the last page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int max = (getChildCount() - 1) * getWidth();
			int to = Math.max(0, Math.min(getScrollX() + deltaX, max));
			scrollTo(to, 0);
			break;
		case MotionEvent.ACTION_UP:
			// a swipe past the touch slop moves one page, whatever its length
			if (x - mDownX > mTouchSlop) {
				snapToScreen(mCurScreen - 1);
			} else if (mDownX - x > mTouchSlop) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToScreen(mCurScreen);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(mCurScreen);
			break;
		}
		// Returning true keeps every later event of the gesture coming here.
		return true;
	}

}
