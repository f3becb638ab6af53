/*
 * Shows the account's liked panoramas in a swipeable pull-to-refresh list, fetched one page at a
 * time. GetLikePanoTask asks AccountService for page num, saveData appends the parsed page to
 * dataArray and advances num, and a handler message then clears loading and refreshes the adapter.
 * Reaching the list end starts the next page unless one is already loading. Tapping a row opens it
 * in PicPlayActivity when no row is swiped open, and a row's info button opens EditName2Activity
 * for it.
 */
package com.weltaria.jtpano.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipelistview.BaseSwipeListViewListener;
import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.play.PicPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.AsyncImageLoader;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.utils.PanoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LikePanoActivity extends AbstractActivity {

	private PullToRefreshSwipeListView list;
	private PanoNetAdapter adapter;
	private AsyncImageLoader asyncImageLoader;

	private ImageButton left;
	/**
	 * Next page to request; it starts at 1 and only saveData advances it, so a failed page is
	 * asked for again the next time the list end is reached.
	 */
	private int num = 1;
	/** True while a page fetch runs, so the list end asks for no page twice. */
	private boolean loading;
	public List<PanoNet> dataArray = new ArrayList<PanoNet>();
	private AccountService accountService = new AccountService();
	/**
	 * Message 0 ends a fetch and refreshes the list, whether the fetch succeeded or failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading = false;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likepano);
		left = (ImageButton) findViewById(R.id.left);
		list = (PullToRefreshSwipeListView) findViewById(R.id.likelist);
		adapter = new PanoNetAdapter(this, dataArray, list);
		list.setAdapter(adapter);
		list.OnScrollListener();
		// Set before the first fetch so the list-end listener does not start a second one
		// alongside it.
		loading = true;
		new GetLikePanoTask(this).execute(num);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LikePanoActivity.this.finish();
			}
		});
		list.setOnItemClickListener(new BaseSwipeListViewListener() {

			@Override
			public void onClickFrontView(int position) {
				try {
					// A tap only opens the panorama when no row is swiped open; otherwise it just
					// closes the open rows.
					if (list.isAllclosed()) {
						Intent intent = new Intent(LikePanoActivity.this,PicPlayActivity.class);
						// The click position is one more than the dataArray index, so 1 is
						// subtracted; any exception here, such as an index out of range, is
						// ignored.
						intent.putExtra("pano", dataArray.get(position -1));
						intent.putExtra("pos", position - 1);
						intent.putExtra("local", false);
						startActivity(intent);
					} else {
						list.closeOpenedItems();
					}
				} catch (Exception e) {
				}
				super.onClickFrontView(position);
			}

		});

		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!loading) {
					loading = true;
					new GetLikePanoTask(LikePanoActivity.this).execute(num);
				}

			}
		});
	}

	public void saveData(String api) throws JSONException {
		Gson gson = new Gson();
		@SuppressWarnings("serial")
		List<PanoNet> son = gson.fromJson(api, new TypeToken<List<PanoNet>>(){}.getType());
		for (int i = 0; i < son.size(); i++) {
			dataArray.add(son.get(i));
		}
		// The parsed page is passed to PanoUtils.saveObject under the key "net" and only then
		// cleared.
		PanoUtils.saveObject(this, "net", son);
		son.clear();
		num++;
	}

	class GetLikePanoTask extends NetworkWeakAsyncTask<Object, Void, Void, LikePanoActivity>{

		public GetLikePanoTask(LikePanoActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(LikePanoActivity target, Object... params) {
			try {
				// This local num is the page passed to execute, not the field.
				int num = (Integer) params[0];
				IResult result = accountService.getLikePanolist(app.getAccountID(), app.getUserKey(), num);
				// Rows are saved only when the return state is 1; other states and exceptions add
				// nothing.
				if(result.getRetState()==1){
					saveData(result.getJsonArray());
				}
			} catch (Exception e) {
			}
			// Sent whether the fetch succeeded or not, so loading is always cleared and another
			// page can be requested.
			handler.sendEmptyMessage(0);
			return null;
		}
		
	}

	class PanoNetAdapter extends BaseAdapter {

		ViewHolder viewCache;
		private PanoNet panoview;
		private Context mContext;
		LayoutInflater layoutInflater;
		private PullToRefreshSwipeListView listview;

		/**
		 * The list argument is not kept; rows are read straight from dataArray.
		 */
		public PanoNetAdapter(Context context, List<PanoNet> PanoViews,
				PullToRefreshSwipeListView listview) {
			this.mContext = context;
			this.listview = listview;
			layoutInflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageLoader(context);
		}

		/** Rows as last notified: the task adds rows off the UI thread, then notifies through handler. */
		private int count;

		@Override
		public void notifyDataSetChanged() {
			count = dataArray.size();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.pano_item3, null);
				viewCache = new ViewHolder();
				viewCache.panoimage = (ImageView) convertView
						.findViewById(R.id.panoimage);
				viewCache.panoname = (TextView) convertView
						.findViewById(R.id.panoname);
				viewCache.panouser = (TextView) convertView
						.findViewById(R.id.panoauthor);
				viewCache.panotime = (TextView) convertView
						.findViewById(R.id.panotime);
				viewCache.info = (ImageButton) convertView
						.findViewById(R.id.btn_info);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewHolder) convertView.getTag();
				resetViewHolder(viewCache);
			}

			panoview = dataArray.get(position);
			viewCache.panoname.setText(panoview.getPanoName());
			viewCache.panotime.setText(panoview.getVisitCount() + "");
			viewCache.panouser.setText(panoview.getLikeCount() + "");
			viewCache.panoimage.setTag(panoview.getThumbnail());
			Drawable cachedImage = asyncImageLoader.loadDrawableNet(
					panoview.getThumbnail(), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listview
									.findViewWithTag(imageUrl);
							// A null drawable is skipped, so the placeholder stays in place.
							if (imageViewByTag != null&&imageDrawable!=null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
							System.gc();
						}
					});
			if (cachedImage == null) {
				viewCache.panoimage.setImageResource(R.drawable.pano_thumbnail);
			} else {
				viewCache.panoimage.setImageDrawable(cachedImage);
			}
			// Tapping the row body closes any rows that are swiped open.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listview.closeOpenedItems();
				}

			});

			viewCache.info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(LikePanoActivity.this,EditName2Activity.class);
					// Here position is the adapter position with no offset, unlike the list's
					// front-view click.
					intent.putExtra("pano", dataArray.get(position));
					startActivity(intent);
				}

			});
			// getLeft is 0 before the button has been laid out, so the list's swipe offset is only
			// taken from a row that already has a position.
			if (viewCache.info.getLeft() != 0) {
				listview.setLeftOffset(viewCache.info.getLeft());
			}

			return convertView;
		}

		/**
		 * Only the name is cleared; the other fields are overwritten on each bind.
		 */
		protected void resetViewHolder(ViewHolder viewHolder) {
			viewCache.panoname.setText(null);
		}
	}

	static class ViewHolder {
		private TextView panoname;
		private ImageView panoimage;
		private TextView panotime;
		private TextView panouser;
		private ImageButton info;
	}
}
