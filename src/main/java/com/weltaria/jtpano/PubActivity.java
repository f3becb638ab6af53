/*
 * Shows two pull-to-refresh swipe lists, one of panoramas and one of tours, with two buttons that
 * switch which list is visible. Background tasks fetch a page from AccountService. Page 1 from a
 * refresh is written over the rows from the top and cached under "1". A later page is appended,
 * cached under its page number, and advances the page counter. If the fetch throws, the same page
 * is read back from the PanoUtils cache instead. Each task then posts to handler, which notifies
 * the matching adapter and ends the spinner on the main thread, while a broadcast whose action is
 * this class's name adjusts one panorama's like count.
 */
package com.weltaria.jtpano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipelistview.BaseSwipeListViewListener;
import com.handmark.pulltorefresh.library.swipelistview.SwipeListView;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.my.EditName2Activity;
import com.weltaria.jtpano.my.TourAdapter2;
import com.weltaria.jtpano.play.PicPlayActivity;
import com.weltaria.jtpano.play.TourPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.AsyncImageLoader;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.utils.PanoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PubActivity extends AbstractActivity {
    private PanoNetAdapter adapter;
    private TourAdapter2 tourAdapter;
    public PullToRefreshSwipeListView list;
    public PullToRefreshSwipeListView tourlist;
	private Button btnPic;
	private Button btnRoma;
	private ChangeLikeNumber changeLikeNumber;

     private AccountService accountService = new AccountService();

    public int init = 0;
    /**
     * Page size asked of the server on every panorama fetch.
     */
    private int PanolistNum = 10;
    /**
     * Next panorama page to request on load-more. It starts at 2 because onCreate loads cached
     * page 1, and the first network fetch is a refresh of page 1.
     */
    private int CURRENTPAGE = 2;
    /**
     * Next tour page to request on load-more; it stays 1 until page 1 has been loaded, from cache
     * or network.
     */
    private int tourCurr = 1;

    /**
     * Backing rows for the panorama adapter and the like-count receiver; the tasks write here
     * before handler notifies the adapter.
     */
    public List<PanoNet> dataArray = new ArrayList<PanoNet>();
    public List<TourView> Tours = new ArrayList<TourView>();
 // 异步图片加载
    private AsyncImageLoader asyncImageLoader;
		

@SuppressWarnings("unchecked")
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_pub);
	 this.list = (PullToRefreshSwipeListView) findViewById(R.id.locallist);
	 this.tourlist = (PullToRefreshSwipeListView) findViewById(R.id.tourlist2);
	  this.btnPic = (Button)findViewById(R.id.picture);
	  this.btnRoma = (Button) findViewById(R.id.roma);
	  // Pull-down stamps the current date and time as the last-updated label, then refetches page
	  // 1; true selects the refresh path in GetPanolist.
	  this.list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
          public void onRefresh(final PullToRefreshBase<SwipeListView> refreshView) {
              String label = DateUtils.formatDateTime(getApplicationContext(),
                      System.currentTimeMillis(),
                      DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
              refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
              new GetPanolist(PubActivity.this).execute(true);
          }
      });
	  // Reaching the bottom requests page CURRENTPAGE, which is appended.
	  this.list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

          @Override
          public void onLastItemVisible()
          {    new GetPanolist(PubActivity.this).execute(false);
          }
      });
	  this.list.setOnItemClickListener(new BaseSwipeListViewListener() {
				@Override
				public void onClickFrontView(int position) {
					 try{
					        // A tap while any row is swiped open only closes the open rows.
					        // Otherwise the position is shifted down by one before indexing
					        // dataArray, so position 1 opens row 0.
					        if(list.isAllclosed())
					        {
						            Intent i = new Intent(PubActivity.this, PicPlayActivity.class);
						            i.putExtra("pano", dataArray.get(position-1));
						            i.putExtra("pos", position-1);
						            i.putExtra("max", dataArray.size());
						            i.putExtra("local", false);
						            startActivity(i);
						        }
						        else
						        	list.closeOpenedItems();
					 }catch(Exception e){}
				       super.onClickFrontView(position);
				}
	
	   });
	  
	  
	  this.tourlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
          public void onRefresh(final PullToRefreshBase<SwipeListView> refreshView) {
              String label = DateUtils.formatDateTime(getApplicationContext(),
                      System.currentTimeMillis(),
                      DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
              refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
              // Refresh always asks for tour page "1"; GetTourTask writes it over existing rows
              // once any exist.
              new GetTourTask(PubActivity.this).execute("1");
          }
      });
	  // Load-more passes tourCurr as a string; the counter only moves once that page has been
	  // stored.
	  this.tourlist.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
          @Override
          public void onLastItemVisible()
          {    new GetTourTask(PubActivity.this).execute(String.valueOf(tourCurr));
              
          }
      });
	  // Selecting the panorama tab highlights its button and shows only the panorama list. Padding
	  // is set again on both buttons because changing a background can replace a view's padding.
	  this.btnPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				btnPic.setBackgroundResource(R.drawable.nav_btn_2x);
				btnRoma.setBackgroundDrawable(null);
				btnPic.setPadding(dip2px(15),dip2px(5),dip2px(15),dip2px(5));
				btnRoma.setPadding(dip2px(15),dip2px(5),dip2px(15),dip2px(5));
				btnPic.setTextColor(getResources().getColor(R.color.userbutton));
				btnRoma.setTextColor(getResources().getColor(R.color.moretext));
				list.setVisibility(View.VISIBLE);
				tourlist.setVisibility(View.GONE);
			}
		});
		this.btnRoma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPic.setBackgroundDrawable(null);
				btnRoma.setBackgroundResource(R.drawable.nav_btn_2x);
				btnPic.setPadding(dip2px(15),dip2px(5),dip2px(15),dip2px(5));
				btnRoma.setPadding(dip2px(15),dip2px(5),dip2px(15),dip2px(5));
				btnPic.setTextColor(getResources().getColor(R.color.moretext));
				btnRoma.setTextColor(getResources().getColor(R.color.userbutton));
				tourlist.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				// Tours are first loaded lazily, when the tour tab opens with an empty list.
				if(Tours.size()==0)
					 new GetTourTask(PubActivity.this).execute("1");
			}
		});

		this.tourlist.setOnItemClickListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				 // As in the panorama list, an open swipe row is closed instead of opening a tour,
				 // and the position is offset by one.
				 if(tourlist.isAllclosed()){
					 Intent i = new Intent(PubActivity.this, TourPlayActivity.class);
			            i.putExtra("tour", Tours.get(position-1));
			            i.putExtra("local", false);
			            startActivity(i);
					}
				     	else
				    	tourlist.closeOpenedItems();
				       super.onClickFrontView(position);
			}

		});
		
	    // The receiver hears broadcasts whose action is this class's fully qualified name;
	    // onDestroy unregisters it.
	    changeLikeNumber = new ChangeLikeNumber();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PubActivity.class.getName());
		registerReceiver(changeLikeNumber, filter);
	    adapter = new PanoNetAdapter(this, dataArray,list);
	    tourAdapter = new TourAdapter2(this, Tours, tourlist);
	    this.list.setAdapter(adapter);
	    this.tourlist.setAdapter(tourAdapter);
	    this.list.OnScrollListener();
	    this.tourlist.OnScrollListener();
	    // Cached page 1 fills the list before the network refresh below, which overwrites it from
	    // the top when it succeeds.
	    getData(1);
        new GetPanolist(PubActivity.this).execute(true);
}

