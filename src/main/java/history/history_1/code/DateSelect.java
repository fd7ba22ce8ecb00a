package history.history_1.code;

import android.support.v4.app.FragmentActivity;

/**
 *	日期选择 
 */
public class DateSelect extends FragmentActivity {}
