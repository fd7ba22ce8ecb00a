package com.calsadex.sdk.device.aidl;

oneway interface IPrinterListener {
    void PrinterNotify(int ret);
}
