package com.tormetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored settings: the access token and the logged-in user (file Constants.CONFIG_NAME), the
 * login flag and other small values in the files the callers name, and receipt templates.
 */
public class MyConfig {

	private static final String KEY_TOKEN = "access_token";
	private static final String USER_PREFIX = "user_";
	private static final String[] USER_KEYS = {"user_id", "station_id", "station_name", "login_name",
			"merchant_name", "is_gun", "is_tube"};

	private static SharedPreferences config(Context context) {
		return context.getSharedPreferences(Constants.CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		return config(context).getString(KEY_TOKEN, "");
	}

	public static void saveToken(Context context, String token) {
		config(context).edit().putString(KEY_TOKEN, token).commit();
	}

	/** The stored user; every known key is present ("" when not stored). Never null. */
	public static Map<String, String> getUserInfo(Context context) {
		SharedPreferences sp = config(context);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : USER_KEYS) {
			map.put(key, "");
		}
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			if (entry.getKey().startsWith(USER_PREFIX) && entry.getValue() instanceof String) {
				map.put(entry.getKey().substring(USER_PREFIX.length()), (String) entry.getValue());
			}
		}
		return map;
	}

	/** Stores each key given; keys not given keep their value. */
	public static void saveUserInfo(Context context, Map<String, String> userInfo) {
		SharedPreferences.Editor editor = config(context).edit();
		for (Map.Entry<String, String> entry : userInfo.entrySet()) {
			editor.putString(USER_PREFIX + entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static void setLogin(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getLogin(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static boolean getConfig(Context context, String file, String key, boolean defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	/**
	 * The receipt template lines stored in the file named (int "listNums", Strings "item_0".."item_n-1",
	 * as ReceiptStyleUI writes them). Empty when nothing is stored.
	 */
	public static ArrayList<String> getDefaultStyle(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		int count = sp.getInt("listNums", 0);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(sp.getString("item_" + i, ""));
		}
		return list;
	}

	/** Replaces the receipt template stored in the file named. */
	public static void saveReceiptStyle(Context context, List<String> list, String name) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.putInt("listNums", list.size());
		for (int i = 0; i < list.size(); i++) {
			editor.putString("item_" + i, list.get(i));
		}
		editor.commit();
	}
}
