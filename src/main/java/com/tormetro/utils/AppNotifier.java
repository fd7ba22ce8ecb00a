/*
 * Singleton that turns a push message into a status-bar notification. Each notification opens the
 * activity named by ORDERS_SCREEN, with the message's type and getRid() value as extras, and gets
 * an id of its own.
 */
package com.tormetro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import bean.PushMsgBean;

import com.tormetro.yjjy_pos_android.R;

/**
 * Posts a status-bar notification for a push message with an alert text; tapping it opens the
 * current orders screen.
 */
public class AppNotifier {

	private static final String CHANNEL_ID = "yjjy_order";
	private static final String ORDERS_SCREEN = "currentorder.unavailable_1.code.PouringoilUI";

	private static AppNotifier instance;

	private final Context context;
	private final NotificationManager manager;
	private int notifyId = 0;

	private AppNotifier(Context context) {
		// Only the application context is kept, since the singleton outlives any screen.
		this.context = context.getApplicationContext();
		manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized AppNotifier getAppNotifier(Context context) {
		if (instance == null) {
			instance = new AppNotifier(context);
		}
		return instance;
	}

	/** Messages without an alert text (types other than 1 and 5) only refresh the screens: no notification. */
	public void onNewMsg(PushMsgBean msg) {
		if (msg == null || Utils.isEmity(msg.getAlert()) || manager == null) {
			return;
		}
		Intent intent = new Intent().setClassName(context, ORDERS_SCREEN);
		intent.putExtra("type", msg.getType());
		intent.putExtra("cid", msg.getRid());
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// notifyId doubles as the request code, so each notification's PendingIntent stays
		// distinct and UPDATE_CURRENT does not overwrite an earlier one's extras.
		PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// API level O and later require a channel; creating it again with the same id on each
			// message is allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg.getAlert())
				.setTicker(msg.getAlert())
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pi);
		// The first notification gets id 0 and the next gets 1, so new notifications appear beside
		// old ones instead of replacing them.
		manager.notify(notifyId++, builder.build());
	}
}
