/*
 * Forwards file operations to a remote file-system service; DeviceManagerImpl looks up its binder
 * by the mType value read at construction. Each call returns the service's result, or -1 (null for
 * writeLocal) after printing the stack trace when the binder call throws RemoteException.
 */
package com.calsadex.sdk.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.FileSystem;
import com.calsadex.sdk.device.aidl.IFileSystemWrapper;

public class FileSystemImpl extends FileSystem {

	private IFileSystemWrapper fileSystem;

	public FileSystemImpl(DeviceManagerImpl holder) {
		// mType is not declared in this class; its value at this point decides which binder is
		// fetched.
		Log.e("mType", mType + "");
		fileSystem = IFileSystemWrapper.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}

	@Override
	public int write(int handle, byte[] buffer, int bufferSize) {
		int result = -1;
		try {
			// bufferSize travels separately from the array, so the service is told the count
			// explicitly instead of using buffer.length.
			result = fileSystem.file_write(handle, buffer, bufferSize);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int reader(int handle, byte[] buffer, int bufferSize) {
		int result = -1;
		try {
			result = fileSystem.file_reader(handle, buffer, bufferSize);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int open(byte[] sFileName, int openType) {
		int result = -1;
		try {
			result = fileSystem.file_open(sFileName, openType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int close(int fileHandle) {
		int result = -1;
		try {
			result = fileSystem.file_close(fileHandle);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String writeLocal(String content) {
		String result = null;
		try {
			result = fileSystem.file_write_local(content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
}
