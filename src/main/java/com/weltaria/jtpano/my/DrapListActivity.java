/*
 * Shows the panos whose ids arrive in the "list" extra in a draggable list, so the user can set
 * their order in a tour. The adapter is given dataArray, and onResume rebuilds that list from the
 * database in the extra's order. Back returns to EditPanoActivity with the loaded local ids.
 * Confirm saves dataArray's order: a tour without a server id only has its local bind rows
 * rewritten by getTo and returns RESULT_OK. Otherwise the PanoIDs are sent with UpdateTourPano
 * under a progress dialog, and getTo runs only when the server accepts.
 */
package com.weltaria.jtpano.my;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.MyActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.view.DragListAdapter;
import com.weltaria.jtpano.view.MyDragListView;

import java.util.ArrayList;
import java.util.List;

public class DrapListActivity extends AbstractActivity {
	private MyDragListView mExampleList;
	public List<PanoNet> dataArray = new ArrayList<PanoNet>();
	private DragListAdapter mExampleArrayAdapter;
	private ImageButton left, right;
	/**
	 * Ids from the "list" extra, each looked up with queryForUrl in getFileDirfordb2.
	 */
	private ArrayList select;
	private ProgressDialog dialog;
	private String uuid, tourID;
	/**
	 * panolist joins server PanoIDs without a trailing comma; panoList2 joins LocalPanoIDs with
	 * one, in the same form CreatTourActivity passes.
	 */
	private String panolist = "", panoList2 = "";
	private AccountService accountService = new AccountService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draplist);
		left = (ImageButton) findViewById(R.id.localleft);
		right = (ImageButton) findViewById(R.id.localright);
		select = getIntent().getIntegerArrayListExtra("list");
		mExampleList = (MyDragListView) findViewById(R.id.draglist2);
		mExampleArrayAdapter = new DragListAdapter(getApplicationContext(),
				mExampleList, dataArray);
		mExampleList.setAdapter(mExampleArrayAdapter);
		uuid = getIntent().getStringExtra("uuid");
		tourID = getIntent().getStringExtra("tourid");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrapListActivity.this,
						EditPanoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra("uuid", uuid);
				intent.putExtra("tourid", tourID);
				intent.putExtra("panolist", panoList2);
				startActivity(intent);
				finish();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no pano rows loaded (e.g. the panos were deleted meanwhile) there is no order
				// to save, and the tour keeps its panos.
				if (dataArray.isEmpty()) {
					toast(getString(R.string.no_pano));
					return;
				}
				// A null or "0" id means the tour has no server copy, so only the local bind rows
				// change.
				if (tourID == null || tourID.equals("0")) {
					getTo();
					Intent intent = new Intent(DrapListActivity.this,
							MyActivity.class);
					intent.putExtra("uuid", uuid);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					shouDialog();
					getpanolist();
					new UpdateTourPano(DrapListActivity.this).execute(tourID,
							panolist);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		// Rebuilt on every resume from select, so the list reflects the current database rows.
		getFileDirfordb2();
		mExampleArrayAdapter.notifyDataSetChanged();
		super.onResume();
	}

	public void getFileDirfordb2() {
		dataArray.clear();
		panoList2 = "";
		Cursor c = null;
		helper.getReadableDatabase();
		try {
			// Ids with no matching row are skipped; an exception ends the loop silently, leaving a
			// partial list.
			for (int i = 0; i < select.size(); i++) {
				c = helper.queryForUrl((String) select.get(i));
				if (c.moveToFirst()) {
					String name = c.getString(c.getColumnIndex("PanoName"));
					String url = c.getString(c.getColumnIndex("Thumbnail"));
					String path = c.getString(c.getColumnIndex("PanoPath"));
					String time = c.getString(c.getColumnIndex("ShootTime"));
					String guid = c.getString(c.getColumnIndex("Guid"));
					String id = c.getString(c.getColumnIndex("LocalPanoID"));
					String panoid = c.getString(c.getColumnIndex("PanoID"));
					int upload = c.getInt(c.getColumnIndex("Uploaded"));
					dataArray.add(new PanoNet(name, time, url, path, guid,
							panoid, id, upload));
					panoList2 += id + ",";
				}
				c.close();
			}
		} catch (Exception e1) {
		}
	}

	private void getpanolist() {
		panolist = "";
		for (int i = 0; i < dataArray.size(); i++) {
			panolist += dataArray.get(i).getPanoID() + ",";
		}
		// Drops the trailing comma: PanoIDs 12 and 7 give "12,7," and then "12,7". The isEmpty
		// check on confirm keeps this from running on an empty list.
		panolist = panolist.substring(0, panolist.length() - 1);
	}

	class UpdateTourPano extends
			NetworkWeakAsyncTask<Object, Void, Void, DrapListActivity> {

		public UpdateTourPano(DrapListActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(DrapListActivity target, Object... params) {
			try {
				String id = (String) params[0];
				String list = (String) params[1];
				IResult result = accountService.UpdateTourPano(
						app.getAccountID(), app.getUserKey(), id, list);
				// Sent before the result is checked, so the dialog closes on success and on
				// failure alike.
				myhandler.sendEmptyMessage(0);
				if (result.getRetState() == 1) {
					// The local binds are rewritten only after the server accepts the new order.
					getTo();
					finish();
				} else {
					target.toast(result.getMessage());
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
				myhandler.sendEmptyMessage(0);
			}
			return null;
		}

	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper and
	 * can dismiss the dialog there.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	protected void shouDialog() {
		// The first call creates and shows the dialog; later calls show the same instance again.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null,
					getString(R.string.please_waiting));
		} else {
			dialog.show();
		}
	}

	public void getTo() {
		helper.getWritableDatabase();
		// Deleting and then re-inserting in list order leaves the bind rows in the new order,
		// which CreatTourActivity.getPanoList reads back.
		helper.deleteBindForTour(uuid);
		panolist = "";
		for (int i = 0; i < dataArray.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("TourUUID", uuid);
			values.put("PanoID", dataArray.get(i).getPanoID());
			panolist += dataArray.get(i).getPanoID() + ",";
			helper.insertBind(values);
		}
		panolist = panolist.substring(0, panolist.length() - 1);
		ContentValues value = new ContentValues();
		value.put("panoCount", dataArray.size());
		value.put("tourState", "1");
		// The first pano in the chosen order supplies the tour's face thumbnail.
		value.put("tourFacePano", dataArray.get(0).getThumbnail());
		value.put("panoList", panolist);
		helper.updateFacePanoid(value, uuid);
	}

}
