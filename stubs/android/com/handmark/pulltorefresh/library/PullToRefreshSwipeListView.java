// Replacement for the pull-to-refresh library's PullToRefreshSwipeListView: a SwipeListView
// under a pull indicator. The list methods the app calls are passed on to the inner list; the
// empty view is shown in the list's place; a scroll listener reports the last item once each
// time it comes into sight and closes open rows while the list scrolls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.swipelistview.BaseSwipeListViewListener;
import com.handmark.pulltorefresh.library.swipelistview.SwipeListView;

public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

	private OnLastItemVisibleListener onLastItemVisibleListener;
	private View emptyView;
	/** List position of the last data row while it is in sight, else INVALID_POSITION. */
	private int visibleLastPosition = AbsListView.INVALID_POSITION;
	/** The last data row's position when it was last reported. */
	private int reportedLastPosition = AbsListView.INVALID_POSITION;

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				closeOpenedItems();
			} else if (scrollState == SCROLL_STATE_IDLE && visibleLastPosition != AbsListView.INVALID_POSITION
					&& visibleLastPosition != reportedLastPosition) {
				reportedLastPosition = visibleLastPosition;
				if (onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			SwipeListView list = getRefreshableView();
			int last = totalItemCount - list.getFooterViewsCount() - 1;
			if (last >= list.getHeaderViewsCount() && firstVisibleItem + visibleItemCount > last) {
				visibleLastPosition = last;
			} else {
				visibleLastPosition = AbsListView.INVALID_POSITION;
				reportedLastPosition = AbsListView.INVALID_POSITION;
			}
		}
	};

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context) {
		return new SwipeListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		SwipeListView list = getRefreshableView();
		if (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
			return true;
		}
		// The empty header row may be laid out above the top, leaving the first data row first.
		return list.getFirstVisiblePosition() <= list.getHeaderViewsCount()
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** Shows the view in place of the list while the adapter is empty. */
	public void setEmptyView(View view) {
		if (emptyView != null) {
			getRefreshableViewWrapper().removeView(emptyView);
		}
		emptyView = view;
		if (view != null) {
			getRefreshableViewWrapper().addView(view);
		}
		getRefreshableView().setEmptyView(view);
	}

	public void setOnItemClickListener(BaseSwipeListViewListener listener) {
		getRefreshableView().setSwipeListViewListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	/** Installs the scroll listener that reports the last item and closes rows on scrolling. */
	public void OnScrollListener() {
		getRefreshableView().setOnScrollListener(scrollListener);
	}

	public boolean isAllclosed() {
		return getRefreshableView().isAllclosed();
	}

	public void closeOpenedItems() {
		getRefreshableView().closeOpenedItems();
	}

	public void setLeftOffset(int leftOffset) {
		getRefreshableView().setLeftOffset(leftOffset);
	}

	/**
	 * Ends the list with a spacer as high as the view. The view itself is not added, since the
	 * same view may be given to several lists.
	 */
	public void addFooterView2(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		View spacer = new View(getContext());
		spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				view.getMeasuredHeight()));
		getRefreshableView().addFooterView(spacer, null, false);
	}
}
