/*
 * Handles JPush broadcasts. A custom message carrying upload results updates the matching local
 * panorama row and sends a broadcast, and a tapped notification opens WelocmeActivity with the
 * push extras. Registration and plain notification arrivals reach this receiver but do nothing.
 */
package com.weltaria.jtpano;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.weltaria.jtpano.utils.DatabaseHelper;

import org.json.JSONObject;

public class TalkReceiver extends BroadcastReceiver {
	private static final String TAG = "TalkReceiver";
    private NotificationManager nm;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The notification manager is fetched on the first broadcast and kept for this receiver
        // instance.
        if (null == nm) {
            nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The custom payload arrives as a JSON string in EXTRA_EXTRA.
            String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
            updatePano(context,msg);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            openNotification(context, bundle);
        }

    }

    /* 打开自定义的Activity*/
    private void openNotification(Context context, Bundle bundle){

        Intent mIntent = new Intent(context, WelocmeActivity.class);
        mIntent.putExtras(bundle);
        // NEW_TASK is required because the context here is not an Activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

     private void processCustomMessage(Context context, Bundle bundle) {
        }
     
     private void unreadMessage(String from,String desc){

   }
     
     /**
      * Reads object "o" from the payload and copies server IDs, share links and the 4k and 2k pano
      * URLs into the local row whose Guid matches. The row is marked Uploaded "3" and IsPublic
      * "0". Bad JSON or any missing key throws and is logged, and then no row is updated and no
      * broadcast is sent.
      */
     private void updatePano(Context context,String result) {
         try{
    	 JSONObject jt = (new JSONObject(result)).getJSONObject("o");
        if(jt!=null){
       	 ContentValues values = new ContentValues();
         values.put("Uploaded", "3");
         values.put("PanoID", jt.getString("ID"));
         values.put("LocalPanoID", jt.getString("panoid"));
         values.put("PanoSN", jt.getString("PanoSN"));
         values.put("Html5Link", jt.getString("Html5Link"));
         values.put("SharePwd", jt.getString("SharePwd"));
         values.put("FlashLink", jt.getString("FlashLink"));
         values.put("Thumbnail", jt.getString("thumbnailUrl"));
         values.put("ThumbnailUrl", jt.getString("thumbnailUrl"));
         values.put("PanoPath", jt.getString("pano4kT2kUrl"));
         values.put("PanoPathSmall", jt.getString("pano2kT1kUrl"));
         values.put("IsPublic", "0");
         DatabaseHelper db2 = new DatabaseHelper(context);
         db2.update(values,"Guid = ?", new String[]{jt.getString("Guid")});
         db2.close();

         Intent intent = new Intent();
         // The broadcast's action is MyActivity's class name with type false, so it reaches
         // receivers registered for that action.
         intent.setAction(MyActivity.class.getName());
         intent.putExtra("type", false);
         context.sendBroadcast(intent);
         }
         } catch (Exception e) { 
             Log.w(TAG, "push not applied", e);
         }
    }
    
  
     
}
