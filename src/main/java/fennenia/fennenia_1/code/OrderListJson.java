/*
 * Turns an order-list response string into a RequestReturnBean. The code and message are copied
 * first; only when the code equals HttpUtil.SUCCESS is the "result" array walked, and each element
 * becomes a TubeBean that gets a field only where the matching key exists. Any JSONException is
 * printed and the partly filled bean is returned, so a caller can get a code with no list, or an
 * empty bean if the string does not parse.
 */
package fennenia.fennenia_1.code;

import bean.RequestReturnBean;
import bean.TubeBean;

import com.tormetro.http.HttpUtil;
import com.tormetro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListJson {
	public static RequestReturnBean getOrderList(String result) {
		LogUtils.i("orderlistwaiting", result);
		RequestReturnBean returnBean = new RequestReturnBean();
		List<TubeBean> listOrderBean = null;
		try {
			JSONObject jb = new JSONObject(result);
			String code = jb.getString("code");
			returnBean.setCode(code);
			returnBean.setMessage(jb.getString("message"));
			if (HttpUtil.SUCCESS.equals(code)) {
				JSONArray jsonArray = jb.getJSONArray("result");
				// The list exists only on success, so setListObject is never called for other
				// codes.
				listOrderBean = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					TubeBean orderData = new TubeBean();
					if (job.has("money")) {
						orderData.setMoney(job.getString("money"));
					}
					if (job.has("add_time")) {
						orderData.setAdd_time(job.getString("add_time"));
					}
					if (job.has("tube_id")) {
						orderData.setTube_id(job.getString("tube_id"));
					}
					if (job.has("rise")) {
						orderData.setRise(job.getString("rise"));
					}
					if (job.has("oil_num")) {
						// Unlike "gun", "oil_num" has no isNull check, so a JSON null here makes
						// getJSONObject throw and abandons the whole list.
						JSONObject chilidoilnum = job.getJSONObject("oil_num");
						if (chilidoilnum.has("oil_num_id")) {
							orderData.setOilnum_id(chilidoilnum
									.getString("oil_num_id"));
						}
						if (chilidoilnum.has("name")) {
							orderData.setOil_num(chilidoilnum.getString("name"));
						}
					}
					if (job.has("gun")) {
						// An explicit JSON null for "gun" is skipped, leaving both gun fields
						// unset on that element.
						if (!job.isNull("gun")) {
							JSONObject chilidoilgun = job.getJSONObject("gun");
							LogUtils.e(chilidoilgun.optString("gun_id"));
							if (chilidoilgun.has("gun_id")) {
								orderData.setGun_id(chilidoilgun
										.getString("gun_id"));
							}
							if (chilidoilgun.has("id")) {
								orderData
										.setGunid(chilidoilgun.getString("id"));
							}
						}
					}
					listOrderBean.add(orderData);
				}
				// The list is attached only after every element parses, so one bad element leaves
				// the bean without any list.
				returnBean.setListObject(listOrderBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnBean;

	}
}
