/*
 * Single-result callback, handed to the reader's listenForCard.
 */
package com.calsadex.sdk.device.card;

public interface MagneticStripeCardListener {
	void onNotify(int result);
}
