package com.calsadex.sdk.device.aidl;

import android.os.Bundle;
import com.calsadex.sdk.device.aidl.IPrinterListener;

interface IPrinter {
    int open();
    int close();
    int printData(in byte[] data);
    int queryStatus();
    int start(IPrinterListener listener);
    int setConfig2(in Bundle config);
    int addStr(in byte[] text, int fontKind, int bold);
    int addImg(in byte[] imgData);
    int addGoPaper(int value, int unit);
    int addCutPaper();
    int addBarCode(String barcode);
    int addQrCode(String qrCode);
}
