/*
 * Feeds a Gallery with one fixed-size framed image per PanoNet thumbnail, showing a placeholder
 * until AsyncImageLoader delivers the image. The item count changes only when notifyDataSetChanged
 * is called, so data can grow before the gallery sees it.
 */
package com.weltaria.jtpano.my;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.utils.AsyncImageLoader;
import com.scvngr.levelup.views.gallery.Gallery;

import java.util.List;

public class ImageViewAdapter extends BaseAdapter {
     
    private AsyncImageLoader asyncImageLoader;
    private Context context;
    private Gallery gallery;
    LinearLayout.LayoutParams layout;
    private List<PanoNet> data;
    
    public ImageViewAdapter(Gallery gallery, List<PanoNet> data){

    	this.gallery = gallery;
        this.context = gallery.getContext();
        this.data = data;
        asyncImageLoader = new AsyncImageLoader(context);
        // The size is in pixels: each item is a 190 by 190 square.
        layout = new LinearLayout.LayoutParams(190, 190); 
    }
    /** Items as last notified: CreatTour2Activity's task adds panos off the UI thread, then notifies. */
    private int count;

    @Override
    public void notifyDataSetChanged() {
        count = data.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
		return count;
    }
  
    @Override
    public Object getItem(int position) {
        // Both the item and its id are simply the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored, so each item is created
		// from scratch.
		ImageView imageView = new ImageView(context);
		// The thumbnail tag lets the callback find this view in the gallery once the image
		// arrives.
		imageView.setTag(data.get(position).getThumbnail());
		Drawable cachedImage = asyncImageLoader.loadDrawableNet(data.get(position).getThumbnail(),
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView)gallery.findViewWithTag(
                        data.get(position).getThumbnail());
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }
                    }
                });
        if (cachedImage == null) {
        	imageView.setImageResource(R.drawable.roam_thumbnail);
        } else {
        	imageView.setImageDrawable(cachedImage);
        }
        // FIT_XY stretches the image to fill the square whatever its aspect ratio, inside the
        // 5-pixel padding.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layout);
        imageView.setPadding(5, 5, 5, 5);
        imageView.setBackgroundResource(R.drawable.content_bg);
        return imageView;
	}
}
