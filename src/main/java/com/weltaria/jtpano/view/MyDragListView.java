package com.weltaria.jtpano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging: a long press picks a row up, moving the finger
 * over other rows moves it there, lifting the finger puts it down.
 */
public class MyDragListView extends ListView {
	private int dragPosition = INVALID_POSITION;

	public MyDragListView(Context context) {
		super(context);
		init();
	}

	public MyDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyDragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				((DragListAdapter) getAdapter()).notifyDataSetChanged();
				return true;
			}
		});
	}

	/**
	 * The position of the row being dragged, or INVALID_POSITION.
	 */
	public int getDragPosition() {
		return dragPosition;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				((DragListAdapter) getAdapter()).move(dragPosition, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			((DragListAdapter) getAdapter()).notifyDataSetChanged();
			break;
		}
		return true;
	}
}