protected void onResume() {
    // Page 1 is refetched only when the app reports itself online and its refresh flag is set; any
    // swiped-open rows are closed on return.
    if(app.isOnline()&&app.isReflash())
        new GetPanolist(PubActivity.this).execute(true);
    try{
        list.closeOpenedItems();
        tourlist.closeOpenedItems();
    }catch(Exception e){}
    super.onResume();
}

@Override
protected void onDestroy()
{
	unregisterReceiver(changeLikeNumber);
	super.onDestroy();
}

/**
 * Converts dp to pixels, rounding to nearest: at density 1.5, 15 dp gives 15*1.5+0.5 = 23.
 */
public int dip2px(float dpValue) {
    final float scale = this.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
}
@SuppressWarnings("unchecked")
public void getData(int id)
{
      List<PanoNet> son = PanoUtils.getObjectInfo(this, String.valueOf(id));
   
	  if(son != null)
	  { 
		  for(int i=0;i<son.size();i++)
		  {
		        dataArray.add(son.get(i));	 
		    }
		   son.clear();
		   CURRENTPAGE = id + 1;
	  }
}
@SuppressWarnings("unchecked")
public void getData(int id, boolean reflash)
{
      List<PanoNet> son = PanoUtils.getObjectInfo(this, "1");
   
	  if(son != null)
	  { 
		  for(int i=0;i<son.size();i++)
		  {
			  if(i<dataArray.size())
			  dataArray.set(i, son.get(i));
			  else
			  dataArray.add(son.get(i));
		  }
		  son.clear();
	  }
}

