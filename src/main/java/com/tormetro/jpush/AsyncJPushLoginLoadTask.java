package com.tormetro.jpush;

import android.content.Context;
import android.os.AsyncTask;

import cn.jpush.android.api.JPushInterface;

import com.tormetro.utils.MyConfig;
import com.tormetro.utils.Utils;

import java.util.Map;

/**
 * Signs the logged-in station in to push: resumes push (logout stops it) and binds the push
 * alias to the stored user so the server can push to this attendant.
 */
public class AsyncJPushLoginLoadTask extends AsyncTask<Void, Void, Void> {

	private static int sequence = 0;

	private final Context context;

	public AsyncJPushLoginLoadTask(Context context) {
		// The starting screen may finish right away, so only the application context is kept.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (JPushInterface.isPushStopped(context)) {
			JPushInterface.resumePush(context);
		}
		Map<String, String> user = MyConfig.getUserInfo(context);
		String userId = user.get("user_id");
		if (!Utils.isEmity(userId)) {
			JPushInterface.setAlias(context, ++sequence, userId);
		}
		return null;
	}
}
