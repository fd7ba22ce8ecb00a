package bean;

import com.tormetro.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply envelope {"code","message","result"}. The object is the result as org.json
 * value (JSONObject, JSONArray or a plain value), whose toString() gives its JSON text.
 */
public class JsonUtil {

	public static RequestReturnBean getJson(String json) {
		RequestReturnBean returnBean = new RequestReturnBean();
		try {
			JSONObject jsonObject = new JSONObject(json);
			returnBean.setCode(jsonObject.optString("code", null));
			returnBean.setMessage(jsonObject.optString("message", ""));
			if (jsonObject.has("result") && !jsonObject.isNull("result")) {
				returnBean.setObject(jsonObject.get("result"));
			}
		} catch (JSONException e) {
			LogUtils.e("JsonUtil", e.toString());
		}
		return returnBean;
	}
}
