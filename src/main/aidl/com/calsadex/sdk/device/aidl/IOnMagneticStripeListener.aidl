package com.calsadex.sdk.device.aidl;

oneway interface IOnMagneticStripeListener {
    void onNotify(int result);
}
