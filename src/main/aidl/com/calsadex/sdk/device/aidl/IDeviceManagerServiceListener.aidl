package com.calsadex.sdk.device.aidl;

oneway interface IDeviceManagerServiceListener {
    void notifyFromServer();
}
