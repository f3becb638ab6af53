/*
 * Hosts five tab activities in a TabHost driven by a row of radio buttons, swapping each button's
 * top icon between selected and normal drawables as the choice changes. The "my" and "user" tabs
 * need app.isOnline(); when offline, choosing them opens LoginActivity instead. A broadcast whose
 * action is this class's name lets other screens switch tabs or hide and show the button row. A
 * location client fetches one fix, stores latitude and longitude on the application as strings,
 * and stops. At creation a background task empties two external-storage cache folders when either
 * holds over 100 entries.
 */
package com.weltaria.jtpano;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.io.IOException;

@SuppressLint("ResourceAsColor")
public class MainTab extends ActivityGroup implements CompoundButton.OnCheckedChangeListener{
	protected JtApplication app;
	private Intent myIntent,pubIntent,userIntent,moreIntent,cameIntent;
	private ShowTabReceiver showTabReceiver;
	private TabHost mHost;
	private RadioGroup mainRG;
	private RadioButton rbtn1,rbtn2,rbtn3,rbtn4,rbtn5;
	/**
	 * Tag of the tab last shown; onResume hands it to chroeCheck to re-check the matching button.
	 */
	private String current;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * True only after the camera button is chosen; onResume then switches to "my" if online.
	 */
	private boolean cameraPicked;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		rbtn1=(RadioButton) findViewById(R.id.radio_button1);
		rbtn2=(RadioButton) findViewById(R.id.radio_button2);
		rbtn3=(RadioButton) findViewById(R.id.radio_button3);
		rbtn4=(RadioButton) findViewById(R.id.radio_button4);
		rbtn5=(RadioButton) findViewById(R.id.radio_button5);
		mainRG = (RadioGroup) findViewById(R.id.main_radio);
		// initTabs must run before setupIntent, which reads mHost and the intents it creates.
		initTabs();
		// Listeners go on before the setChecked calls below, so those calls also run
		// onCheckedChanged.
		initRadios();
		setupIntent();
		
		// Senders must use this class's full name as the action for the receiver to get their
		// broadcast.
		showTabReceiver=new ShowTabReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(MainTab.class.getName());  		
		registerReceiver(showTabReceiver, intentFilter); 
		
		// Must be set before the setChecked calls below, because the listener they trigger reads
		// app.
		app=(JtApplication) getApplication();

		// The client must exist before initLocation, which sets its options.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setAccessKey("YOUR_BAIDU_ACCESS_KEY");
		mLocationClient.registerLocationListener(myListener); 
		initLocation();

