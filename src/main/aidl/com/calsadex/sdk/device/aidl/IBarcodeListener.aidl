package com.calsadex.sdk.device.aidl;

oneway interface IBarcodeListener {
    void OnNotity(int retCode, in byte[] data);
}
