package com.calsadex.sdk.device.aidl;

interface IContactlessCardReaderListener {
    int contactlessCardNotify(int nEvent, in byte[] data);
}
