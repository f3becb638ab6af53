/*
 * Shows one tour's name, description and panoramas in a gallery. The tour arrives as the
 * serialized "tour" extra, and "toursn" is sent to TourInfo, which asks AccountService.GetTourInfo
 * for the panorama list. On success, savePano parses the JSON into data and posts message 0 so
 * that handler refreshes the adapter on the thread that created the activity. Tapping any gallery
 * item opens TourPlayActivity with the whole tour and closes this screen; the right button copies
 * the tour's HTML5 link.
 */
package com.weltaria.jtpano.my;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.play.TourPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.scvngr.levelup.views.gallery.AdapterView;
import com.scvngr.levelup.views.gallery.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟漫游创建之二
 */
public class CreatTour2Activity extends AbstractActivity {

	private ImageButton localleft,addpano;//返回按钮,增加全景按钮
	private Button localright;//分享按钮
	private Gallery gallery;//全景列表
	/**
	 * The adapter holds the same list instance as data, so items appended by savePano appear after
	 * notifyDataSetChanged.
	 */
	private ImageViewAdapter adapter;

	private TextView name,desc;//名称，描述
	private TourView tour;
	/**
	 * Filled only by savePano, so the gallery stays empty until a fetch succeeds.
	 */
	private List<PanoNet> data = new ArrayList<PanoNet>();
	private String toursn;
	private AccountService accountService = new AccountService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittour);
		Intent intent=getIntent();
		toursn=intent.getStringExtra("toursn");
		// setinfo, the share button and the gallery click all read tour directly, so the extra
		// must be present.
		tour=(TourView) intent.getSerializableExtra("tour");

		localleft=(ImageButton)findViewById(R.id.localleft);
		localright=(Button)findViewById(R.id.localright);
		addpano=(ImageButton)findViewById(R.id.album_btn);
		gallery=(Gallery)findViewById(R.id.gallery);
		name=(TextView)findViewById(R.id.name);
		desc=(TextView)findViewById(R.id.desc);
		// The add-panorama button is hidden because this screen only views the tour.
		addpano.setVisibility(View.GONE);
		adapter=new ImageViewAdapter(gallery, data);
		gallery.setAdapter(adapter);
		// Name and description come from the extra and appear at once, before the network fetch
		// returns.
		setinfo();
		// toursn is passed as the first parameter, which doTask casts back to String.
		new TourInfo(this).execute(toursn);


		localleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		localright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy(CreatTour2Activity.this, tour.getHtml5Link());

			}
		});



		// The clicked position is ignored; every item opens the whole tour in the player.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(CreatTour2Activity.this,TourPlayActivity.class);
				intent.putExtra("tour", tour);
				intent.putExtra("local", false);
				startActivity(intent);
				// This screen is finished, so pressing back from the player skips it.
				finish();

			}
		});
	}

	/**
	 * Only message 0 triggers an adapter refresh; any other value is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 复制链接
	 * 
	 * @param context
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void copy(Context context, String content) {
		// This version uses android.content.ClipboardManager with its deprecated setText, which is
		// why both suppressions are needed.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
		Toast.makeText(context, R.string.copy_success,
				Toast.LENGTH_SHORT).show();
	}

	private void setinfo(){
		name.setText(tour.getTourName());
		// A null detail falls back to the tour_panodeail placeholder, while an empty string is
		// shown as it is.
		if(tour.getTourDetail()==null){
			desc.setText(R.string.tour_panodeail);
		}else{
			desc.setText(tour.getTourDetail());
		}

	}

	private void savePano(String jsonData) {
		Gson gson = new Gson();
		List<PanoNet> son = gson.fromJson(jsonData,
				new TypeToken<List<PanoNet>>() {
				}.getType());
		// Parsed items are appended without clearing, so a second call adds to the existing list.
		for (int i = 0; i < son.size(); i++) {
			data.add(son.get(i));

		}

		handler.sendEmptyMessage(0);
	}

	class TourInfo extends NetworkWeakAsyncTask<Object, Void, Void, CreatTour2Activity> {

		public TourInfo(CreatTour2Activity target) {
			super(target);
		}

		@Override
		protected Void doTask(CreatTour2Activity target, Object... params) {
			String sn = (String) params[0];
			try {
				IResult result = accountService.GetTourInfo(app.getAccountID(),
						app.getUserKey(), sn);
				// A retState of 1 means success; any other value shows the returned message
				// through target.toast.
				if (result.getRetState() == 1) {
					savePano(result.getJsonArray().toString());
				} else {
					target.toast(result.getMessage());
				}

			} catch (Exception e) {
				// On an exception the trace is only printed, and the list stays unchanged with no
				// message to the user.
				e.printStackTrace();
			}
			return null;
		}
	}
}
