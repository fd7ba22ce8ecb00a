package com.calsadex.sdk.system.aidl;

import com.calsadex.sdk.system.aidl.IHwSecurityManager;
import com.calsadex.sdk.system.aidl.INetManager;

interface ISystemManager {
    IHwSecurityManager getHwScurityManager();
    INetManager getNetManager();
    void updateOta(String updateFile);
    void reboot();
    void shutdown();
    void sleep(long timeInMillis);
    void sendKeyEvent(int key);
    void setDeviceInfo(int type, String info);
    int install(String apkPath);
    int uninstall(String packageName);
    int update(String apkPath);
    int setTime(long timeInMillis);
    int setAutoTime(boolean autoTime);
    int setAutoTimeZone(boolean autoTimeZone);
    String getDeviceInfo();
    byte[] getUnionPayEncryptedSN(String seg);
    boolean isSupportUinonPaySN();
}
