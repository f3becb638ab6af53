/*
 * Feeds a ListView from a list of Album records, binding name and count text directly and fetching
 * each cover through AsyncImageLoader. Rows are reused from convertView, and a row may be rebound
 * before its image arrives. For that reason the cover ImageView is tagged with the album id, and
 * the loader's callback finds the view by that tag in the ListView.
 */
package com.weltaria.jtpano.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.jtpano.R;
import com.weltaria.jtpano.utils.AsyncImageLoader;

import java.util.ArrayList;

/**
 * One row per gallery folder: its cover, name and photo count.
 */
public class AlbumListViewAdapter extends BaseAdapter {

	private Context context;
	private ListView listView;
	private ArrayList<Album> albums = new ArrayList<Album>();
	private AsyncImageLoader asyncImageLoader;

	public AlbumListViewAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader(context);
	}

	/**
	 * Keeps the given list itself and redraws at once; later changes to that list show only after
	 * another notifyDataSetChanged.
	 */
	public void setAlbumsList(ArrayList<Album> albums) {
		this.albums = albums;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
		}
		Album album = albums.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.album_item_cover);
		TextView name = (TextView) convertView.findViewById(R.id.album_item_name);
		TextView num = (TextView) convertView.findViewById(R.id.album_item_num);
		name.setText(album.mName);
		num.setText(album.mNum);
		// The cover is the folder's first photo; the loader calls back with the MediaStore id,
		// which finds the row again through the tag.
		String id = String.valueOf(album.id);
		cover.setTag(id);
		// Cleared first so a reused row does not show the cover of the album it held before.
		cover.setImageDrawable(null);
		Drawable drawable = asyncImageLoader.loadDrawableMedia(id, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Null when the row has scrolled away or now holds another album, and the image is
				// then dropped.
				ImageView image = (ImageView) listView.findViewWithTag(imageUrl);
				if (image != null) {
					image.setImageDrawable(imageDrawable);
				}
			}
		});
		// A drawable returned at once is shown without waiting for the callback.
		if (drawable != null) {
			cover.setImageDrawable(drawable);
		}
		return convertView;
	}

}
