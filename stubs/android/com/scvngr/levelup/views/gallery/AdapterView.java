// Replacement for the levelup gallery library's AdapterView: the view type that its
// OnItemClickListener is given (the Gallery of this package implements it).
package com.scvngr.levelup.views.gallery;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

	interface OnItemClickListener {

		/** position is the 0-based adapter position of the tapped item. */
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