		// Offline, the app opens on the public tab, since "my" needs a login.
		if (app.isOnline()) {
			// 选中第一个
			rbtn1.setChecked(true);
			Drawable myDrawable = getResources().getDrawable(R.drawable.mine_btn_sel);
			rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			myDrawable = getResources().getDrawable(R.drawable.public_btn_nor);
			rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			// The camera button shows no top icon in either start state.
			rbtn3.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
			myDrawable = getResources().getDrawable(R.drawable.profile_btn_nor);
			rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			myDrawable = getResources().getDrawable(R.drawable.more_btn_nor);
			rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			
			mHost.setCurrentTabByTag("my");
			current="my";
		}
		else{
			//选中第二个
			rbtn2.setChecked(true);
			Drawable myDrawable = getResources().getDrawable(R.drawable.mine_btn_nor);
			rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			myDrawable = getResources().getDrawable(R.drawable.public_btn_sel);
			rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			rbtn3.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
			myDrawable = getResources().getDrawable(R.drawable.profile_btn_nor);
			rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			myDrawable = getResources().getDrawable(R.drawable.more_btn_nor);
			rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
			
			mHost.setCurrentTabByTag("pub");
			current="pub";
		}
		// Runs on every creation, off the main thread.
		ClearCache ccTask = new ClearCache();
		ccTask.execute();
		
	}//onCreate
	
	  /**
	   * setup with the local activity manager is needed because each tab's content is an Intent
	   * run as an embedded activity.
	   */
	  private void initTabs(){  //初始化TabWidget
	        mHost=(TabHost)findViewById(R.id.tabhost);  //注意此处继承的是ActivityGroup
	        mHost.setup(getLocalActivityManager());
	        myIntent=new Intent(this,MyActivity.class);
	        pubIntent=new Intent(this,PubActivity.class);
	        cameIntent=new Intent(this,CameraChoseActivity.class);
	        userIntent=new Intent(this,UserActivity.class);
	        moreIntent=new Intent(this,MoreActivity.class);
	    }
	  
	    /**
	     * Asks for GPS, address data and "bd09ll" coordinates, and turns off cached fixes.
	     */
	    private void initLocation(){	
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.disableCache(true);// 禁止启用缓存定位
			mLocationClient.setLocOption(option);
	    }
	    
	    
	    
	    @Override
	    protected void onDestroy() {
	    	// unregisterReceiver throws if the receiver is not registered; the exception is
	    	// dropped so onDestroy still finishes.
	    	try {
				unregisterReceiver(showTabReceiver);		
		     } 
		    catch (Exception e) { }
			System.gc();
			super.onDestroy();
	    }

	    private void initRadios(){   //初始化RadioButton，并设置其监听器
	        rbtn1.setOnCheckedChangeListener(this);
	        rbtn2.setOnCheckedChangeListener(this);
	        rbtn3.setOnCheckedChangeListener(this);
	        rbtn4.setOnCheckedChangeListener(this);
	        rbtn5.setOnCheckedChangeListener(this);
	    }

	    
	    private void setupIntent(){  //创建Intent，并设置TabSpec
	        mHost.addTab(buildTabSpec("my", "aaaa",R.drawable.ic_launcher, myIntent));
	        mHost.addTab(buildTabSpec("pub", "aaaa", R.drawable.ic_launcher, pubIntent));
	        mHost.addTab(buildTabSpec("camera", "bbbbbb", R.drawable.ic_launcher, cameIntent));
	        mHost.addTab(buildTabSpec("user", "bbbbbb", R.drawable.ic_launcher, userIntent));
	        mHost.addTab(buildTabSpec("more", "bbbbbb",R.drawable.ic_launcher, moreIntent));
	    }
	    
	    /**
	     * Clears the selected state, not the checked state, of every button but the camera one.
	     */
	    private void clearcheck(){
	    	rbtn1.setSelected(false);
	    	rbtn2.setSelected(false);
	    	rbtn4.setSelected(false);
	    	rbtn5.setSelected(false);
	    }
	    
	    /**
	     * Re-checks the button for current, which also runs onCheckedChanged and redraws icons.
	     * "camera" matches no branch, so nothing is re-checked after the camera tab; current is
	     * set in onCreate, so it is never null here.
	     */
	    private void chroeCheck(){
	    	if(current.equals("my")){
	    		rbtn1.setChecked(true);
	    		rbtn1.setSelected(true);
	    	}
	    	else if(current.equals("pub")){
	    		rbtn2.setChecked(true);
	    		rbtn2.setSelected(true);
	    	}
	    	else if(current.equals("user")){
	    		rbtn4.setChecked(true);
	    		rbtn4.setSelected(true);
	    	}
	    	else if(current.equals("more")){
	    		rbtn5.setChecked(true);
	    		rbtn5.setSelected(true);
	    	}
	    }
	    

	    @SuppressLint("ResourceAsColor")
		@Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        if(isChecked){
	        	switch(buttonView.getId()){
	        	case R.id.radio_button1:	//我的			        			        	
	        		if (app.isOnline()) {     		
			        	clearcheck();
			        	cameraPicked=false;
			        	Drawable myDrawable = getResources().getDrawable(R.drawable.mine_btn_sel);
						rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
						myDrawable = getResources().getDrawable(R.drawable.public_btn_nor);
						rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
						myDrawable = getResources().getDrawable(R.drawable.profile_btn_nor);
						rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
						myDrawable = getResources().getDrawable(R.drawable.more_btn_nor);
						rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
						mHost.setCurrentTabByTag("my");
						current="my";
			        } 
	        		else
	        		{
	        			rbtn1.setChecked(false);
	        			Intent i=new Intent(this,LoginActivity.class);      			
	            		startActivity(i);
	        		}
					break; 
	        		
	        	// The public tab needs no login.
	        	case R.id.radio_button2:		        		
	        		clearcheck();
	        		cameraPicked=false;
	        		// Cases in one switch share a scope, so the cases below reuse this variable by
	        		// assignment.
	        		Drawable myDrawable = getResources().getDrawable(R.drawable.mine_btn_nor);
					rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.public_btn_sel);
					rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.profile_btn_nor);
					rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.more_btn_nor);
					rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					mHost.setCurrentTabByTag("pub");	
					current="pub";
	        		
	        		break;
	        	// Shows the camera tab and sets cameraPicked, so the next onResume moves to "my"
	        	// when online.
	        	case R.id.radio_button3: 
	        		 
	        		clearcheck();
	        		cameraPicked=true;
	        		myDrawable = getResources().getDrawable(R.drawable.mine_btn_nor);
					rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.public_btn_nor);
					rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.profile_btn_nor);
					rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.more_btn_nor);
					rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
	        			        				
					current="camera";
					mHost.setCurrentTabByTag("camera");
            		break;
	        	// Like button 1, the profile tab needs a login; offline it is unchecked and the
	        	// login screen opens.
	        	case R.id.radio_button4:
	        		
	        		if (app.isOnline()) {				        			
	        			clearcheck();
	        			cameraPicked=false;
	        			myDrawable = getResources().getDrawable(R.drawable.mine_btn_nor);
						rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
						myDrawable = getResources().getDrawable(R.drawable.public_btn_nor);
						rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
						myDrawable = getResources().getDrawable(R.drawable.profile_btn_sel);
						rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
						myDrawable = getResources().getDrawable(R.drawable.more_btn_nor);
						rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);	
						mHost.setCurrentTabByTag("user");					
						current="user";
	        		} 
	        		else {
	        			rbtn4.setChecked(false);
	        			Intent i=new Intent(this,LoginActivity.class);      			
	            		startActivity(i);
	        		}
					break;
	        	// The "more" tab needs no login.
	        	case R.id.radio_button5: 
	        		
	        		clearcheck();
	        		cameraPicked=false;
	        		myDrawable = getResources().getDrawable(R.drawable.mine_btn_nor);
					rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.public_btn_nor);
					rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.profile_btn_nor);
					rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
					myDrawable = getResources().getDrawable(R.drawable.more_btn_sel);
					rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);					
					mHost.setCurrentTabByTag("more");
					current="more";
					break;
				default:
					break;
				}//switch
			}//if(ischecked)
		}//oncheckedchanged()
	    
	    /**
	     * Builds one tab from its tag, a text label with an icon as indicator, and the Intent to
	     * run as content.
	     */
	    private TabHost.TabSpec buildTabSpec(String tag,String resLabel,int resIcon,final Intent content) {
	    	return mHost.newTabSpec(tag)
	    			.setIndicator(resLabel, getResources().getDrawable(resIcon))//选项卡标签
	    			.setContent(content); //内容
	    	}
	     
	    @Override
	    protected void onPause() {
	    	// onResume starts the client again while no fix is stored.
	    	mLocationClient.stop();
	    	super.onPause();
	    }
	    
		@Override
		protected void onResume() {
			// After the camera tab, coming back while online lands on "my"; otherwise the last
			// tab's button is re-checked.
			if(cameraPicked && app.isOnline()){
				rbtn1.setChecked(true);
				Drawable myDrawable = getResources().getDrawable(R.drawable.mine_btn_sel);
				rbtn1.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
				myDrawable = getResources().getDrawable(R.drawable.public_btn_nor);
				rbtn2.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
				myDrawable = getResources().getDrawable(R.drawable.profile_btn_nor);
				rbtn4.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
				myDrawable = getResources().getDrawable(R.drawable.more_btn_nor);
				rbtn5.setCompoundDrawablesWithIntrinsicBounds(null,myDrawable, null, null);
				mHost.setCurrentTabByTag("my");					
				current="my";
			}
			else{
				chroeCheck();
			}
			

			// The client is started only until a latitude is stored; the listener stops it after
			// each callback.
			if(app.getLat()==null) {
				if(mLocationClient!=null){
					mLocationClient.start();
					mLocationClient.requestLocation();
				}
			}
	
			super.onResume();
		}
	    


	    
		/**
		 * The extra "id" picks a tab by tag. With no id, "display" 0 hides the button row, 1 shows
		 * it, and other values do nothing. getExtras is read without a null check, so senders must
		 * attach extras.
		 */
		class ShowTabReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String id = intent.getExtras().getString("id");
				int i=intent.getExtras().getInt("display");
				if(id!=null){
					if(id.equals("my")){
						// Offline, checking the button opens the login screen and the tab stays.
						rbtn1.setChecked(true);
						if (app.isOnline()) {
							mHost.setCurrentTabByTag(id);
						}
					}
					else if(id.equals("pub")){
						// Checking the button runs onCheckedChanged, which already switches the
						// tab; the next call repeats it.
						rbtn2.setChecked(true);
						mHost.setCurrentTabByTag(id);
					}
					else if(id.equals("user")){
						// For "user" the button is checked only when online; offline the login
						// screen opens directly.
						if (app.isOnline()) {							
							rbtn4.setChecked(true);
							mHost.setCurrentTabByTag(id);
						} else {
							Intent tt=new Intent(MainTab.this,LoginActivity.class);	
		            		startActivity(tt);
						}					
					}	
				}
				else
				{
					if(i==0)
					{
						mainRG.setVisibility(View.GONE);
					}
					else if(i==1)
					{
						mainRG.setVisibility(View.VISIBLE);
					}
						
				}

			}
			
		}

		/**
		 * Deletes a tree depth first: every child is removed with deleteThisPath true, and the top
		 * path only when deleteThisPath is true. A directory is deleted only if it is empty after
		 * its children are handled. An empty or null path does nothing. ClearCache passes false,
		 * so the folders stay and only their contents go.
		 */
		public void deleteFolderFile(String filePath, boolean deleteThisPath)
				throws IOException {
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);

				if (file.isDirectory()) {// 如果下面还有文件
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			}
		}
		
		/**
		 * Each folder is emptied once its direct entries exceed 100; 100 entries stay, 101 clear
		 * all. Nested files are not counted.
		 */
		class ClearCache extends AsyncTask<String, Integer, String> {
			String cache1 = Environment.getExternalStorageDirectory().toString()
					+ "/JTPano/Imgcach/";
			String cache2 = Environment.getExternalStorageDirectory().toString()
					+ "/JTPano/PanoCache/";

			@Override
			protected String doInBackground(String... params) {
				File file1 = new File(cache1);

				// If Imgcach lists as null, the exception lands in the outer catch and PanoCache
				// is not checked in this run.
				try {
					if (file1.listFiles().length > 100) {
						try {
							deleteFolderFile(cache1, false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					File file2 = new File(cache2);
					if (file2.listFiles().length > 100) {
						try {
							deleteFolderFile(cache2, false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {

				}
				return null;

			}

		}
		
		/**
		 * Receives fixes from the location client started in onResume.
		 */
		class MyLocationListener implements BDLocationListener {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first callback gives one fix per start; onResume starts again
				// only while no latitude is stored.
				mLocationClient.stop();
	
				// A null result leaves the stored coordinates as they were.
				if (location != null) {
					// Receive Location
					app.setLat(Double.toString(location.getLatitude()));
					app.setLng(Double.toString(location.getLongitude()));
				}
			}

			/**
			 * Point-of-interest results are not used.
			 */
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		}


}
