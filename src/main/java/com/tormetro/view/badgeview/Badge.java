package com.tormetro.view.badgeview;

import android.view.View;

/**
 * A count bubble drawn on a target view.
 */
public interface Badge {

	/** Shows the number; 0 hides the bubble. */
	Badge setBadgeNumber(int number);

	int getBadgeNumber();

	Badge bindTarget(View target);
}
