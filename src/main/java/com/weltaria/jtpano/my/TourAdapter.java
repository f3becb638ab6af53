/*
 * Binds a list of TourView entries to rows of a swipeable pull-to-refresh list. getView inflates
 * or recycles a row through a ViewHolder and shows either a fixed thumbnail or the tour's face
 * panorama via AsyncImageLoader. It sets the name, pano count and upload marker, and wires the
 * info and delete buttons. The adapter reads the caller's list directly, so the caller changes the
 * list and then calls notifyDataSetChanged, which also closes any swiped-open row. Delete is
 * passed back to the context cast to MyActivity.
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
import com.weltaria.jtpano.MyActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.utils.AsyncImageLoader;

import java.util.List;

public class TourAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TourView> TourViews;
    private Context mContext;
    private PullToRefreshSwipeListView listview;
    private AsyncImageLoader asyncImageLoader;

    public TourAdapter(Context context, List<TourView> TourViews
            , PullToRefreshSwipeListView listView) {
        this.mContext = context;
        this.TourViews = TourViews;
        this.listview = listView;
        this.inflater = LayoutInflater.from(context);
        asyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // The count follows the live list, so any change to the list shows up the next time the
        // view asks.
        return TourViews.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Every position yields 0 here and in getItemId; rows read their tour straight from the
        // list by position.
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
            holder.isup = (ImageView) convertView.findViewById(R.id.up);
            holder.name = (TextView) convertView.findViewById(R.id.tourName);
            holder.count = (TextView) convertView.findViewById(R.id.tourCount);

            holder.delete = (ImageButton) convertView
                    .findViewById(R.id.btn_delete);
            holder.info = (ImageButton) convertView
                    .findViewById(R.id.btn_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The upload marker below is only ever made visible, never hidden. Without this reset,
            // a recycled row would keep the marker from the tour it showed before.
            resetViewHolder(holder);
        }
        // The uuid tag lets the async callback find the view that currently shows this tour. If
        // the row has since been reused for another tour, the lookup returns null and the drawable
        // is dropped. The uuid is taken now, as the list may have changed when the image arrives.
        final String uuid = TourViews.get(position).getUuid();
        holder.image.setTag(uuid);
        // Tours with a pano count of 0 skip the loader entirely and show the fixed pano thumbnail.
        if (TourViews.get(position).getPanoCount() == 0) {
            holder.image.setImageResource(R.drawable.pano_thumbnail);
        } else {
            // A non-null return is shown at once. When it is null, the roam thumbnail stands in
            // until the callback supplies a drawable.
            final Drawable cachedImage = asyncImageLoader.loadDrawableNet(
                    TourViews.get(position).getTourFacePano(),
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable,
                                String imageUrl) {
                            // findViewWithTag searches the list's child views for one whose tag
                            // equals this uuid.
                            ImageView imageViewByTag = (ImageView) listview
                                    .findViewWithTag(uuid);
                            if (imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            if (cachedImage == null) {
                holder.image.setImageResource(R.drawable.roam_thumbnail);
            } else {
                holder.image.setImageDrawable(cachedImage);
            }
        }
        holder.name.setText(TourViews.get(position).getTourName());
        holder.count.setText(mContext.getString(R.string.tour_panocount,
                TourViews.get(position).getPanoCount()));
        // Only an uploaded value of 0 shows the marker; the reset in the recycle branch covers
        // every other value.
        if (TourViews.get(position).getUploaded() == 0) {
            holder.isup.setVisibility(View.VISIBLE);
        }
        // Tapping the row body only closes any swiped-open row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listview.closeOpenedItems();
            }
        });
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the tour's uuid under the key "uuid".
                Intent i = new Intent(mContext, CreatTourActivity.class);
                i.putExtra("uuid", TourViews.get(position).getUuid());
                mContext.startActivity(i);
            }
        });
        // position is the index at bind time. MyActivity.deleteTours gets that index, and the cast
        // throws ClassCastException if the context is any other type.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyActivity) mContext).deleteTours(position);
            }
        });
        // getLeft is 0 until the row has been laid out. The offset is therefore only passed on
        // from rows that already have a position.
        if (holder.info.getLeft() != 0)
            listview.setLeftOffset(holder.info.getLeft());
        return convertView;
    }

    /**
     * Holds the row's child views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView name, count;
        ImageView isup;
        ImageButton delete, info;
        ImageView image;
    }

    protected void resetViewHolder(ViewHolder view) {
        view.isup.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any exception from closing open rows is swallowed, so a notification never fails because
        // of it.
        try {
            listview.closeOpenedItems();
        } catch (Exception ex) {
        }
    }

}
