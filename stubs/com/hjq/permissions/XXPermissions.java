// Stand-in for the XXPermissions library (com.hjq.permissions.XXPermissions), over the Activity's own permission check and request.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {

	private static final int REQUEST_CODE = 0x4a50;

	private final Activity activity;
	private final Set<String> permissions = new LinkedHashSet<String>();

	private XXPermissions(Activity activity) {
		this.activity = activity;
	}

	public static XXPermissions with(Activity activity) {
		return new XXPermissions(activity);
	}

	public XXPermissions permission(String... names) {
		for (String name : names) {
			permissions.add(name);
		}
		return this;
	}

	/**
	 * Reports on the main thread, as the library does: at once when every permission is held;
	 * otherwise asks the system for the runtime permissions still missing and reports when the
	 * answer comes back. Special permissions (install packages, overlay) are only checked: they
	 * are granted in the system settings.
	 */
	public void request(final OnPermission callback) {
		final List<String> runtime = new ArrayList<String>();
		for (String p : missing(activity, new ArrayList<String>(permissions))) {
			if (!isSpecial(p)) {
				runtime.add(p);
			}
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (runtime.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					report(activity, new ArrayList<String>(permissions), callback);
					return;
				}
				if (activity.isFinishing()) {
					return;
				}
				RequestFragment fragment = new RequestFragment();
				fragment.asked = runtime.toArray(new String[0]);
				fragment.all = new ArrayList<String>(permissions);
				fragment.callback = callback;
				activity.getFragmentManager().beginTransaction().add(fragment, "xxpermissions").commitAllowingStateLoss();
			}
		});
	}

	private static boolean isSpecial(String p) {
		return Permission.REQUEST_INSTALL_PACKAGES.equals(p) || Permission.SYSTEM_ALERT_WINDOW.equals(p);
	}

	private static boolean isGranted(Activity activity, String p) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (Permission.REQUEST_INSTALL_PACKAGES.equals(p)) {
			return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
		}
		if (Permission.SYSTEM_ALERT_WINDOW.equals(p)) {
			return Settings.canDrawOverlays(activity);
		}
		return activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
	}

	private static List<String> missing(Activity activity, List<String> all) {
		List<String> missing = new ArrayList<String>();
		for (String p : all) {
			if (!isGranted(activity, p)) {
				missing.add(p);
			}
		}
		return missing;
	}

	private static void report(Activity activity, List<String> all, OnPermission callback) {
		List<String> denied = missing(activity, all);
		if (denied.isEmpty()) {
			callback.hasPermission(all, true);
			return;
		}
		List<String> granted = new ArrayList<String>(all);
		granted.removeAll(denied);
		if (!granted.isEmpty()) {
			callback.hasPermission(granted, false);
		}
		boolean quick = true;
		for (String p : denied) {
			if (!isSpecial(p) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& activity.shouldShowRequestPermissionRationale(p)) {
				quick = false;
			}
		}
		callback.noPermission(denied, quick);
	}

	/** Invisible fragment that receives the system's answer to the request. */
	public static final class RequestFragment extends Fragment {
		String[] asked;
		List<String> all;
		OnPermission callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (asked == null) {
				// Recreated by the system without its request: nothing to report to.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(asked, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
			if (requestCode != REQUEST_CODE || callback == null) {
				return;
			}
			Activity activity = getActivity();
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (activity != null) {
				report(activity, all, callback);
			}
			callback = null;
		}
	}
}
