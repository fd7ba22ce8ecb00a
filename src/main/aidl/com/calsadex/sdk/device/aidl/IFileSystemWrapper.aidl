package com.calsadex.sdk.device.aidl;

interface IFileSystemWrapper {
    int file_open(in byte[] name, int type);
    int file_close(int handle);
    int file_write(int handle, in byte[] buffer, int size);
    int file_reader(int handle, out byte[] buffer, int size);
    String file_write_local(String content);
}
