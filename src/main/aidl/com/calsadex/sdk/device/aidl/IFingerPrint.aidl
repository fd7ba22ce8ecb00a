package com.calsadex.sdk.device.aidl;

import android.graphics.Bitmap;
import com.calsadex.sdk.device.aidl.IFingerPrintListener;

interface IFingerPrint {
    int open(int devType, String devName, String key, IFingerPrintListener listener);
    int close();
    int getSensorType(out int[] type);
    int enroll(int fidIndex, long timeout);
    int getNextID();
    int deleteFinger(int fid);
    int deleteAllFinger();
    int getAllFingers();
    byte[] getSN();
    byte[] getImage(long timeout, int saveImg);
    Bitmap PTBitmapFromRaw(in byte[] raw);
    byte[] getFingerTemplate(int a, int b, int c, int d);
    int storeFinger(in byte[] template, int fid);
    byte[] loadFinger(int fid);
    int match(in byte[] template1, in byte[] template2);
    int verify(int fid, int timeout);
    int verifyAll(int timeout);
    byte[] getCapture(long timeout);
    String getCodeMessage(int code);
}
