/*
 * Builds the "more" screen as three stacked tables of tappable rows plus a hidden button, and
 * routes each tap by the row's visible text to feedback, store review, help, about pages, an
 * update check, cache clearing or login and logout. showTable fills ll_main in a fixed order, and
 * setLogin later relies on that order to find the login row; onResume re-labels that row from the
 * app's online state. The Update task stores the server's version, download link and notes in
 * fields via getAppNew. It then posts to dialogHand so that creteDialog, which reads those fields,
 * runs on the thread that created the handler. Cache clearing goes through a confirm dialog and
 * deleteDir.
 */
package com.weltaria.jtpano;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.more.AboutActivity;
import com.weltaria.jtpano.more.AboutPanoActivity;
import com.weltaria.jtpano.more.HelpActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.view.MySlipSwitch;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends AbstractActivity 
{
	/**
	 * Created in onCreate; Update posts an empty message here, and any message, whatever its
	 * content, opens the new-version dialog.
	 */
	private Handler dialogHand;
	/**
	 * Filled by getAppNew from the update reply and read later by creteDialog, so they stay null
	 * until a check has parsed a reply.
	 */
	private String apkurl,updateInfo;
	/**
	 * Set in onCreate and returned by getinstance; holds the most recently created screen, and is
	 * null before the first onCreate.
	 */
	private static MoreActivity instance;
	private LinearLayout ll_main;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Third table: cache clearing, then a second row whose text setLogin replaces with the login
	 * or logout label.
	 */
	private static final  int[] MSG_3 = {R.string.more_clear, R.string.link}; 
	//关于镜头和其他产品
	private static final  int[] MSG_0 = {R.string.more_aboutlens,R.string.more_otherproducts }; 
	//反馈   评价  帮助 关于  检测版本 
	private static final int[] MSG_1 = {R.string.more_requireandfeedback, R.string.more_giveusreview,
																	 R.string.more_help,R.string.more_about,R.string.more_checkupdate};
	/**
	 * Consumed in order through count across all three tables: two for MSG_0, five for MSG_1 and
	 * two for MSG_3, so these nine entries must line up with the row order in showTable.
	 */
	private static final  int[] image={R.drawable.lense,R.drawable.else_producr,R.drawable.requst,R.drawable.comment,R.drawable.help,R.drawable.about,R.drawable.detect,R.drawable.clear_cache,R.drawable.log_out};
	private TableLayout tableLayout;
	private Button loginout;
	private MySlipSwitch slip;
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//隐藏顶部状态栏，让菜单充满整个屏幕
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Must come before setContentView; Android rejects window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//隐藏标题	    
		setContentView(R.layout.activity_more); 
		instance=this;
		
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		loginout=new Button(this);
		loginout.setTextColor(getResources().getColor(R.color.white));
		loginout.setTextSize(18);
		// Starts invisible, but INVISIBLE still takes space, so it keeps its margins below the
		// three tables.
		loginout.setVisibility(View.INVISIBLE);
		loginout.setBackgroundResource(R.drawable.save_button);
		
		// Must run before onResume calls setLogin, which looks up the tables by their position in
		// ll_main.
		showTable();
		
		dialogHand = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) {
				creteDialog();
				super.handleMessage(msg);
			}
		};
	}
	
	public static MoreActivity getinstance()
	{
		return instance;
	}
	
	/**
	 * Running index into image shared by getTable and getTable2; it is never reset, so each row
	 * built takes the next drawable and the array needs one entry per row ever built.
	 */
	private int count=0;
	private AccountService accountService = new AccountService();
	public void showTable()
	{
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);// 自适应宽高
	    layoutParams.bottomMargin = 30;// 若前个尺寸转成dp,需要px转dp公式
	    layoutParams.topMargin = 30;
	    
	    //add 3 tableLayout(有respond) & 1 button to ll_main   
	    ll_main.addView(getTable(MSG_0,image), layoutParams);
	    // Order matters: setLogin reads ll_main child 2 as the MSG_3 table.
	    ll_main.addView(getTable2(MSG_1,image), layoutParams);
	    ll_main.addView(getTable2(MSG_3,image), layoutParams);
	    ll_main.addView(loginout, layoutParams);
	    
	    //按钮的位置
	    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams2.height = dip2px(40);
		layoutParams2.topMargin =dip2px(10);
		layoutParams2.bottomMargin=dip2px(70);
		loginout.setLayoutParams(layoutParams2);
	}
	
    /**
     * Converts dp to pixels with the screen density, adding 0.5 before truncation to round: at
     * density 1.5, 10 dp gives 15.5 and then 15 px; at 2.0, 40 dp gives 80 px.
     */
    public int dip2px( float dpValue) {  
        final float scale = getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  

	//setView on TableLayout
	public TableLayout getTable(int[] array,int[] image)
	{
		//获取TableLayout组件对象  
		tableLayout = new TableLayout(MoreActivity.this);
		// layoutParams must already be set by showTable; the same object is shared by every table
		// and by the addView calls.
		tableLayout.setLayoutParams(layoutParams); 
		tableLayout.setStretchAllColumns(true);	//根据设备设置每列宽  
		
		//循环获取配置信息，并加载到TableLayout中  
		for (int i=0;i<array.length;i++)
		{ 
		    // 新建表格行对象  
		    TableRow tableRow = new TableRow(MoreActivity.this);  
		    // 新建表格列对象  
		    View view = getView(array[i],i,array.length,image[count++]);  
		    //在表格中再加入一列  
		    tableRow.addView(view);  
		    // 在表格布局中再加入表格行  
		    tableLayout.addView(tableRow);
		}
		
		return tableLayout;
	}
	
	/**
	 * Builds a table the same way as getTable: one row per string id, each holding the view from
	 * getView and taking the next image through count.
	 */
	public TableLayout getTable2(int[] array,int[] image)
	{
		//获取TableLayout组件对象  
		tableLayout = new TableLayout(MoreActivity.this);
		tableLayout.setLayoutParams(layoutParams);  
		tableLayout.setStretchAllColumns(true);	//根据设备设置每列宽  
		
		//循环获取配置信息，并加载到TableLayout中  
		for (int i=0;i<array.length;i++)
		{ 
		    // 新建表格行对象  
		    TableRow tableRow = new TableRow(MoreActivity.this);  
		    // 新建表格列对象  
		    View view = getView(array[i],i,array.length,image[count++]);  
		    //在表格中再加入一列  
		    tableRow.addView(view);  
		    // 在表格布局中再加入表格行  
		    tableLayout.addView(tableRow);
		}
		return tableLayout;
	}
	
	/**
	 * Inflates one row, wires it to listonClicklistener and picks its background by position: a
	 * lone row or the last row gets more1, and earlier rows get more2. In tables with more than
	 * one row the item is wrapped in a vertical LinearLayout, which setLogin depends on when it
	 * unwraps the login row; a single-row table returns the bare item.
	 */
	public View getView(int msg,int current_Id,int totle_Num,int rid)
	{  
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
	    // 新建一个View对象  
	    View view = LayoutInflater.from(this)
	    	.inflate(R.layout.more_item, null);//导入布局  
	    // 设置view点击事件  
	    view.setOnClickListener(listonClicklistener);
	    view.setFocusable(true);
	    view.setClickable(true);
	    
	    TextView textView=(TextView)view.findViewById(R.id.tv_list_item);
	    ImageView imageview=(ImageView)view.findViewById(R.id.moreimage);
	    imageview.setImageResource(rid);
	    textView.setText(getResources().getString(msg));
	    // 最后一项用 more1 背景，其余用 more2
	    if(totle_Num==1)
	    {
	    	view.setBackgroundResource(R.drawable.more1);
	    }
	    else
	    {
	    	if(current_Id==totle_Num-1)
	    	{
	    		view.setBackgroundResource(R.drawable.more1);
	    	}
	    	else
	    	{
	    		view.setBackgroundResource(R.drawable.more2);
	    	}
	    	linearLayout.addView(view);
	    	view=linearLayout;
	    }
	    return view;  
	}
	
	/**
	 * Builds a row with a MySlipSwitch whose toggles store IsPublic as 1 or 0 in the app's private
	 * preferences; unlike getView it sets no click listener and always wraps the item.
	 */
	public View getView2(int msg,int current_Id,int totle_Num,int rid)
	{  
		LinearLayout linearLayout=new LinearLayout(this);
		LinearLayout.LayoutParams  linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams2.height=1;
		linearLayout.setOrientation(LinearLayout.VERTICAL);
	    // 新建一个View对象  
	    View view = LayoutInflater.from(this)
	    	.inflate(R.layout.more_item2, null);//导入布局  
	    view.setFocusable(true);
	    view.setClickable(false);
	    
	    TextView textView=(TextView)view.findViewById(R.id.tv_list_item);
	    ImageView imageview=(ImageView)view.findViewById(R.id.moreimage);
	    slip = (MySlipSwitch)view.findViewById(R.id.iam);
	    slip.setImageResource(R.drawable.share_btn2, 
			    			  R.drawable.share_btn2,
			    			  R.drawable.share_btn_sel2);
	   imageview.setImageResource(rid);
	    textView.setText(getResources().getString(msg));
	    view.setBackgroundResource(R.drawable.more2);
	    slip.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() 
	    {
			 @Override
			public void onSwitched(boolean isSwitchOn)
			 { 
			     SharedPreferences sp =getSharedPreferences("com.weltaria.jtpano", MODE_PRIVATE); 
			     SharedPreferences.Editor editor = sp.edit();
			     if(isSwitchOn)
			     {
			    	 editor.putInt("IsPublic", 1);//作品公开
			    	 // commit writes synchronously and returns only after the value is stored.
			    	 editor.commit();
			     }
			     else
			     {
			    	 editor.putInt("IsPublic", 0);//作品不公开
			    	 editor.commit();
			     }
			}  
	    });
	    linearLayout.addView(view);
	    view=linearLayout;
	    return view;  
	}
	
	//use for return result of clicking
    View.OnClickListener listonClicklistener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{   
			// Dispatch is by displayed text, so a row's label has to match one of the strings
			// Realize compares against, and changing a string resource changes which branch a row
			// takes.
			TextView tv=(TextView)v.findViewById(R.id.tv_list_item);
			MoreActivity.this.Realize(tv.getText().toString());		
		}
	};
	
	/**
	 * Compares title with each menu string in turn and runs the first match; text that matches
	 * none does nothing.
	 */
	public void Realize(String title)
	{	
		if(title.equals(getResources().getString(R.string.more_requireandfeedback)))
		{
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			
		}
		else if(title.equals(getResources().getString(R.string.more_invitefriends)))
		{
			//实现程序的分享  
			Intent intent = new Intent(Intent.ACTION_SEND);
			String eamil=getString(R.string.more_tellfriendsemailbody);
			//设置邮件主题
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.more_tellfriendsemailsubject));
			//设置邮件正文
			intent.putExtra(android.content.Intent.EXTRA_TEXT, eamil);
			// message/rfc822 narrows the chooser toward mail apps.
			intent.setType("message/rfc822");  
			startActivity(Intent.createChooser(intent, getString(R.string.more_send)));
		}
		else if(title.equals(getResources().getString(R.string.more_followus)))
		{
			Intent i = new Intent(MoreActivity.this,AboutActivity.class);
			i.putExtra("type", "gzwm");
			startActivity(i);
			
		}
		else if(title.equals(getResources().getString(R.string.more_giveusreview)))
		{
			try
			{
				// A market: link needs a store app; without one startActivity throws, and the
				// catch shows a toast instead.
				Uri uri = Uri.parse("market://details?id=com.weltaria.jtpano");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			catch(Exception e)
			{
				Toast.makeText(MoreActivity.this, getString(R.string.more_nofindstore), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(title.equals(getResources().getString(R.string.more_help)))
		{
			Intent i = new Intent(MoreActivity.this,HelpActivity.class);
			startActivity(i);
			
		}
		else if(title.equals(getResources().getString(R.string.more_about)))
		{
			Intent i = new Intent(MoreActivity.this,AboutActivity.class);
			i.putExtra("type", "gy");
			startActivity(i);
		}
		else if(title.equals(getResources().getString(R.string.more_aboutlens)))
		{
			Intent i = new Intent(MoreActivity.this,AboutPanoActivity.class);
			i.putExtra("type", "gyjt");
			startActivity(i);
		}
		else if(title.equals(getResources().getString(R.string.more_otherproducts)))
		{
			Intent i = new Intent(MoreActivity.this,AboutPanoActivity.class);
			i.putExtra("type", "wmdqtcp");
			startActivity(i);
		}
		else if(title.equals(getResources().getString(R.string.more_checkupdate)))
		{
			// Update opens the new-version dialog through dialogHand when the server reports a
			// newer version, and otherwise shows a toast.
			new Update(this).execute();
		}
		else if(title.equals(getResources().getString(R.string.more_clear)))
		{
			creteDialog2();
		}
		else if (title.equals(getResources().getString(R.string.more_logout))) 
		{
			Toast.makeText(MoreActivity.this, getString(R.string.more_loginoutsuccess), Toast.LENGTH_SHORT).show();

			// Logout re-labels the row first, then clears the auto preference, the stored user and
			// JTPano/image.jpg on external storage. Last it marks the app offline and replaces its
			// TestGson with a fresh one.
			setLogin(false);
			// 退出登录
			SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano", MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("auto", false);
			ed.commit();
			helper.deleteUser();
			new File(Environment.getExternalStorageDirectory(), "JTPano/image.jpg").delete();
			
			app.setOnline(false);
			app.setGs(new TestGson());
		} 
		else if (title.equals(getResources().getString(R.string.more_pleaselogin))) 
		{
			
			// Broadcasts with MainTab's class name as the action and id=user, for a receiver
			// registered on that action.
			Intent intent = new Intent();
			intent.setAction(MainTab.class.getName());
			intent.putExtra("id", "user");
			sendBroadcast(intent);
		}
	  }

	@Override
	public void onResume() 
	{
		// Re-labels the login row each time the screen returns, so a login done elsewhere shows up
		// here.
		if (app.isOnline()) 
		{
			setLogin(true);
		} 
		else 
		{
			setLogin(false);
		}
		super.onResume();
	}

	/**
	 * Walks a fixed view path: ll_main child 2 is the MSG_3 table, and row 1 is its second row.
	 * That row holds the LinearLayout wrapper from getView, which holds the inflated
	 * RelativeLayout whose child 2 gets the label. Changing the table order, MSG_3's row count or
	 * the more_item layout breaks these casts. When that child is the row's tv_list_item, clicks
	 * reach the logout or login branch of Realize.
	 */
	private void setLogin(boolean bool) 
	{
		// 第三个表格的第二行为登录/退出项
		TableRow tr=(TableRow)((TableLayout) ll_main.getChildAt(2)).getChildAt(1);
		LinearLayout ll=(LinearLayout) tr.getChildAt(0);
		RelativeLayout rl=(RelativeLayout)ll.getChildAt(0);
		TextView tp = (TextView)rl.getChildAt(2);
		if (bool)
		{
			tp.setText(R.string.more_logout);
		} 
		else 
		{
			tp.setText(R.string.more_pleaselogin); 
		}
	}
	
	private String version;
	/**
	 * Runs the update check, holding the activity as the target of NetworkWeakAsyncTask.
	 */
	class Update extends NetworkWeakAsyncTask<Object, Void, Void, MoreActivity> 
	{
		public Update(MoreActivity target) 
		{
			super(target);
		}

		@Override
		protected Void doTask(MoreActivity target, Object... params) 
		{
			// Version of this build; its first three characters and its character at index 4 are
			// compared with the server's.
			String code = "3.6.5";
			
			try 
			{
				IResult result = accountService.update(code);
				// Must run before the comparison below, which reads version, and before the
				// dialog, which reads apkurl and updateInfo.
				getAppNew(result.toString());
				
				// Compares major.minor as numbers: current 3.6 against server 3.7 gives 3.6 < 3.7,
				// so the dialog opens. With equal prefixes and a server string longer than four
				// characters, the single digits at index 4 are compared: 3.6.5 against 3.6.7
				// compares 5 with 7 and opens the dialog. 3.6.5 against itself, or against a
				// server string of only 3.6, shows the latest-version toast.
				if(Double.valueOf(code.substring(0, 3))<Double.valueOf(version.substring(0, 3)))
				{
					// Hands off to dialogHand so the dialog is built on the thread that created
					// the handler.
					dialogHand.sendMessage(new Message());
				}
				else if(version.length()>4)
				{
					if(code.substring(0, 3).equals(version.substring(0, 3)))
					{
						if(Integer.parseInt(code.substring(4, 5))<Integer.parseInt(version.substring(4, 5)))
						{
							dialogHand.sendMessage(new Message());
						}
						else
						{
							toast(getString(R.string.more_isthelaestversion));
						}
					}
					else
					{
						toast(getString(R.string.more_isthelaestversion));
					}
				}
				else
				{
					toast(getString(R.string.more_isthelaestversion));
				}
			}
			catch (JSONException e)
			{
				// A reply that isn't JSON, or lacks one of the three keys, ends here with the
				// failure toast and no dialog.
				e.printStackTrace();
				toast(getString(R.string.action_failed));
			} 
			
			return null;
		}
	}
	
	/**
	 * getString throws JSONException on a missing key, so when a later key fails, the fields read
	 * before it are already overwritten.
	 */
	public void getAppNew(String result) throws JSONException
	{
		JSONObject obj = new JSONObject(result);
		version=obj.getString("Version");
		apkurl=obj.getString("ApkURL");
		updateInfo=obj.getString("UpdateInfo");
	}
	
	/**
	 * Not cancelable, so the user has to choose: download opens apkurl with ACTION_VIEW, and later
	 * just dismisses.
	 */
	public void creteDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.more_newversion)).setMessage(updateInfo)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.more_download_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkurl));
								startActivity(intent);
							}
						})
				.setNegativeButton(getString(R.string.more_download_later),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		builder.show();
	}
	
	public void creteDialog2() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.notice)).setMessage(getString(R.string.more_clearsure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btn_true),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The && stops early: if clearing Imgcach reports failure,
								// PanoCache is not touched and the failure toast shows.
								if((deleteDir(Environment.getExternalStorageDirectory().toString()+"/JTPano/Imgcach"))&&
								    (deleteDir(Environment.getExternalStorageDirectory().toString()+"/JTPano/PanoCache")))
								{
									toast(getString(R.string.action_success));
								}
								else
								{
									toast(getString(R.string.action_failed));
								}
								
							}
						})
				.setNegativeButton(getString(R.string.btn_cancle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		builder.show();
	}
	
	/**
	 * Deletes every file under path, descending into subdirectories, but removes no directory
	 * itself, so the folder tree stays. A missing path or one listFiles can't list counts as
	 * success. success turns false only when a file directly in this directory fails to delete,
	 * because the recursive call's result is not used.
	 */
	public boolean deleteDir(String path)
	{
		boolean success=true;
	    File dir = new File(path);
	    if (dir.exists())
	    {
			File files[] = dir.listFiles();
			if(files == null)
			{
				return success;
			}
			int len = files.length;
			for (int i = 0; i < len; i++)
			{
				if (files[i].isDirectory())
				{
					//这里注意一点，如果是目录的话需要递归调用
					deleteDir(files[i].getPath());
				}
				else
				{
					boolean ret = files[i].delete();
					
					if(!ret)
					{
						success=false;
					}
				}
			}

	    }
	    else
	    {
	    	success=true;
	    }
	    
	    return success;
	}
	
	
	
}
