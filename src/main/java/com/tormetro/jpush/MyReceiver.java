/*
 * Handles JPush broadcasts by matching the intent action string and logging each case. For a
 * custom message, it parses the extra JSON payload. If the user counts as logged in, it raises an
 * app notification and rebroadcasts the message type and id to listeners inside the app. Tapping a
 * notification opens PouringoilUI with the push extras. The context field is set in onReceive just
 * before analysisMsg reads it. If anything in the main branch throws, the catch block checks the
 * action again and only logs, with no parsing or activity launch.
 */
package com.tormetro.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import bean.MsgBean;
import bean.PushMsgBean;

import com.tormetro.utils.AppNotifier;
import com.tormetro.utils.Constants;
import com.tormetro.utils.LogUtils;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.Utils;

import currentorder.unavailable_1.code.PouringoilUI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver{
	private static final String TAG = "JPush";
	/**
	 * Kept as a field so the catch block can still read the extras for its logging.
	 */
	private Bundle bundle;
	/**
	 * Assigned only on the custom-message path, right before analysisMsg, which needs it for
	 * config, notifier and broadcasts.
	 */
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			 bundle = intent.getExtras();
	        Logger.d("JPush",  "[MyReceiver] onReceive - " + intent.getAction());
	        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
	              String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
	            Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
	                    
	      } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
	              Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息Message: " + bundle.getString("cn.jpush.android.MESSAGE"));
	              // Must come before analysisMsg, because that method reads this field rather than
	              // taking the context as a parameter.
	              this.context = context;
	              analysisMsg(bundle.getString("cn.jpush.android.EXTRA"));
	              
	      } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
	        	Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
	            // Bundle.getInt gives 0 when the key is absent.
	            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
	          	Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
	          	
	        //通知类不处理
	    } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
	    		Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
	              //打开自定义的Activity
	              Intent i = new Intent(context, PouringoilUI.class);
	              // Passes all push extras through so the opened screen can read the payload.
	              i.putExtras(bundle);
	              // A receiver context is not an Activity, so NEW_TASK is required to start one;
	              // CLEAR_TOP reuses an existing instance by clearing the activities above it.
	              i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
	              context.startActivity(i);
	           
	      } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
	            Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
	          
	      } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
	          	// Falls back to false when the extra is missing.
	          	boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
	          	Logger.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
	      } else {
	            Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
	      }
		}catch(Exception e){
			// Fallback branch that repeats the dispatch for logging only; a failed custom message
			// is logged here but not parsed.
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
	              String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
	            LogUtils.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
	                    
	      } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
	              LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
	              this.context = context;
	              LogUtils.e("cn.jpush.android.MESSAGE");
	              
	      } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
	        	LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的通知");
	            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
	          	LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
	          	
	        //通知类不处理
	    } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
	    		LogUtils.d(TAG, "[MyReceiver] 用户点击打开了通知");
	 
	           
	      } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
	            LogUtils.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));  
	      } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
	          	boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
	          	LogUtils.d(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
	      } else {
	            LogUtils.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
	      }
		}
	}
	
	/**
	 * Turns the payload into a notification and two broadcasts; for example
	 * {"type":"1","cid":"42"} gives the new-order alert and broadcasts type "1", cid "42", while
	 * types other than 1 or 5 get no alert text.
	 */
	private void analysisMsg(String msg){
		if(!Utils.isEmity(msg)){
			try {
				JSONObject json = new JSONObject(msg);
				MsgBean mb = new MsgBean();
				String type = "";
				String cid = "";
				// Missing keys leave type and cid as empty strings instead of throwing.
				if(json.has("type")){
					type = json.getString("type");
				}
				if(json.has("cid")){
					cid = json.getString("cid");
					LogUtils.e(TAG, cid);
				}
				mb.setType(type);
				mb.setRid(cid);
				// The default "1" means an unset login flag counts as logged in.
				String isLogin = MyConfig.getLogin(context, "login", "islogin", "1");
				if(isLogin.equals("1")){
					PushMsgBean pmb = new PushMsgBean();
					pmb.setType(type);
					pmb.setRid(cid);
					if("1".equals(type)){
						pmb.setAlert("提示加油员有新的订单");
					}else if("5".equals(type)){
						pmb.setAlert("用户已取消订单");
					}
				AppNotifier.getAppNotifier(context).onNewMsg(pmb);
				Intent intent = new Intent(Constants.ACTION_MSG);
				intent.putExtra("type", type);
				intent.putExtra("cid", cid);
					// The same intent goes first to in-process local receivers and then out as a
					// system broadcast.
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					// Set after the local send so the system broadcast reaches only this app's
					// package.
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
