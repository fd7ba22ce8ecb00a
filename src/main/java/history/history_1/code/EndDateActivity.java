/*
 * Lets the user pick an end date on a month calendar and hands it back as the "enddate" result
 * extra in year-month-day form. findView_AddListener wires the buttons and presets an OK result
 * holding today's date. onCalendarSelect records each reported date, and onMyClick moves the
 * calendar or, on confirm, checks the pick against today before replacing the result and
 * finishing. Leaving without confirming returns the preset.
 */
package history.history_1.code;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.utils.DataUtils;
import com.tormetro.yjjy_pos_android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *	结束日期选择 
 */
public class EndDateActivity extends BaseUI implements CalendarView.OnCalendarSelectListener,
CalendarView.OnYearChangeListener, View.OnClickListener{
	/**
	 * 选择的时间
	 */
	private String SelectedDate;
    /**
     * Starts the screen with startActivity, so the enddate result reaches only callers that launch
     * it for a result.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, EndDateActivity.class));
    }

    TextView mTextMonthDay;

    TextView mTextYear;

    TextView mTextLunar;

    TextView mTextCurrentDay;

    CalendarView mCalendarView;

    RelativeLayout mRelativeTool;

    CalendarLayout mCalendarLayout;
    
	private TextView tv_confirm;
	private TextView tv_pre_month;
	private TextView tv_pre_year;
	private TextView tv_next_month;
	private TextView tv_next_year;
	private TextView tv_today;
    /**
     * Builds a day object carrying a mark colour and text, which is the form CalendarView uses for
     * marked days.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//设置标记的颜色
        calendar.setScheme(text);
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    	
    }

    /**
     * isClick is not checked, so every date the calendar reports as selected becomes SelectedDate.
     * The parts are not zero-padded: month 3, day 5 of year Y gives "Y-3-5", which the yyyy-MM-dd
     * parser in onMyClick still reads.
     */
    @SuppressLint("SetTextI18n")
	@Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
           mTextYear.setVisibility(View.VISIBLE);
            mTextMonthDay.setText(calendar.getMonth() + "月" );
			mTextYear.setText(calendar.getYear() + "年");
            mYear = calendar.getYear();
            SelectedDate=mYear+"-"+calendar.getMonth()+"-"+calendar.getDay();
    }

    /**
     * Year used by the year buttons and the year picker. It starts as today's year and then
     * follows each selection and each year button.
     */
    private int mYear;
    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_simple);
		
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void findView_AddListener() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("时间选择");
		
		mTextMonthDay = (TextView) findViewById(R.id.tv_month);
        mTextYear = (TextView) findViewById(R.id.tv_years);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    	tv_pre_month = (TextView) findViewById(R.id.tv_pre_month);
		tv_pre_year = (TextView) findViewById(R.id.tv_pre_year);
		tv_next_month = (TextView) findViewById(R.id.tv_next_month);
		tv_next_year = (TextView) findViewById(R.id.tv_next_year);
		tv_today = (TextView) findViewById(R.id.tv_today);
        
        
        tv_pre_month.setOnClickListener(this);
        tv_pre_year.setOnClickListener(this);
        tv_next_month.setOnClickListener(this);
        tv_next_year.setOnClickListener(this);
        tv_today.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        // The first tap expands a collapsed calendar, and a tap while expanded opens the year
        // picker at mYear. mCalendarLayout is only assigned below, which works because this
        // handler runs only on a tap.
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                if (mTextLunar != null) {
                    mTextLunar.setVisibility(View.GONE);
                }
                mTextYear.setVisibility(View.GONE);
            }
        });
        // Presets today's date as the result, so closing through back() or without confirming
        // still returns an end date.
        Intent intent = new Intent();
        intent.putExtra("enddate", mCalendarView.getCurYear()+"-"+mCalendarView.getCurMonth()+"-"+mCalendarView.getCurDay());
        setResult(RESULT_OK, intent);
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
         mTextYear.setText(mCalendarView.getCurYear() + "年");
          mYear = mCalendarView.getCurYear();
          mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" );
        

	}

	@Override
	protected void prepareData() {
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
    	case R.id.tv_pre_year:
    		// The year buttons jump to today's month and day in the new year, not to the month on
    		// display. For example, viewing month 9 while today is in month 4, the previous-year
    		// button lands on month 4 of the year before.
    		mYear =mYear-1;
    		mCalendarView.scrollToCalendar(mYear, mCalendarView.getCurMonth(), mCalendarView.getCurDay());
    		break;
    	case R.id.tv_pre_month:
    		mCalendarView.scrollToPre();
    		break;
    	case R.id.tv_next_year:
    		mYear=mYear+1;
    		mCalendarView.scrollToCalendar(mYear, mCalendarView.getCurMonth(), mCalendarView.getCurDay());
    		break;
    	case R.id.tv_next_month:
    		mCalendarView.scrollToNext();
    		break;
    	case R.id.tv_today:
    		mCalendarView.scrollToCurrent();
    		break;
    	case R.id.tv_confirm:
//    		开始日期不能大于当前日期
			try {
				// With no day picked, today's date is returned. A later date is refused with a toast,
				// and the screen stays open.
				if (SelectedDate!=null) {
					// Both dates go through yyyy-MM-dd, so the comparison is by day and today
					// itself passes.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    		Date currentDate= df.parse(DataUtils.getCurrDate("yyyy-MM-dd"));
		    		Date dt2 = df.parse(SelectedDate);
		    		if (dt2.getTime() > currentDate.getTime()) {
		    			MyApplication.getInstance().showToast("结束日期不能大于当前日期");
		    			return;
		    		}
					Intent intent = new Intent();
					intent.putExtra("enddate", SelectedDate);
					setResult(RESULT_OK, intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("enddate", mCalendarView.getCurYear()+"-"+mCalendarView.getCurMonth()+"-"+mCalendarView.getCurDay());
					setResult(RESULT_OK, intent);
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

	}
	/**
	 * 模拟点击了后退键
	 */
	protected void back() {
		finish();
	}
	
}
