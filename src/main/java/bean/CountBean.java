package bean;

/**
 * Totals of an order list reply: result.count and result.is_gun.
 */
public class CountBean {

	private String count;
	private String is_gun;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setIs_gun(String is_gun) {
		this.is_gun = is_gun;
	}
}