@SuppressWarnings("unchecked")
public void getTourData(String id){
    List<TourView> son = PanoUtils.getObjectInfoTour(this,id);
    if(son!=null&&id.equals("1")){
    	for(int i=0;i<son.size();i++){
    		if(i<Tours.size())
    		Tours.set(i, son.get(i));
    		else
    		Tours.add(son.get(i));
    	}
    	son.clear();
    	if(tourCurr==1)
    	tourCurr=2;
    }else  if(son!=null){
    	for(int i=0;i<son.size();i++){
    		Tours.add(son.get(i));
    	}
    	son.clear();
    	tourCurr++;
    }
}

/**
 * Parses a JSON array of panoramas, appends them, caches them under the current page, then
 * advances CURRENTPAGE. For example, with CURRENTPAGE 2, ten rows are cached under "2" and the
 * next load-more asks for page 3.
 */
public void saveData(String jsonData) throws JSONException
{
	Gson gson = new Gson();
	List<PanoNet> son = gson.fromJson(jsonData, new TypeToken<List<PanoNet>>(){}.getType());
	for(int i=0;i<son.size();i++){
		dataArray.add(son.get(i));
	}
  PanoUtils.saveObject(this, String.valueOf(CURRENTPAGE), son);
  son.clear();
  CURRENTPAGE ++;
}

/**
 * Refresh variant: with 25 rows and a 10-row reply, rows 0 to 9 are replaced and rows 10 to 24
 * stay. The reply is cached under "1", and CURRENTPAGE is untouched.
 */
public void saveData(String jsonData, boolean reflash) throws JSONException
{
	Gson gson = new Gson();
	List<PanoNet> son = gson.fromJson(jsonData, new TypeToken<List<PanoNet>>(){}.getType());
	
	for(int i=0;i<son.size();i++){
			  if(i<dataArray.size())
			  dataArray.set(i, son.get(i));
			  else
			  dataArray.add(son.get(i));
		}
  PanoUtils.saveObject(this, "1", son);

  son.clear();

}

/**
 * Appends tours, caches them under tourCurr, then advances it; a null string does nothing.
 */
public void saveDataTour(String jsonData) throws JSONException{
    if(jsonData!=null){
    Gson gson = new Gson();
    List<TourView> son = gson.fromJson(jsonData, new TypeToken<List<TourView>>(){}.getType());
    for(int i=0;i<son.size();i++){
    	Tours.add(son.get(i));
    }
    PanoUtils.saveObjectTour(this, String.valueOf(tourCurr), son);
    son.clear();
    tourCurr++;
    }
}

/**
 * Writes tour page 1 over existing rows from the top and caches it under "1", leaving tourCurr as
 * it is.
 */
public void saveDataTour(String jsonData, boolean reflash) throws JSONException{
    Gson gson = new Gson();
    List<TourView> son = gson.fromJson(jsonData, new TypeToken<List<TourView>>(){}.getType());
    for(int i=0;i<son.size();i++){
    	if(i<Tours.size())
    	Tours.set(i, son.get(i));
    	else
    	Tours.add(son.get(i));
    }
    PanoUtils.saveObjectTour(this, "1", son);
    son.clear();
}

/**
 * Built with the activity on the main thread, so handleMessage runs there. A what of 0 refreshes
 * the panorama list and a what of 1 the tour list, and each also ends its pull-to-refresh spinner.
 */
private Handler handler = new Handler()
{

public void handleMessage(android.os.Message msg)
{
	  switch (msg.what)
      {
       
       case 0:
            adapter.notifyDataSetChanged();
            list.onRefreshComplete();
           break;
       case 1:
           tourAdapter.notifyDataSetChanged();
           tourlist.onRefreshComplete();
           break;
       }
       super.handleMessage(msg);
	}
};

