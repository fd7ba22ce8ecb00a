/*
 * Date-picker screen built on a CalendarView that returns the chosen date to its caller as an
 * Intent extra named date, in year-month-day form. Selecting a day updates the header labels and
 * stores the date string, while the header buttons move the calendar by year or month or back to
 * today. Setup already stores today's date as an OK result, and confirm overwrites it with the
 * selected date unless that date is later than today. The year-select view opens from the month
 * label, but only once the calendar layout is expanded.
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

public class StaretDateActivity extends BaseUI implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, View.OnClickListener {

    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextLunar;
    TextView mTextCurrentDay;
    CalendarView mCalendarView;
    RelativeLayout mRelativeTool;
    private int mYear;
    CalendarLayout mCalendarLayout;
    private String Selecteddate;
    private TextView tv_pre_year, tv_pre_month, tv_next_month, tv_next_year, tv_today, tv_confirm;

    /**
     * Starts the screen with plain startActivity, so no result comes back to this caller. A caller
     * that needs the date must start it for a result itself.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, StaretDateActivity.class);
        context.startActivity(intent);
    }


    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月");
        mTextYear.setText(calendar.getYear() + "年" + "");
        mYear = calendar.getYear();
        // Month and day are not zero-padded, so the third of March reads as year-3-3. The confirm
        // check parses this with a yyyy-MM-dd format, which accepts single-digit fields between
        // the dashes.
        Selecteddate = mYear + "-" + calendar.getMonth() + "-" + calendar.getDay();
    }


    @Override
    public void onYearChange(int year) {
        // On a year change the month label shows the bare year, without the 月 suffix.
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
        setTitle("时间选择");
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
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on a collapsed calendar only expands it. The year-select view
                // opens on a later tap at mYear, with the year and lunar labels hidden.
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


        // Because an OK result with today's date is set here, leaving through back(), which only
        // calls finish, still hands today's date to the caller.
        Intent intent = new Intent();
        intent.putExtra("date", mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth() + "-" + mCalendarView.getCurDay());
        setResult(RESULT_OK, intent);

        // This is assigned after the month-label listener is registered, which works because the
        // listener only reads it on a click.
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);

        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()) + "年" + "");
        // mYear tracks the shown year and is changed by the year buttons and by each selection.
        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月");

    }


    @Override
    protected void prepareData() {

    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pre_year:
                // The year is decremented before scrolling, and the target keeps today's month and
                // day rather than the selected ones.
                mCalendarView.scrollToCalendar(--mYear, mCalendarView.getCurMonth(), mCalendarView.getCurDay());
                break;
            case R.id.tv_pre_month:
                mCalendarView.scrollToPre();
                break;
            case R.id.tv_next_year:
                mCalendarView.scrollToCalendar(++mYear, mCalendarView.getCurMonth(), mCalendarView.getCurDay());
                break;
            case R.id.tv_next_month:
                mCalendarView.scrollToNext();
                break;
            case R.id.tv_today:
                mCalendarView.scrollToCurrent();
                break;
            // A date after today is refused with a toast; the screen stays open for another pick.
            case R.id.tv_confirm:          //开始日期不能大于当前日期
                try {
                    if (Selecteddate != null) {
                        // Both strings parse to midnight of their day, so picking today compares
                        // equal and is accepted. Only a strictly later day is refused.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        Date currentDate = df.parse(DataUtils.getCurrDate("yyyy-MM-dd"));      //当前日期
                        Date dt2 = df.parse(Selecteddate);                     //开始日期
                        if (dt2.getTime() > currentDate.getTime()) {
                            MyApplication.getInstance().showToast("开始日期不能大于当前日期");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("date", Selecteddate);
                        setResult(RESULT_OK, intent);
                    } else {
                        // No day was ever selected, so today's date from the calendar is returned.
                        Intent intent = new Intent();
                        intent.putExtra("date", mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth() + "-" + mCalendarView.getCurDay());
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } catch (Exception e) {
                    // A parse failure lands here before finish, so the screen stays open.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void back() {
        finish();
    }
}
