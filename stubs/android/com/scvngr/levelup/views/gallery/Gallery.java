// Replacement for the levelup gallery library's Gallery, built on android.widget.Gallery.
// Children may carry any layout params (the adapters give LinearLayout ones): their width
// and height are taken over into the Gallery's own params.
package com.scvngr.levelup.views.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

@SuppressWarnings("deprecation")
public class Gallery extends android.widget.Gallery implements AdapterView<SpinnerAdapter> {

	public Gallery(Context context) {
		super(context);
	}

	public Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ParamsAdapter(adapter));
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(Gallery.this, view, position, id);
			}
		});
	}

	/** Passes the adapter through, giving each child Gallery layout params of its size. */
	private static class ParamsAdapter implements SpinnerAdapter {

		private final SpinnerAdapter adapter;

		ParamsAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = adapter.getView(position, convertView, parent);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null && !(params instanceof android.widget.Gallery.LayoutParams)) {
				view.setLayoutParams(new android.widget.Gallery.LayoutParams(params.width, params.height));
			}
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return adapter.getDropDownView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
