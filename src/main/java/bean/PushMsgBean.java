/*
 * Adds an alert string to MsgBean's type and rid.
 */
package bean;

public class PushMsgBean extends MsgBean {

	private String alert;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
}
