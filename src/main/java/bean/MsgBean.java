/*
 * Holds a message's type and rid as strings, stored and returned unchanged; PushMsgBean extends it
 * with alert text.
 */
package bean;

public class MsgBean {

	private String type;
	private String rid;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}
}
