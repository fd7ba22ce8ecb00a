package com.tormetro.view.refresh;

public class PullRefreshUtil {

	/** Turns pull-down refresh and pull-up load-more on or off. */
	public static void setRefresh(PullRefreshView view, boolean canRefresh, boolean canLoadMore) {
		view.setRefreshEnable(canRefresh);
		view.setLoadMoreEnable(canLoadMore);
	}
}
