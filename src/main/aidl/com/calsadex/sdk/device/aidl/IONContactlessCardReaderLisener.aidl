package com.calsadex.sdk.device.aidl;

interface IONContactlessCardReaderLisener {
    int onNitify(int nEvent, int errorCode);
}
