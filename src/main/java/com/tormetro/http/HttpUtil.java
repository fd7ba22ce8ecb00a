package com.tormetro.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tormetro.MyApplication;
import com.tormetro.utils.UrlConstants;
import com.tormetro.utils.Utils;

import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Calls to the station server: form-encoded POSTs whose JSON replies are {"code","message","result"}.
 */
public class HttpUtil {

	public static final String SUCCESS = "1000";

	/**
	 * Each request gets a context of its own over the client's shared one: the HTTP library keeps
	 * the connection of the request it sends in that context, so with one context for all, a
	 * request could read back another's connection, released by then, and fail.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	/**
	 * The message of the last reply parsed (RequestReturnBean.setMessage records it). Replies are
	 * handled one at a time on the main thread, each parsed right before isSuccess judges its
	 * code, so isSuccess sees the message of the reply it judges.
	 */
	private static String lastMessage;

	public static String getUrl(String path) {
		return UrlConstants.SERVICE_HOST_URL + path;
	}

	public static void post(Context context, String url, Map<String, String> params,
			JsonHttpResponseHandler handler) {
		client.post(context, url, new RequestParams(params), handler);
	}

	public static void setLastMessage(String message) {
		lastMessage = message;
	}

	/**
	 * True only for the success code "1000". Otherwise the user is told the server's message of
	 * that reply, when it sent one.
	 */
	public static boolean isSuccess(Context context, String code) {
		String message = lastMessage;
		lastMessage = null;
		if (SUCCESS.equals(code)) {
			return true;
		}
		if (!Utils.isEmity(message) && MyApplication.getInstance() != null) {
			MyApplication.getInstance().showToast(message);
		}
		return false;
	}
}
