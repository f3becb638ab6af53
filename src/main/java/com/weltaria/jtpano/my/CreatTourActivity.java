/*
 * Creates a new tour or edits an existing one, depending on whether a "uuid" extra is present. In
 * create mode, onResume proposes a default name from a counter kept in shared preferences. Saving
 * then inserts a local row through savaTour, sends the same fields with SyncTourTask, stores the
 * returned server ids and links with saveData, and opens EditPanoActivity. In edit mode, getTour
 * loads the row into the fields and getPanoList fills the gallery from the bind table. Saving in
 * edit mode sends an EditTourTask and records the outcome as Uploaded 3 or 4. The tourid field is
 * shared by getTour, saveData and both tasks.
 */
package com.weltaria.jtpano.my;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatTourActivity extends AbstractActivity {
	private Gallery gallery;
	private EditText name, desc;
	private TextView title;
	private LinearLayout album;
	private ImageButton addpano;
	private ImageViewAdapter adapter;
	private TourView tour;
	private ImageButton localleft;
	private Button save,localright;
	/**
	 * Tour counter read in onResume; after an insert, savaTour stores number + 1 so the next
	 * default name moves on.
	 */
	private int number;
	private String uuid, tourid;
	/**
	 * LocalPanoIDs of this tour joined with a trailing comma, for example "5,9,", built by
	 * getPanoList and handed to EditPanoActivity.
	 */
	private String panoList = "";
	private List<PanoNet> data = new ArrayList<PanoNet>();
	private AccountService accountService = new AccountService();
	/**
	 * Default name last proposed by onResume; getTourName falls back to it when the name field is
	 * empty.
	 */
	private String lastname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatour);
		uuid = getIntent().getStringExtra("uuid");
		localleft = (ImageButton) findViewById(R.id.localleft);
		localright=(Button) findViewById(R.id.localright);
		save = (Button) findViewById(R.id.save);
		addpano = (ImageButton) findViewById(R.id.album_btn);
		gallery = (Gallery) findViewById(R.id.gallery);
		name = (EditText) findViewById(R.id.name);
		desc = (EditText) findViewById(R.id.desc);
		title = (TextView) findViewById(R.id.title);
		album = (LinearLayout) findViewById(R.id.album);

		adapter = new ImageViewAdapter(gallery, data);

		gallery.setAdapter(adapter);
		gallery.setSpacing(15);

		// getTour must run before getPanoList and the link check, because both read the tour
		// object it fills.
		if (uuid != null) {
			title.setText(getString(R.string.edit_tour2));
			getTour(uuid);
			getPanoList();
			// A tour that was never synced has no link yet, so there is nothing to copy.
			if (tour.getHtml5Link() == null) {
				localright.setVisibility(View.GONE);
			}
		} else {
			// Create mode has no stored tour yet, so adding panos, the album and copying the link
			// are hidden.
			addpano.setVisibility(View.GONE);
			album.setVisibility(View.GONE);
			localright.setVisibility(View.GONE);
		}

		localleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		localright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy(CreatTourActivity.this, tour.getHtml5Link());
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// savaTour runs first because it generates uuid, which getTourInfo then sends as
				// LocalTourID.
				if (uuid == null) {
					savaTour(0);
					new SyncTourTask(CreatTourActivity.this).execute(getTourInfo());
				} else {
					// tourid is only set when getTour found a row; without one there is no server
					// tour to edit, so the screen just closes.
					if (tourid==null) {
						finish();
					}else {
						Map map=getTourInfo();
						map.put("tourID", tourid);
						new EditTourTask(CreatTourActivity.this).execute(map);
					}
				}
			}
		});

		addpano.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(CreatTourActivity.this,
						EditPanoActivity.class);
				i.putExtra("uuid", tour.getUuid());
				i.putExtra("tourid", tour.getTourID()+"");
				i.putExtra("panolist", panoList);
				startActivity(i);
				finish();
			}
		});
		
		name.addTextChangedListener(new TextWatcher() { 
		    public void onTextChanged(CharSequence s, int start,int before, int count) {               
		     } 
		     
		     public void beforeTextChanged(CharSequence s,int start, int count,int after) {              

		    } 
		     
		     public void afterTextChanged(Editable s) {
		         // Each setText re-fires this watcher, so pasting 25 characters trims to 24, 23,
		         // 22, 21 and 20, with a toast at each step that is still over the limit.
		         if(s.length() >20 ){   
		             toast(getString(R.string.edit_biaotic));
		             name.setText(s.subSequence(0, s.length()-1));
		             name.setSelection(name.getText().length());                              
		        }  
		     }
		    
		    });
		
		desc.addTextChangedListener(new TextWatcher() { 
		    public void onTextChanged(CharSequence s, int start,int before, int count) {               
		     } 
		     
		     public void beforeTextChanged(CharSequence s,int start, int count,int after) {              

		    } 
		     
		     public void afterTextChanged(Editable s) {
		         // Same one-character-at-a-time trimming to 20 characters as for the name.
		         if(s.length() >20 ){   
		             toast(getString(R.string.edit_descc));
		             desc.setText(s.subSequence(0, s.length()-1));
		             desc.setSelection(desc.getText().length());                              
		        }  
		     }
		    
		    });
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(CreatTourActivity.this,
						TourPlayActivity.class);
				// Any gallery position plays the whole tour as a local tour; the clicked position
				// is not used.
				i.putExtra("tour", tour);
				i.putExtra("local", true);
				startActivity(i);
				finish();
			}
		});
	}
	
	public void copy(Context context,String content) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
		Toast.makeText(context, context.getString(R.string.copy_success),
				Toast.LENGTH_SHORT).show();
	}

	private void getPanoList() {
		data.clear();
		Cursor c = null;
		Cursor c2 = null;
		// Bind rows link the tour uuid to PanoIDs; each PanoID is looked up for its own pano row,
		// so the gallery follows the bind cursor's order.
		c = helper.queryBindUuid(tour.getUuid());
		try {
			while (c.moveToNext()) {
				c2 = helper.queryforPanoid(c.getString(c
						.getColumnIndex("PanoID")));
				c2.moveToFirst();
				String panoName = c2.getString(c2.getColumnIndex("PanoName"));
				String thumbnail = c2.getString(c2.getColumnIndex("Thumbnail"));
				String pathSmall = c2.getString(c2
						.getColumnIndex("PanoPathSmall"));
				String id = c2.getString(c2.getColumnIndex("LocalPanoID"));
				data.add(new PanoNet(id, thumbnail, pathSmall, panoName));
				panoList += id + ",";
				c2.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c2 != null) {
				c2.close();
			}
			if (c != null) {
				c.close();
			}
		}
		// Runs even when an exception ends the loop early, so the gallery shows the rows read up
		// to that point.
		adapter.notifyDataSetChanged();
	}

	private String getTourName() {
		String s;
		// In edit mode onResume never sets lastname, so an empty field there yields null.
		if (name.getText().toString().equals("") || name.getText().toString()==null) {
			s=lastname;
		}else {
			s=name.getText().toString();
		}
		
		return s;
	}
	/**
	 * An empty string becomes "0"; any other string, digits or not, is returned as is.
	 */
	private String getNumString(String ss){
		String s=ss;
		if (ss.equals("")) {
			s="0";
		}
		return s;
	}
	/**
	 * Request fields for both sync and edit; TourType and IsPublic are fixed at "0", and
	 * LocalTourID is null if this runs before savaTour has created a uuid.
	 */
	private Map getTourInfo(){
		Map params=new HashMap();
		params.put("TourName", getTourName());
		params.put("TourDetail", desc.getText().toString());
		params.put("TourType", "0");
		params.put("AccountID", app.getAccountID()+"");
		params.put("LocalTourID", uuid);
		params.put("IsPublic", "0");
		return params;
		
	}

	class SyncTourTask extends
			NetworkWeakAsyncTask<Object, Void, Void, CreatTourActivity> {

		public SyncTourTask(CreatTourActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(CreatTourActivity target, Object... params) {
			Map map=(Map) params[0];
			try {
				IResult result = accountService.SyncTour(map,
						app.getAccountID(), app.getUserKey());
				// State 1 passes the returned JSON to saveData; state 0 shows the server message;
				// other states and any exception are dropped without notice.
				int state = result.getRetState();
				if (state == 1) {
					saveData(result.getData().toString());
				}else {
					switch (result.getRetState()) {
					case 0:
						target.toast(result.getMessage());
						break;
					}
				}
			} catch (Exception e) {
			}
			// In every case the screen closes and EditPanoActivity opens; tourid is still null
			// there unless saveData succeeded.
			finish();
			Intent i = new Intent(CreatTourActivity.this,EditPanoActivity.class);
			// Passes this activity's pending result target on to EditPanoActivity.
			i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			i.putExtra("uuid", uuid);
			i.putExtra("tourid", tourid);
			startActivity(i);
			return null;
		}

	}

	/**
	 * up is written to Uploaded only on update: 3 after a successful edit, 4 after a failed one.
	 * An insert always writes 0.
	 */
	void savaTour(int up) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		ContentValues values = new ContentValues();
		values.put("tourName",getTourName());
		values.put("tourDetail", desc.getText().toString());
		values.put("tourType", 0);
		values.put("CreateTime", date);
		values.put("AccountID",app.getAccountID());
		values.put("tourState", "0");
		if (uuid == null) {
			// Storing the new id in the field makes getTourInfo and saveData address this row
			// afterwards.
			uuid = UUID.randomUUID().toString();
			values.put("uuid", uuid);
			values.put("Uploaded", 0);
			helper.getWritableDatabase();
			helper.insertTours(values);
			SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			// Advances the counter only on insert; with number 3 the stored value becomes 4.
			ed.putInt("tour", number + 1);
			ed.commit();
		} else {
			values.put("Uploaded", up);
			helper.getWritableDatabase();
			helper.updateTour(values, uuid);
		}
	}

	void getTour(String uuid) {
		tour = new TourView();
		Cursor c = null;
		c = helper.queryTourForuuid(uuid);
		// If no row matches, tour stays empty, tourid stays null and setinfo fills the fields from
		// the empty tour.
		if (c.moveToFirst()) {
			tour.setTourID(c.getInt(c.getColumnIndex("tourID")));
			tourid=tour.getTourID()+"";
			tour.setUuid(c.getString(c.getColumnIndex("uuid")));
			tour.setTourName(c.getString(c.getColumnIndex("tourName")));
			tour.setTourDetail(c.getString(c.getColumnIndex("tourDetail")));
			tour.setHtml5Link(c.getString(c.getColumnIndex("Html5Link")));
		}
		c.close();
		setinfo();
	}

	private void setinfo() {
		name.setText(tour.getTourName());
		desc.setText(tour.getTourDetail());
	}

	/**
	 * The default name is rebuilt on every resume, in create mode only, and shown unless the user
	 * has changed the name; number is kept so savaTour can advance the counter.
	 */
	@Override
	protected void onResume() {
		if (uuid == null) {
			SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano",	Context.MODE_PRIVATE);
			number = sp.getInt("tour", 0);
			boolean typed = lastname != null && !name.getText().toString().equals(lastname);
			// With a stored counter of 3, the proposal is the roma string followed by 4; after a
			// save stores 4, the next resume proposes 5.
			lastname=getString(R.string.roma)+(number + 1);
			if (!typed) {
				name.setText(lastname);
			}
		}
		super.onResume();
	}
	
	class EditTourTask extends NetworkWeakAsyncTask<Object, Void, Void, CreatTourActivity> {

		public EditTourTask(CreatTourActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(CreatTourActivity target, Object... params) {
			try {
				Map map=(Map) params[0];
				IResult result = accountService.EditTour(map,app.getAccountID(), app.getUserKey());
				// RetState 1 marks the row as uploaded (3), the same mark saveData uses. Any other
				// state or an exception marks it 4, and the screen closes either way.
				if (result.getRetState()==1) {
					savaTour(3);
					finish();
				}else {
					savaTour(4);
					finish();
				}
			} catch (Exception e) {
				savaTour(4);
				finish();
			}
			return null;
		}

	}
	
	private void saveData(String result){
		helper.getWritableDatabase();
		try {
			JSONObject obj = new JSONObject(result);
			ContentValues values = new ContentValues();
			// Assigned before doTask builds its intent, so EditPanoActivity receives the server
			// tour id.
			tourid=obj.getString("TourID");
			values.put("tourID", tourid);
			values.put("tourSN", obj.getString("TourSN"));
			values.put("FlashLink", obj.getString("FlashLink"));
			values.put("Html5Link", obj.getString("Html5Link"));
			values.put("Uploaded", 3);// 已上传到线上了
			helper.updateTour(values, uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
