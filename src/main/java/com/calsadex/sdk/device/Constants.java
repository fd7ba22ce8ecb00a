package com.calsadex.sdk.device;

public class Constants {
	/** Wait without a time limit; the smallest timeout the SDK accepts. */
	public static final int WAIT_INFINITE = -1;
}
