/*
 * Plain holder of three strings, id, gun_id and oil_num, each stored and returned unchanged with
 * no checks.
 */
package bean;

public class OilGunNoBean {

	private String id;
	private String gun_id;
	private String oil_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
}
