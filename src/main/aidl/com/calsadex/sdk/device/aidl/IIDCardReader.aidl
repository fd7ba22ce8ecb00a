package com.calsadex.sdk.device.aidl;

interface IIDCardReader {
    int open(in byte[] port, int baud);
    int close();
    int waitForCard(int timeout);
    int getCardInfo(out byte[] info);
    int cancle();
}
