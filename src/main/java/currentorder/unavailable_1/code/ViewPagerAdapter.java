/*
 * Maps the pager's three positions to new fragments: PAGE_TWO and PAGE_THREE get their own
 * fragments, and any other position, including the first, gets the waiting one.
 */
package currentorder.unavailable_1.code;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three pages of PouringoilUI, in tab order: waiting, pouring, finished.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case PouringoilUI.PAGE_TWO:
			return new Fragment_Pouring();
		case PouringoilUI.PAGE_THREE:
			return new Fragment_Finished();
		default:
			return new Fragment_Waitting();
		}
	}

	@Override
	public int getCount() {
		// Fixed at three, matching the pages getItem can build.
		return 3;
	}
}
