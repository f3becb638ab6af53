/*
 * Feeds a MyDragListView from a shared list of PanoNet items, loading each row's thumbnail through
 * AsyncImageLoader behind a placeholder. move() edits that list in place, and getView reads the
 * list view's drag position on every bind.
 */
package com.weltaria.jtpano.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.utils.AsyncImageLoader;

import java.util.List;

/**
 * Rows of thumbnail and name for a MyDragListView; a drag reorders the given list itself.
 */
public class DragListAdapter extends BaseAdapter {
	private Context context;
	private MyDragListView listView;
	private List<PanoNet> data;
	private AsyncImageLoader asyncImageLoader;

	public DragListAdapter(Context context, MyDragListView listView, List<PanoNet> data) {
		this.context = context;
		this.listView = listView;
		this.data = data;
		asyncImageLoader = new AsyncImageLoader(context);
	}

	/**
	 * Moves the item at from to the position to, shifting those between.
	 */
	public void move(int from, int to) {
		// remove shifts the later items left before add inserts; e.g. moving 0 to 2 in [A, B, C]
		// gives [B, C, A], so to must be at most size - 1.
		data.add(to, data.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever move reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drag_list_item, parent, false);
		}
		final String thumbnail = data.get(position).getThumbnail();
		ImageView image = (ImageView) convertView.findViewById(R.id.drag_item_image);
		((TextView) convertView.findViewById(R.id.drag_item_text)).setText(data.get(position).getPanoName());
		// The tag lets the callback find the row by thumbnail, so a recycled view now tagged for
		// another item is not overwritten.
		image.setTag(thumbnail);
		// A non-null return is an already cached image; otherwise the callback sets it later.
		Drawable cachedImage = asyncImageLoader.loadDrawableNet(thumbnail,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(thumbnail);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage == null) {
			image.setImageResource(R.drawable.pano_thumbnail);
		} else {
			image.setImageDrawable(cachedImage);
		}
		// The row being dragged is shown faded.
		convertView.setAlpha(position == listView.getDragPosition() ? 0.5f : 1f);
		return convertView;
	}
}
