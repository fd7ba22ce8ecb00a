package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IContactlessCardReaderListener;
import com.calsadex.sdk.device.aidl.IONContactlessCardReaderLisener;

interface IContactlessCardReader {
    int open(IContactlessCardReaderListener listener);
    int close();
    int waitForCard(int cardType, int mode, int timeout);
    int sendControlCommand(int cmd, in byte[] data);
    int transmit(in byte[] apdu, out byte[] response);
    int transmit2(int psam, in byte[] apdu, out byte[] response);
    int getCardtype(out int[] hasMore, out int[] type);
    int verifyPinMifare(int sector, int keyType, in byte[] key);
    int readMifare(int sector, int block, out byte[] data);
    int writeMifare(int sector, int block, in byte[] data);
    int mifareOpValue(int opType, int sector, int block, in byte[] value);
    int status();
    int attachTarget(out byte[] atr);
    int searchTargetEnd();
    int detachTarget();
    int cancel();
    int listenForCard(int cardType, int mode, int timeout, IONContactlessCardReaderLisener listener);
    int getUid(out byte[] uid);
    int getAts(out byte[] ats);
    int waitRemove();
    int listenCardRemove(IONContactlessCardReaderLisener listener);
}
