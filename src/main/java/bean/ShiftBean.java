/*
 * One class serves both shift replies, so any key a reply lacks leaves its field null, and readers
 * must check before use. Amounts, weight and times are strings exactly as received. oil_order is a
 * list of string-to-string maps whose keys come from the reply, not from this class.
 */
package bean;

import java.util.List;
import java.util.Map;

/**
 * A shift (class knot): the open shift's totals from /hand/getClassKnotInfo, or a closed shift's row
 * from /hand/getClassKnotRecord. Field names are the JSON keys (filled by fastjson).
 */
public class ShiftBean {

	/**
	 * Order count as text; nothing here converts it to a number.
	 */
	private String num;
	private String total_money;
	private String sale_money;
	private String discount_money;
	private String class_knot_start_time;
	private String total_weight;
	/**
	 * Unlike the order beans, this has no empty default: it stays null until set, so check it
	 * before iterating.
	 */
	private List<Map<String, String>> oil_order;
	private String user_nick;
	private String start_time;
	private String end_time;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getSale_money() {
		return sale_money;
	}

	public void setSale_money(String sale_money) {
		this.sale_money = sale_money;
	}

	public String getDiscount_money() {
		return discount_money;
	}

	public void setDiscount_money(String discount_money) {
		this.discount_money = discount_money;
	}

	public String getClass_knot_start_time() {
		return class_knot_start_time;
	}

	public void setClass_knot_start_time(String class_knot_start_time) {
		this.class_knot_start_time = class_knot_start_time;
	}

	public String getTotal_weight() {
		return total_weight;
	}

	public void setTotal_weight(String total_weight) {
		this.total_weight = total_weight;
	}

	public List<Map<String, String>> getOil_order() {
		return oil_order;
	}

	/**
	 * Stores the caller's list by reference, so later changes to that list show here.
	 */
	public void setOil_order(List<Map<String, String>> oil_order) {
		this.oil_order = oil_order;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
