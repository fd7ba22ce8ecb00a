/*
 * Tells whether the running process has a given name, by matching this process's pid against the
 * system's list of running app processes.
 */
package com.tormetro.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.tormetro.MyApplication;

import java.util.List;

public class CourseUtils {
	
	public static boolean resultProcess(String processName) {
		boolean result = false;
		int pid = android.os.Process.myPid();
		String process = getProcessName(MyApplication.getContext(), pid);
		// A failed lookup (a null list or no pid match) yields false. When the lookup succeeds,
		// processName must be non-null.
		if (!TextUtils.isEmpty(process)) {
			if (processName.equals(process)) {
				result = true;
			}
		}
		return result;
	}

	private static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
}
