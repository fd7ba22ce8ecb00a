package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IDeviceManagerServiceListener;

interface IDeviceManagerService {
    String getServerVersion();
    int registerClient(IDeviceManagerServiceListener client, String packageName);
    int unregisterClient();
    IBinder getDeviceBinderByType(int type);
    IBinder getEmvKernelInterface();
}
