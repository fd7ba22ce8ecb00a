package com.calsadex.sdk.device.aidl;

oneway interface IFingerPrintListener {
    void OnFingerPrintCallback(int dwGuiState, int byProgress, String pInfo);
}
