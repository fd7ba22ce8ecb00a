package com.calsadex.sdk.device.aidl;

oneway interface IOnPinpadKeyListener {
    void onSendKey(int key);
}
