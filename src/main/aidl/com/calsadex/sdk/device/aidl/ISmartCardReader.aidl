package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.ISmartCardReaderListener;
import com.calsadex.sdk.device.aidl.IOnSmartCardReaderListener;
import com.calsadex.sdk.device.card.SmartCardSlotInfo;

interface ISmartCardReader {
    int smartcardInit(ISmartCardReaderListener listener);
    int smartcardTerminate();
    int smartcardQueryMaxNumber();
    int smartcardOpen(int slot);
    int smartcardClose(int handle);
    int smartcardSetSlotInfo(int handle, in SmartCardSlotInfo slotInfo);
    int smartcardQueryPresence(int handle);
    int waitForCard(int slot, int ms);
    int smartcardGetCardType(int handle);
    int smartcardPowerOn(int handle, out byte[] atr, in SmartCardSlotInfo slotInfo);
    int smartcardConnect(int handle, out byte[] atr);
    int smartcardPowerOff(int handle);
    int smartcardDisconnect(int handle);
    int smartcardTransmit(int handle, in byte[] apdu, out byte[] response);
    int smartcardVerify(int handle, in byte[] data, int len);
    int smartcardRead(int handle, int area, int addr, out byte[] data);
    int smarcardWrite(int handle, int area, int addr, in byte[] data);
    int listenerForCard(int slot, int ms, IOnSmartCardReaderListener listener);
    int swallow(int handle);
    int reject(int handle);
    int cancle(int handle);
}
