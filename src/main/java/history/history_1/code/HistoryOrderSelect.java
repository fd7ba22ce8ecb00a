/*
 * Collects search filters and hands them back to the screen that started it. Tapping a date row
 * opens a picker for a result, and onActivityResult copies the returned date into that row.
 * Tapping the plate prefix toggles a grid of provinces; a pick sets the prefix and hides the grid.
 * The search button reads all fields, returns them with RESULT_OK and closes. listProvice backs
 * both the grid's adapter and its click handler, so a grid position names the same prefix in both.
 */
package history.history_1.code;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetro.BaseUI;
import com.tormetro.utils.DataUtils;
import com.tormetro.yjjy_pos_android.R;

import java.util.Arrays;
import java.util.List;

/**
 * 历史订单筛选条件: start and end date (from StaretDateActivity / EndDateActivity), car plate
 * (province from the grid + number) and phone. Returns "startdate", "enddate", "carno" and "phone"
 * to HistoryOrderList.
 */
public class HistoryOrderSelect extends BaseUI {
	private RelativeLayout rl_starttime, rl_endtime;
	private TextView tv_starttime, tv_endtime, tv_band, tv_seek;
	private EditText et_bandnum, et_phone;
	private GridView gv_provice;
	private ProviceAdapter mProviceAdapter;
	private List<String> listProvice;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.historyorder_select);
	}

	@Override
	protected void findView_AddListener() {
		rl_starttime = (RelativeLayout) findViewById(R.id.rl_starttime);
		rl_endtime = (RelativeLayout) findViewById(R.id.rl_endtime);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_band = (TextView) findViewById(R.id.tv_band);
		tv_seek = (TextView) findViewById(R.id.tv_seek);
		et_bandnum = (EditText) findViewById(R.id.et_bandnum);
		et_phone = (EditText) findViewById(R.id.et_phone);
		gv_provice = (GridView) findViewById(R.id.gv_provice);
		rl_starttime.setOnClickListener(this);
		rl_endtime.setOnClickListener(this);
		tv_band.setOnClickListener(this);
		tv_seek.setOnClickListener(this);
		// A pick marks the cell as chosen in the adapter, shows its text as the prefix and closes
		// the grid.
		gv_provice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mProviceAdapter.changeState(position);
				tv_band.setText(listProvice.get(position));
				gv_provice.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void prepareData() {
		setTitle("筛选条件");
		// Both dates start at today, as the date pickers do.
		String today = DataUtils.getCurrDate("yyyy-MM-dd");
		tv_starttime.setText(today);
		tv_endtime.setText(today);
		// Arrays.asList gives a fixed-size list over the resource array; here it is only read.
		listProvice = Arrays.asList(getResources().getStringArray(R.array.province_select_spinner_values));
		mProviceAdapter = new ProviceAdapter(this);
		mProviceAdapter.setData(listProvice);
		gv_provice.setAdapter(mProviceAdapter);
		// The first entry is the prefix until the user picks another.
		tv_band.setText(listProvice.get(0));
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.rl_starttime:
			// Request code 1 pairs with the "date" extra read in onActivityResult.
			startActivityForResult(new Intent(this, StaretDateActivity.class), 1);
			break;
		case R.id.rl_endtime:
			// Request code 2 pairs with the "enddate" extra.
			startActivityForResult(new Intent(this, EndDateActivity.class), 2);
			break;
		case R.id.tv_band:
			gv_provice.setVisibility(gv_provice.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.tv_seek:
			// Trimmed, so a number made only of spaces counts as empty. Otherwise the prefix and
			// number are joined, e.g. prefix "粤" with "B12345" gives "粤B12345".
			String number = et_bandnum.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("startdate", tv_starttime.getText().toString());
			intent.putExtra("enddate", tv_endtime.getText().toString());
			// No plate number means any car: HistoryOrderList reads "京1" as "0".
			intent.putExtra("carno", number.length() == 0 ? "京1" : tv_band.getText().toString() + number);
			intent.putExtra("phone", et_phone.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, or one that returns no data, leaves the shown date unchanged.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 1) {
				tv_starttime.setText(data.getStringExtra("date"));
			} else if (requestCode == 2) {
				tv_endtime.setText(data.getStringExtra("enddate"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
