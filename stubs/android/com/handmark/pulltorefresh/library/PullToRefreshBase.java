// Replacement for the pull-to-refresh library's PullToRefreshBase: a vertical layout of the
// pull indicator (LoadingLayout) over a frame holding the refreshable view. Pulling down while
// the view is at its top opens the indicator; releasing it past THRESHOLD_DP starts a refresh
// and calls the OnRefreshListener, and onRefreshComplete() closes it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final int THRESHOLD_DP = 60;
	/** The indicator opens by half the distance the finger moves. */
	private static final float FRICTION = 2f;

	private final LoadingLayout header;
	private final FrameLayout refreshableViewWrapper;
	private final T refreshableView;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener<T> onRefreshListener;
	private boolean pulling;
	private boolean refreshing;
	private float downX;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setHeaderHeight(0);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableView = createRefreshableView(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the view that is refreshed; called once from the constructor. */
	protected abstract T createRefreshableView(Context context);

	/** True when a pull down should open the indicator rather than scroll the view. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/** The frame around the refreshable view, where views shown in its place go. */
	protected FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Closes the indicator after a refresh; does nothing when no refresh is running. */
	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startPullIfNeeded(event);
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. over an empty list.
			downX = event.getX();
			downY = event.getY();
			return !refreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			startPullIfNeeded(event);
			if (pulling) {
				int height = (int) Math.max(0, (event.getY() - downY) / FRICTION);
				header.setState(height >= threshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
				setHeaderHeight(height);
			}
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
						&& header.getLayoutParams().height >= threshold;
				if (release && onRefreshListener != null) {
					refreshing = true;
					header.setState(LoadingLayout.LOADING);
					setHeaderHeight(threshold);
					onRefreshListener.onRefresh(this);
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			return false;
		default:
			return pulling;
		}
	}

	private void startPullIfNeeded(MotionEvent event) {
		if (!pulling && !refreshing && isReadyForPull()) {
			float dy = event.getY() - downY;
			if (dy > touchSlop && dy > Math.abs(event.getX() - downX)) {
				pulling = true;
				downY += touchSlop;
			}
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
		header.setVisibility(height > 0 ? VISIBLE : GONE);
	}
}
