package bean;

import com.tormetro.http.HttpUtil;

import java.util.List;

/**
 * A parsed server reply: code, message and the result (object or list).
 */
public class RequestReturnBean<T> {

	private String code;
	private String message;
	private Object object;
	private List<T> listObject;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
		// Kept for HttpUtil.isSuccess, which tells the user the message of a refused reply.
		HttpUtil.setLastMessage(message);
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public List<T> getListObject() {
		return listObject;
	}

	public void setListObject(List<T> listObject) {
		this.listObject = listObject;
	}
}
