// Replacement for the swipe list library's BaseSwipeListViewListener: the callbacks of a
// SwipeListView, all doing nothing until overridden.
package com.handmark.pulltorefresh.library.swipelistview;

public class BaseSwipeListViewListener {

	/** A tap on the front view of a row; position counts the list's header row. */
	public void onClickFrontView(int position) {
	}
}
