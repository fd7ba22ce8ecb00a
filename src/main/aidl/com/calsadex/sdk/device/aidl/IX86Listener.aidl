package com.calsadex.sdk.device.aidl;

oneway interface IX86Listener {
    void onGetStatus(int type, int hwStatus, int cassetteStatus, int numberCassettes);
}
