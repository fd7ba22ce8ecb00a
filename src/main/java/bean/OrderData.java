/*
 * Keeps an order's header values as strings next to three lists of inner records, one each for
 * OilNum, OilGun and UserBean entries. Each list starts as an empty ArrayList, so its getter
 * returns a usable list even when nothing was added. The setters store the caller's list
 * reference, not a copy. No value is parsed or checked here, so amounts and times stay text for
 * the screens to format.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One order of the order lists (/hand/getOrderList, history). The inner classes are non-static:
 * the parsers create them as order.new OilNum().
 */
public class OrderData {

	private String order_sn;
	private String add_time;
	/**
	 * Amount as text; parse it before any arithmetic, since nothing here checks its format.
	 */
	private String buyer_pay_amount;
	private String subject;
	/**
	 * Count as received text, and null until setCount is called.
	 */
	private String count;
	private String gun_id_name;
	private String hold_oil_name;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getBuyer_pay_amount() {
		return buyer_pay_amount;
	}

	public void setBuyer_pay_amount(String buyer_pay_amount) {
		this.buyer_pay_amount = buyer_pay_amount;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGun_id_name() {
		return gun_id_name;
	}

	public void setGun_id_name(String gun_id_name) {
		this.gun_id_name = gun_id_name;
	}

	public String getHold_oil_name() {
		return hold_oil_name;
	}

	public void setHold_oil_name(String hold_oil_name) {
		this.hold_oil_name = hold_oil_name;
	}

	/**
	 * Given an empty list at declaration, so an order filled without grade entries still yields an
	 * empty list rather than null.
	 */
	private List<OilNum> oilnum = new ArrayList<OilNum>();
	private List<OilGun> oilGun = new ArrayList<OilGun>();
	private List<UserBean> listUser = new ArrayList<UserBean>();

	/**
	 * Hands back the stored list itself, so adding to it changes this order's contents.
	 */
	public List<OilNum> getOilnum() {
		return oilnum;
	}

	public void setOilnum(List<OilNum> oilnum) {
		this.oilnum = oilnum;
	}

	public List<OilGun> getOilGun() {
		return oilGun;
	}

	public void setOilGun(List<OilGun> oilGun) {
		this.oilGun = oilGun;
	}

	public List<UserBean> getListUser() {
		return listUser;
	}

	public void setListUser(List<UserBean> listUser) {
		this.listUser = listUser;
	}

	/**
	 * Non-static, so each instance holds a reference to the OrderData it was made from; money
	 * stays a string.
	 */
	public class OilNum {

		private String name;
		private String money;
		private String created_at;
		private String updated_at;
		private String station_id;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}

		public void setUpdated_at(String updated_at) {
			this.updated_at = updated_at;
		}

		public void setStation_id(String station_id) {
			this.station_id = station_id;
		}
	}

	/**
	 * Gun record with readable gun_id and oil_num; it also needs an enclosing OrderData to be
	 * created.
	 */
	public class OilGun {

		private String gun_id;
		private String oil_num;
		private String station_id;
		private String created_at;

		public String getGun_id() {
			return gun_id;
		}

		public void setGun_id(String gun_id) {
			this.gun_id = gun_id;
		}

		public String getOil_num() {
			return oil_num;
		}

		public void setOil_num(String oil_num) {
			this.oil_num = oil_num;
		}

		public void setStation_id(String station_id) {
			this.station_id = station_id;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}
	}

	/**
	 * Vehicle details of the order's user, each a string read back through its getter.
	 */
	public class UserBean {

		private String user_id;
		private String car_brand;
		private String car_color;
		private String car_name;

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getCar_brand() {
			return car_brand;
		}

		public void setCar_brand(String car_brand) {
			this.car_brand = car_brand;
		}

		public String getCar_color() {
			return car_color;
		}

		public void setCar_color(String car_color) {
			this.car_color = car_color;
		}

		public String getCar_name() {
			return car_name;
		}

		public void setCar_name(String car_name) {
			this.car_name = car_name;
		}
	}
}
