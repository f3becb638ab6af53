// Replacement for the swipe list library's SwipeListView: a ListView whose rows open by a
// swipe to show their buttons. A row's root is a FrameLayout whose first child is the back
// view (the buttons) and whose last child is the front view (the row content). Dragging a
// front view left by more than a third of the row width opens the row: the front is moved by
// -(rowWidth - leftOffset). A drag right or a tap closes it. One row is open at a time.
// The list has one empty header row, so positions are the adapter position + 1.
package com.handmark.pulltorefresh.library.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private final int touchSlop;
	private BaseSwipeListViewListener swipeListViewListener;
	private ListAdapter adapter;
	private int leftOffset;
	private int openPosition = INVALID_POSITION;

	private float downX;
	private float downY;
	private int downPosition;
	private View downFront;
	private float downTranslation;
	private boolean decided;
	private boolean swiping;
	private boolean tap;

	/** Data changes close the open row, as its position may now show another item. */
	private final DataSetObserver closeOnChange = new DataSetObserver() {
		@Override
		public void onChanged() {
			closeOpenedItems();
		}

		@Override
		public void onInvalidated() {
			closeOpenedItems();
		}
	};

	public SwipeListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addHeaderView(new View(context), null, false);
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				recycle(view, INVALID_POSITION);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(closeOnChange);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(closeOnChange);
		}
		super.setAdapter(adapter);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/** How much of the front view stays in sight when its row is open. */
	public void setLeftOffset(int leftOffset) {
		this.leftOffset = leftOffset;
	}

	public boolean isAllclosed() {
		return openPosition == INVALID_POSITION;
	}

	public void closeOpenedItems() {
		if (openPosition != INVALID_POSITION) {
			View front = frontViewAt(openPosition);
			if (front != null) {
				front.setTranslationX(0);
			}
			openPosition = INVALID_POSITION;
		}
	}

	/** Draws a row view that is being reused as closed. */
	public void recycle(View convertView, int position) {
		View front = frontView(convertView);
		if (front != null) {
			front.setTranslationX(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = frontViewAt(downPosition);
			decided = false;
			swiping = false;
			tap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				tap = false;
			}
			if (!decided && downFront != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				decided = true;
				swiping = true;
				downTranslation = downFront.getTranslationX();
				cancel(event);
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (!decided && Math.abs(dy) > touchSlop) {
				decided = true;
			}
			if (swiping) {
				float x = Math.min(0, Math.max(openTranslation(downPosition), downTranslation + dx));
				downFront.setTranslationX(x);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				endSwipe(event.getX() - downX);
				return true;
			}
			if (tap && downFront != null && isOnFront(downFront, downPosition, downX)) {
				cancel(event);
				performItemClick(rowAt(downPosition), downPosition, getItemIdAtPosition(downPosition));
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				downFront.setTranslationX(downPosition == openPosition ? openTranslation(downPosition) : 0);
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void endSwipe(float dx) {
		if (downPosition == openPosition) {
			if (dx > 0) {
				closeOpenedItems();
			} else {
				downFront.setTranslationX(openTranslation(downPosition));
			}
		} else if (dx < -rowAt(downPosition).getWidth() / 3f) {
			closeOpenedItems();
			openPosition = downPosition;
			downFront.setTranslationX(openTranslation(downPosition));
		} else {
			downFront.setTranslationX(0);
		}
	}

	/** A tap on a row's front view (the list's own item clicks come here too). */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(position);
		}
		closeOpenedItems();
		return true;
	}

	/** Ends the gesture for the list itself and its rows, which then see no click. */
	private void cancel(MotionEvent event) {
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private boolean isOnFront(View front, int position, float x) {
		float left = rowAt(position).getLeft() + front.getLeft() + front.getTranslationX();
		return x >= left && x < left + front.getWidth();
	}

	private float openTranslation(int position) {
		return -(rowAt(position).getWidth() - leftOffset);
	}

	private View rowAt(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	/** The front view of the data row shown at a list position, or null. */
	private View frontViewAt(int position) {
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return null;
		}
		return frontView(rowAt(position));
	}

	private static View frontView(View row) {
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}
}
