/*
 * Declares per-track access, where data, length and error are each fetched by track index, plus a
 * timed wait and a listener-based wait for a card. getStatus and close are redeclared abstract,
 * replacing Device's concrete versions.
 */
package com.calsadex.sdk.device.card;

import com.calsadex.sdk.device.Device;

/**
 * Magnetic stripe card reader (device type 1; the external card reader, type 14, shares it).
 */
public abstract class MagneticStripeCardReader extends Device {

	public MagneticStripeCardReader() {
		mType = 1;
	}

	public abstract int open();

	public abstract int close();

	public abstract byte[] getTrackData(int trackIndex);

	public abstract int waitForCard(int ms);

	public abstract int getStatus();

	public abstract int getTrackDataLength(int trackIndex);

	public abstract int getTrackError(int trackIndex);

	public abstract void setCheckLrc(int isCheckLrc);

	public abstract void cancle();

	public abstract void listenForCard(int ms, MagneticStripeCardListener listener);
}
