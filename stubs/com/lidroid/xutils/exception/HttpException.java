// Stand-in for xUtils 2's HTTP error (com.lidroid.xutils.exception.HttpException).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(int exceptionCode, String message) {
		super(exceptionCode + " " + message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
