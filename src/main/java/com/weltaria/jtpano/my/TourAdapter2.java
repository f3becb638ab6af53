/*
 * Shows TourView entries in the same row layout as TourAdapter, but with the delete button hidden
 * and no upload marker. The info button opens CreatTour2Activity with the tour's SN and the
 * TourView itself. The row count is a snapshot taken at each notifyDataSetChanged, not the live
 * list size. The list can therefore grow between notifications without the list view seeing rows
 * it was not told about.
 */
package com.weltaria.jtpano.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.utils.AsyncImageLoader;

import java.util.List;

public class TourAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TourView> TourViews;
    private Context mContext;
    private PullToRefreshSwipeListView listview;
    private AsyncImageLoader asyncImageLoader;

    public TourAdapter2(Context context, List<TourView> TourViews
            , PullToRefreshSwipeListView listView) {
        this.mContext = context;
        this.TourViews = TourViews;
        this.listview = listView;
        this.inflater = LayoutInflater.from(context);
        asyncImageLoader = new AsyncImageLoader(context);
    }

    /** Rows as last notified: PubActivity's task adds tours off the UI thread, then notifies. */
    private int count;

    @Override
    public void notifyDataSetChanged() {
        // Example: the list holds 10 tours and a background task adds 5 more. getCount keeps
        // returning 10 until this method runs again. Before the first notification, count is 0, so
        // no rows show even if the list is already filled.
        count = TourViews.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return 0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_layout, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.tourName);
            holder.count = (TextView) convertView.findViewById(R.id.tourCount);
            holder.delete = (ImageButton) convertView
                    .findViewById(R.id.btn_delete);
            holder.info = (ImageButton) convertView
                    .findViewById(R.id.btn_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The uuid tag lets the async callback find the view still showing this tour. A reused row
        // no longer matches, so a late drawable is dropped. The uuid is taken now, as the list may
        // have changed when the image arrives.
        final String uuid = TourViews.get(position).getUuid();
        holder.image.setTag(uuid);
        // Unlike TourAdapter, every tour goes through the loader, including those with a pano
        // count of 0. The pano thumbnail stands in while the returned drawable is null.
        final Drawable cachedImage = asyncImageLoader.loadDrawableNet(
                TourViews.get(position).getTourFacePano(),
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                                            String imageUrl) {
                        ImageView imageViewByTag = (ImageView) listview
                                .findViewWithTag(uuid);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }
                    }
                });
        if (cachedImage == null) {
            holder.image.setImageResource(R.drawable.pano_thumbnail);
        } else {
            holder.image.setImageDrawable(cachedImage);
        }
        // Delete is hidden on every bind, so recycled rows stay hidden as well.
        holder.delete.setVisibility(View.GONE);
        holder.name.setText(TourViews.get(position).getTourName());
        holder.count.setText(mContext.getString(R.string.tour_panocount,
                TourViews.get(position).getPanoCount()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listview.closeOpenedItems();
            }
        });
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CreatTour2Activity.class);
                i.putExtra("toursn", TourViews.get(position).getTourSN());
                // Putting a TourView into the intent compiles only because it is Serializable or
                // Parcelable. The activity gets its own copy through the intent's extras.
                i.putExtra("tour", TourViews.get(position));
                mContext.startActivity(i);
            }
        });
        // getLeft stays 0 until layout, so only rows that have been laid out pass the info
        // button's left edge to the list.
        if (holder.info.getLeft() != 0)
            listview.setLeftOffset(holder.info.getLeft());
        return convertView;
    }

    class ViewHolder {
        TextView name, count;
        ImageView isup;
        ImageButton delete, info;
        ImageView image;
    }

    protected void resetViewHolder(ViewHolder view) {

    }

}
