package com.calsadex.sdk.device.aidl;

import android.os.Bundle;
import com.calsadex.sdk.device.aidl.IBarcodeListener;

interface IBarcode {
    int barcode_open();
    int barcode_close();
    int barcode_get_status();
    int barcode_scan(out byte[] code, int timeOut);
    int barcode_cancle();
    int barcode_scan_by_type(in Bundle config, int timeOut, IBarcodeListener listener);
    int barcode_cancle_by_type();
}
