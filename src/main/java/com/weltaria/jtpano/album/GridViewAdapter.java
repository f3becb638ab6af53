/*
 * Binds a list of Photos to grid cells that each hold an image and a ToggleButton. Each time a
 * cell is bound, the toggle's state is read from the selected path list. Taps go to the listener
 * set with setOnItemClickListener; with none set, a tap changes only the toggle. Images load
 * through AsyncImageLoader by thumbnail id and land in the cell found by its tag.
 */
package com.weltaria.jtpano.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.weltaria.jtpano.R;
import com.weltaria.jtpano.utils.AsyncImageLoader;

import java.util.ArrayList;

/**
 * The photos of one folder. Each cell has a toggle; a tap on it is handed to the
 * OnItemClickListener with the photo's path and the toggle's new state.
 */
public class GridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		/**
		 * The toggle itself is passed so the listener can set it back, and path is the photo's
		 * Thumb_Url.
		 */
		void onItemClick(ToggleButton toggle, int position, String path, boolean isChecked);
	}

	private Context context;
	private GridView gridView;
	private ArrayList<Photos> photos;
	/** Paths already picked; their cells start checked. */
	private ArrayList<String> selected;
	private AsyncImageLoader asyncImageLoader;
	private OnItemClickListener listener;

	public GridViewAdapter(Context context, GridView gridView, ArrayList<Photos> photos, ArrayList<String> selected) {
		this.context = context;
		this.gridView = gridView;
		this.photos = photos;
		// The list is kept, not copied, so paths the caller adds or removes show in cells bound
		// later.
		this.selected = selected;
		asyncImageLoader = new AsyncImageLoader(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		final Photos photo = photos.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_image);
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.grid_item_toggle);
		// Set on every bind, because reused cells would otherwise keep the state of the photo they
		// showed before.
		toggle.setChecked(selected.contains(photo.Thumb_Url));
		// A new listener per bind captures this position and photo; ToggleButton flips its state
		// before onClick runs, so isChecked gives the new state.
		toggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(toggle, position, photo.Thumb_Url, toggle.isChecked());
				}
			}
		});
		String id = String.valueOf(photo.Thumb_Id);
		image.setTag(id);
		// The tag and the cleared image keep a reused cell from showing another photo until its
		// own arrives.
		image.setImageDrawable(null);
		Drawable drawable = asyncImageLoader.loadDrawableMedia(id, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Finds the cell still tagged with this id, or none if the cell was reused.
				ImageView view = (ImageView) gridView.findViewWithTag(imageUrl);
				if (view != null) {
					view.setImageDrawable(imageDrawable);
				}
			}
		});
		if (drawable != null) {
			image.setImageDrawable(drawable);
		}
		return convertView;
	}

}
