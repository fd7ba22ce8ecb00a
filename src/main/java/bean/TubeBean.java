/*
 * Holds a record's money, time, tube id, rise and grade as strings, stored and returned unchanged.
 * gun_id and gunid are distinct fields with distinct setters, so filling one leaves the other
 * null.
 */
package bean;

/**
 * A tank refuelling record (/hand/getTubeList) that can be linked to an order.
 */
public class TubeBean {
	private String money;
	private String add_time;
	private String tube_id;
	/**
	 * Rise as text; no unit conversion happens here.
	 */
	private String rise;
	/**
	 * oilnum_id and oil_num are likewise separate, and neither setter fills the other.
	 */
	private String oilnum_id;
	private String oil_num;
	private String gun_id;
	private String gunid;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getTube_id() {
		return tube_id;
	}

	public void setTube_id(String tube_id) {
		this.tube_id = tube_id;
	}

	public String getRise() {
		return rise;
	}

	public void setRise(String rise) {
		this.rise = rise;
	}

	public void setOilnum_id(String oilnum_id) {
		this.oilnum_id = oilnum_id;
	}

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

	public void setGunid(String gunid) {
		this.gunid = gunid;
	}
}
