/*
 * Lets the user change one of two passwords, chosen by the intent's "type" extra. The title's
 * right button runs the checks in onMyClick. When they pass, updatePass posts MD5 hashes of the
 * old and new passwords together with the access token and the type. The screen closes only when
 * HttpUtil.isSuccess accepts the returned code.
 */
package update_pass.update_pass_1.code;

import android.view.View;
import android.widget.EditText;

import bean.JsonUtil;
import bean.RequestReturnBean;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tormetro.BaseUI;
import com.tormetro.MyApplication;
import com.tormetro.http.HttpUtil;
import com.tormetro.utils.MD5Util;
import com.tormetro.utils.MyConfig;
import com.tormetro.utils.Utils;
import com.tormetro.yjjy_pos_android.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Changes the action password (type "1") or the refund password (type "2"): the old password and the
 * new one twice; the server checks the old one.
 */
public class UpdatePassUI extends BaseUI {

	private EditText et_old_pass, et_new_pass, et_new_pass_again;
	private String type;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.update_pass_1);
	}

	@Override
	protected void findView_AddListener() {
		et_old_pass = (EditText) findViewById(R.id.et_old_pass);
		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_new_pass_again = (EditText) findViewById(R.id.et_new_pass_again);
	}

	@Override
	protected void prepareData() {
		type = getIntent().getStringExtra("type");
		// Only "2" selects the refund title. Any other value, including a missing extra, keeps the
		// action-password title, but type itself is sent as read.
		if ("2".equals(type)) {
			setTitle("修改退款密码");
		} else {
			setTitle("修改操作密码");
		}
		setRightButton("提交");
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.z_right:
			String oldPass = et_old_pass.getText().toString().trim();
			String newPass = et_new_pass.getText().toString().trim();
			String newPassAgain = et_new_pass_again.getText().toString().trim();
			// The checks run in this order, so only the first problem is shown. A blank repeat
			// with a filled new password counts as a mismatch.
			if (Utils.isEmity(oldPass)) {
				MyApplication.getInstance().showToast("请输入原密码");
			} else if (Utils.isEmity(newPass)) {
				MyApplication.getInstance().showToast("请输入新密码");
			} else if (!newPass.equals(newPassAgain)) {
				MyApplication.getInstance().showToast("两次输入的新密码不一致");
			} else {
				updatePass(oldPass, newPass);
			}
			break;
		default:
			break;
		}
	}

	private void updatePass(String oldPass, String newPass) {
		String url = HttpUtil.getUrl("/hand/updatePass");
		Map<String, String> map = new HashMap<>();
		map.put("access_token", MyConfig.getToken(this));
		map.put("type", type);
		// Both hashes are made before the request. If hashing throws, nothing is sent and no
		// message is shown.
		try {
			map.put("old_pass", new MD5Util().createMD5(oldPass));
			map.put("new_pass", new MD5Util().createMD5(newPass));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		HttpUtil.post(this, url, map, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				RequestReturnBean returnBean = JsonUtil.getJson(response.toString());
				// Any other code: isSuccess shows the server's message (e.g. a wrong old password).
				if (HttpUtil.isSuccess(UpdatePassUI.this, returnBean.getCode())) {
					MyApplication.getInstance().showToast("密码修改成功");
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failed request only runs the base handler; the screen stays open with its
				// input.
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	protected void back() {
		// Going back just closes the screen and sends nothing.
		finish();
	}

}
