/*
 * Declares handle-based file access: open takes a file name as bytes, while write, reader and
 * close(int) take a handle along with caller buffers.
 */
package com.calsadex.sdk.device;

/**
 * File storage of the terminal (device type 12).
 */
public abstract class FileSystem extends Device {

	public FileSystem() {
		mType = 12;
	}

	public abstract int write(int handle, byte[] buffer, int bufferSize);

	public abstract int reader(int handle, byte[] buffer, int bufferSize);

	public abstract int open(byte[] fileName, int openType);

	/**
	 * Overloads Device.close(); the inherited no-argument close still only marks the device
	 * closed.
	 */
	public abstract int close(int fileHandle);

	public abstract String writeLocal(String content);
}
