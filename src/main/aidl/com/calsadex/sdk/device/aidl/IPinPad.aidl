package com.calsadex.sdk.device.aidl;

import android.os.Bundle;
import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;

interface IPinPad {
    int open();
    int close();
    int pinpadOpen(IOnPinpadKeyListener listener);
    int pinpadGetSerialNo(out byte[] serialNo);
    int pinpadDownloadMKey(int keyType, int idx, in byte[] key, in byte[] checkValue, int mode);
    int pinpadDownloadWKey(int keyType, int mIdx, int wIdx, in byte[] key, in byte[] checkValue, int mode);
    int pinpadDownloadPTK(int idx, in byte[] key, in byte[] checkValue, int mode);
    int pinpadEncryptOrDecrypt(int idx, int encDec, int mode, in byte[] iv, in byte[] input, out byte[] output);
    int pinpadMacCalculate(int idx, in byte[] iv, in byte[] input, int macMode, out byte[] mac, int mode);
    int pinpadShowText(int line, in byte[] text, int flag);
    int pinpadGetPin(int idx, in byte[] pan, int minLen, int maxLen, int alg, int format, IOnPinpadResultListener listener);
    int pinpadGetOfflinePin(int a, int b, int c, IOnPinpadResultListener listener);
    int pinpadConfirmInput();
    int pinpadCancleInput();
    int isKeyExistBymode(int keyType, int idx, int mode);
    int setPinLimit(in byte[] limit);
    int pinpadGetKCV(int type, int idx, out byte[] kcv, int mode);
    int pinpadSetPinStyle(in Bundle style);
}
