/*
 * Turns the raw login response text into a RequestReturnBean. The code and message are always
 * copied from the top level. Only when the code equals HttpUtil.SUCCESS does it read the nested
 * "result" object into a map of eight fixed keys and attach that map to the bean. A JSONException
 * is printed, and the bean is returned with whatever had been set before the failure.
 */
package login.login_1.code;

import bean.RequestReturnBean;

import com.tormetro.http.HttpUtil;
import com.tormetro.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJson {

	public static RequestReturnBean login(String result) {
		LogUtils.i("LoginJson", result);
		RequestReturnBean returnBean = new RequestReturnBean();

		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			returnBean.setCode(code);
			returnBean.setMessage(jsonObject.getString("message"));

			// For any other code, no map is attached, so callers must check the code before
			// reading getObject.
			if (HttpUtil.SUCCESS.equals(code)) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject object = jsonObject.getJSONObject("result");
				// Every key is always present in the map, with "" for a missing field; for
				// example, a result holding only access_token "abc" gives access_token "abc" plus
				// seven empty values.
				if (object.has("access_token")) {
					map.put("access_token",
							object.getString("access_token"));
				} else {
					map.put("access_token", "");
				}
				if (object.has("user_id")) {
					map.put("user_id", object.getString("user_id"));
				} else {
					map.put("user_id", "");
				}
				if (object.has("station_id")) {
					map.put("station_id", object.getString("station_id"));
				} else {
					map.put("station_id", "");
				}
				if (object.has("station_name")) {
					map.put("station_name", object.getString("station_name"));
				} else {
					map.put("station_name", "");
				}
				if (object.has("login_name")) {
					map.put("login_name", object.getString("login_name"));
				} else {
					map.put("login_name", "");
				}
				if (object.has("merchant_name")) {
					map.put("merchant_name", object.getString("merchant_name"));
				} else {
					map.put("merchant_name", "");
				}
				if (object.has("is_gun")) {
					map.put("is_gun", object.getString("is_gun"));
				} else {
					map.put("is_gun", "");
				}
				if (object.has("is_tube")) {
					map.put("is_tube", object.getString("is_tube"));
				} else {
					map.put("is_tube", "");
				}

				returnBean.setObject(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnBean;
	}
}
