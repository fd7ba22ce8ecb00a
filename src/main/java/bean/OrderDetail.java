/*
 * Carries one order's payment and refund values as strings, alongside lists of user, grade and gun
 * records. Nothing is parsed or computed here: amounts, times, status and pay type stay text, so
 * formatting and comparisons belong to the readers. The three lists start as empty ArrayLists, and
 * each setter stores the caller's list by reference.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One order's details (/hand/getOrderInfo). Field names are the JSON keys, for fastjson. The inner
 * classes are non-static: OrderDetailsJson creates them as new OrderDetail().new UserBean().
 */
public class OrderDetail {

	/**
	 * Each string field is null until its setter runs, so a reply missing a key leaves that getter
	 * returning null.
	 */
	private String order_sn;
	private String add_time;
	private String pay_time;
	/**
	 * Pay type and status are opaque strings; compare them with equals, not ==.
	 */
	private String pay_type;
	private String status;
	private String subject;
	/**
	 * Paid, total and discount amounts are separate strings; no relation between them is computed
	 * or enforced here.
	 */
	private String buyer_pay_amount;
	private String total_amount;
	private String discount_amount;
	private String refund_time;
	/**
	 * The lists start empty, so a detail without entries still iterates cleanly; the getters
	 * return these same list objects.
	 */
	private List<UserBean> listUser = new ArrayList<UserBean>();
	private List<OilNum> oilnum = new ArrayList<OilNum>();
	private List<OilGun> oilgun = new ArrayList<OilGun>();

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

	/**
	 * Pay time is kept apart from add_time, and neither is parsed as a date here.
	 */
	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBuyer_pay_amount() {
		return buyer_pay_amount;
	}

	public void setBuyer_pay_amount(String buyer_pay_amount) {
		this.buyer_pay_amount = buyer_pay_amount;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

	public String getDiscount_amount() {
		return discount_amount;
	}

	public void setDiscount_amount(String discount_amount) {
		this.discount_amount = discount_amount;
	}

	public String getRefund_time() {
		return refund_time;
	}

	public void setRefund_time(String refund_time) {
		this.refund_time = refund_time;
	}

	public List<UserBean> getListUser() {
		return listUser;
	}

	public void setListUser(List<UserBean> listUser) {
		this.listUser = listUser;
	}

	public List<OilNum> getOilnum() {
		return oilnum;
	}

	public void setOilnum(List<OilNum> oilnum) {
		this.oilnum = oilnum;
	}

	public List<OilGun> getOilgun() {
		return oilgun;
	}

	public void setOilgun(List<OilGun> oilgun) {
		this.oilgun = oilgun;
	}

	/** The driver: user object of the order. */
	public class UserBean {

		private String user_id;
		private String car_color;
		private String car_name;
		private String car_brand;
		/**
		 * As a string, the phone keeps any leading zero or plus sign exactly as set.
		 */
		private String phone;

		public void setUser_id(String user_id) {
			this.user_id = user_id;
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

		public String getCar_brand() {
			return car_brand;
		}

		public void setCar_brand(String car_brand) {
			this.car_brand = car_brand;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	/** The oil grade: oil_num object of the order. */
	public class OilNum {

		private String name;
		/**
		 * Grade price as text; convert it before doing arithmetic.
		 */
		private String money;
		private String updated_at;
		private String created_at;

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

		public void setUpdated_at(String updated_at) {
			this.updated_at = updated_at;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}
	}

	/** The gun: oil_gun object of the order (gun id "-2" when it has none). */
	public class OilGun {

		private String oil_num;
		/**
		 * Being a String, the "-2" no-gun marker must be matched with equals, since == compares
		 * references.
		 */
		private String gun_id;
		private String station_id;

		public String getOil_num() {
			return oil_num;
		}

		public void setOil_num(String oil_num) {
			this.oil_num = oil_num;
		}

		public String getGun_id() {
			return gun_id;
		}

		public void setGun_id(String gun_id) {
			this.gun_id = gun_id;
		}

		public void setStation_id(String station_id) {
			this.station_id = station_id;
		}
	}
}
