/*
 * Shown after a payment, this screen counts down and then opens PouringoilUI, or opens it at once
 * when the skip button is pressed. prepareData posts the ticking Runnable straight away. Each tick
 * lowers time, reschedules itself a second later and shows the count left, so the text reads "4s"
 * first and PouringoilUI opens about four seconds after the screen starts.
 */
package zalvorio.zalvorio_1.code;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tormetro.BaseUI;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;

import currentorder.unavailable_1.code.PouringoilUI;

public class PaySuccessful extends BaseUI {

	private String car_brand;
	/**
	 * Starting count; the first tick runs immediately and lowers it before anything is shown.
	 */
	private int time = 5;
	private TextView tv_message;
	private Handler handler;
	private Runnable runnable;

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.pay_success);
	}

	@Override
	protected void findView_AddListener() {
		tv_message = (TextView) findViewById(R.id.tv_message);

	}

	@Override
	protected void prepareData() {
		car_brand = this.getIntent().getStringExtra("car_brand");
		setRightButton("跳过");
		handler = new Handler();

		handler.post(myRunnale);
		String station_name = MyConfig.getUserInfo(this).get("station_name");
		if (!Utils.isEmity(station_name)) {
			this.setTitle(station_name);
		}
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.z_right:
			Intent intent1 = new Intent(PaySuccessful.this, PouringoilUI.class);
			PaySuccessful.this.startActivity(intent1);
			PaySuccessful.this.finish();
			// Removing the pending tick stops it from starting PouringoilUI a second time after
			// this screen has gone.
			if (null!=myRunnale) {
				handler.removeCallbacks(myRunnale);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void back() {
		this.finish();
		// Cancels the countdown so leaving by back does not later open PouringoilUI.
		handler.removeCallbacks(myRunnale);
	}

	// Counts down once per second, then opens the refuelling screen
	private Runnable myRunnale = new Runnable() {

		public void run() {
			time--;
			if (time > 0) {
				// Rescheduling stops once time reaches 0, so the launch branch runs only once.
				handler.postDelayed(myRunnale, 1000);
				tv_message.setText(String.valueOf(time) + "s");
			} else {
				Intent intent1 = new Intent(PaySuccessful.this,
						PouringoilUI.class);
				PaySuccessful.this.startActivity(intent1);
				PaySuccessful.this.finish();
			}
		}
	};

}
