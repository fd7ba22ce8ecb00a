package com.calsadex.sdk.device.aidl;

oneway interface IOnPinpadResultListener {
    void onInputResult(int ret, in byte[] data);
}
