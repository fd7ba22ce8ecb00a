// Stand-in for the XXPermissions library's result callback (com.hjq.permissions.OnPermission).
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

	/** granted: the permissions held; isAll: every requested permission is held. */
	void hasPermission(List<String> granted, boolean isAll);

	/** denied: the permissions not held; quick: denied for good (the system no longer asks). */
	void noPermission(List<String> denied, boolean quick);
}