/**
 * Expects the extras panoid and type. With type true, one like is added and the row is marked
 * liked by the current user; with false, one like is removed and the mark is cleared. Only the
 * first row with that ID changes, and the adapter is notified even when no row matches.
 */
class ChangeLikeNumber extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getExtras().getString("panoid");
		boolean b = intent.getExtras().getBoolean("type");
		for(int i=0;i<dataArray.size();i++){
			Log.i("mwh", "number = "+i);
			if(dataArray.get(i).getPanoID().equals(id)){
				if(b){
					dataArray.get(i).setLikeCount(dataArray.get(i).getLikeCount()+1);
					dataArray.get(i).setIsCurrentUserLiked(1);
				}else{
		        	dataArray.get(i).setLikeCount(dataArray.get(i).getLikeCount()-1);
		        	dataArray.get(i).setIsCurrentUserLiked(0);
				}
				break;
			}
		}
	    adapter.notifyDataSetChanged();
	}
	
}
	/* 
	 * 从服务器获取全景数据
	 */	
	class GetPanolist extends NetworkWeakAsyncTask<Object, Void, Void, PubActivity>
	{
		public GetPanolist(PubActivity target)
		{
			super(target);
		}

		@Override
		protected Void doTask(PubActivity target, Object... params)
		{
			// params[0] is the refresh flag: true fetches page 1, false fetches CURRENTPAGE.
			Boolean reflash = (Boolean) params[0];
			
			// Any exception from the request or the JSON parsing falls back to the cached copy of
			// the same page in the catch below.
			try
			{
		        IResult result = null;
		        if(reflash){
		        	 result = accountService.getPanolist(app.getAccountID(), 1, PanolistNum);
		        }else
		        	 result = accountService.getPanolist(app.getAccountID(), CURRENTPAGE, PanolistNum);
				// A return state of 1 marks success. Any other state shows the server's message as
				// a toast and leaves the rows as they are.
				if (result.getRetState() == 1)
				{
					// A refresh writes page 1 over the rows from the top and caches it under "1";
					// a later page is appended and CURRENTPAGE advances.
					if(reflash)
					saveData(result.getJsonArray(),true);
					else
                    saveData(result.getJsonArray());
				}
				else
				{
					target.toast(result.getMessage());
				}
		
		  }catch (Exception e)
			{	  if(reflash)
				  getData(CURRENTPAGE, true);
				  else
		          getData(CURRENTPAGE);
			}
		   // Sent on every path, so the adapter's row count catches up and the spinner stops even
		   // after a failure.
		   handler.sendEmptyMessage(0);
		   return null;
	   }
	}
	
	class GetTourTask extends NetworkWeakAsyncTask<Object, Void, Void, PubActivity>{
	    
	    public GetTourTask(PubActivity target)
	    {
	        super(target);
	    }

	    @Override
	    protected Void doTask(PubActivity target, Object... params){
	        // The page number arrives as a string: "1" on refresh or first open, otherwise
	        // tourCurr.
	        String num = (String) params[0];
	        try
	        {
	            IResult result = accountService.getTourlist(app.getAccountID(), app.getUserKey(), num);
	            if (result.getRetState() == 1)
	            {
	            	// When no tours exist yet, page 1 is appended; starting from tourCurr 1, it is
	            	// cached under "1" and tourCurr becomes 2. With tours present, page 1
	            	// overwrites rows from the top. Any other page is appended.
	            	if((Tours.size()==0)||!num.equals("1"))
	                saveDataTour(result.getJsonArray());
	            	else
	            	saveDataTour(result.getJsonArray(),true);
	            }
	            else
	            {
	                target.toast(result.getMessage());
	            }
	    }
	     catch (Exception e)
	        {
	         // On failure, the same page is read from the tour cache instead.
	         getTourData(num);
	        }
	        // A message with what 1 tells handler to refresh the tour list, on success or failure.
	        Message mes = new Message();
            mes.what = 1;
            handler.sendMessage(mes);
	        return null;
	    }
	   
	}
	/*
	 * 自定义列表adapter，显示数据
	 */
	class PanoNetAdapter extends BaseAdapter
	{
	    private Context mContext;
		private PullToRefreshSwipeListView listview; 
		private PanoNet panoview;
		ViewHolder viewCache;
		LayoutInflater layoutInflater;

		/**
		 * Rows are read from the activity's dataArray, not from the PanoViews argument. The
		 * constructor also creates the activity's asyncImageLoader.
		 */
		public PanoNetAdapter(Context context, List<PanoNet> PanoViews,PullToRefreshSwipeListView list)
		{
			mContext = context;
			listview = list;
			layoutInflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageLoader(context);
		}
		
		@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				// A new row inflates the layout and keeps its child views in a ViewHolder set as
				// its tag. A recycled row reuses that holder and clears its name first.
				if (convertView == null)
				{
					convertView = layoutInflater.inflate(R.layout.pano_item3, null);
					viewCache = new ViewHolder();
					viewCache.panoimage = (ImageView) convertView.findViewById(R.id.panoimage);
					viewCache.panoname = (TextView) convertView.findViewById(R.id.panoname);
					viewCache.panouser = (TextView) convertView.findViewById(R.id.panoauthor);
					viewCache.panotime = (TextView) convertView.findViewById(R.id.panotime);
					viewCache.info = (ImageButton) convertView.findViewById(R.id.btn_info);
					convertView.setTag(viewCache);
				}else{
					viewCache = (ViewHolder) convertView.getTag();
					resetViewHolder(viewCache);
				}
				panoview = dataArray.get(position);	
	            viewCache.panoname.setText(panoview.getPanoName());
	            // The time view shows the visit count, and the author view shows the like count.
	            viewCache.panotime.setText(String.valueOf(panoview.getVisitCount()));
	            viewCache.panouser.setText(String.valueOf(panoview.getLikeCount()));
	            // Tagging the image view with its thumbnail URL lets the load callback find it
	            // with findViewWithTag. A recycled row now tagged with another URL is not found,
	            // so it keeps its own image.
	            viewCache.panoimage.setTag(panoview.getThumbnail());
	            
				Drawable cachedImage = asyncImageLoader.loadDrawableNet(panoview.getThumbnail(), new AsyncImageLoader.ImageCallback()
	            {
	                public void imageLoaded(Drawable imageDrawable, String imageUrl)
	                {
	                    ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
	                    if (imageViewByTag != null) {
	                    	if(imageDrawable != null)
	                    		imageViewByTag.setImageDrawable(imageDrawable);
	                    }
	                    System.gc();
	                }
	            });
        
	            // Without a cached drawable, the placeholder thumbnail shows until the callback
	            // sets the loaded one.
	            if (cachedImage == null){
	            	viewCache.panoimage.setImageResource(R.drawable.pano_thumbnail);
	              }else
	            	viewCache.panoimage.setImageDrawable(cachedImage);
	           
	             // Tapping the row itself only closes any swiped-open rows.
	             convertView.setOnClickListener(new View.OnClickListener() {
			              public void onClick(View v) {
			            	  listview.closeOpenedItems();
			              }
					});
	             // The info button opens the editor for this row. Here position is the adapter
	             // position, so no offset is applied.
	             viewCache.info.setOnClickListener(new View.OnClickListener() {
	  				@Override
	  				public void onClick(View v) {
	  					 Intent i = new Intent(PubActivity.this, EditName2Activity.class);
	  					           i.putExtra("pano", dataArray.get(position));
	  					           startActivity(i);
	  				}
	  			});

	             // Once the info button has been laid out, its left edge becomes the list's swipe
	             // offset. Before layout, getLeft is 0 and the offset is left alone.
	             if(viewCache.info.getLeft()!=0)
	 			  listview.setLeftOffset(viewCache.info.getLeft());
	             return convertView;
         }
		
	    protected void resetViewHolder(ViewHolder viewHolder) {   
	    	viewCache.panoname.setText(null);  
	    }
		/** Rows as last notified: the tasks add rows off the UI thread, then notify through handler. */
		private int count;

		@Override
		public void notifyDataSetChanged() {
			count = dataArray.size();
			super.notifyDataSetChanged();
		}

		@Override  
		public int getCount() {
			return count;//返回数组的长度
		}
		
		/**
		 * Always returns 0; rows are read from dataArray by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return 0;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private TextView panoname;//全景名称
	    private TextView panouser;
	    private TextView panotime;
	    private ImageView panoimage;//缩略图
	    private ImageButton info;
	}

}
