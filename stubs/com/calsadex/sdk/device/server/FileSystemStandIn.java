// Stand-in for the POS terminal's secure file store (device type 12, IFileSystemWrapper), which these machines lack.
package com.calsadex.sdk.device.server;

import com.calsadex.sdk.device.aidl.IFileSystemWrapper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The terminal's file store: files really kept in a directory (system property standin.fs.dir,
 * default target/standin-fs). file_open types: 0 read (the file must exist), 1 write (created or
 * emptied), 2 append; it answers a handle (1, 2, ...). file_write and file_reader move through the
 * file and answer the byte count (0 at its end). file_write_local keeps the text in a new file and
 * answers its path.
 */
public class FileSystemStandIn extends IFileSystemWrapper.Stub {

	public static final int ERR_NOT_FOUND = -2;
	public static final int ERR_HANDLE = -3;
	public static final int ERR_MODE = -4;
	public static final int ERR_IO = -5;

	private final File dir;
	private final Map<Integer, RandomAccessFile> open = new HashMap<>();
	private final Map<Integer, Boolean> writable = new HashMap<>();
	private int nextHandle = 1;
	private int nextLocal = 1;

	public FileSystemStandIn() {
		dir = new File(System.getProperty("standin.fs.dir", "target/standin-fs"));
		dir.mkdirs();
	}

	/** Where the files are kept. */
	public File dir() {
		return dir;
	}

	@Override
	public synchronized int file_open(byte[] name, int type) {
		if (name == null || type < 0 || type > 2) {
			return ERR_MODE;
		}
		String fileName = new String(name, StandardCharsets.UTF_8).trim();
		if (fileName.isEmpty() || fileName.contains("/") || fileName.contains("..")) {
			return ERR_MODE;
		}
		File file = new File(dir, fileName);
		if (type == 0 && !file.isFile()) {
			return ERR_NOT_FOUND;
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(file, type == 0 ? "r" : "rw");
			if (type == 1) {
				raf.setLength(0);
			} else if (type == 2) {
				raf.seek(raf.length());
			}
			int handle = nextHandle++;
			open.put(handle, raf);
			writable.put(handle, type != 0);
			return handle;
		} catch (IOException e) {
			return ERR_IO;
		}
	}

	@Override
	public synchronized int file_close(int handle) {
		RandomAccessFile raf = open.remove(handle);
		writable.remove(handle);
		if (raf == null) {
			return ERR_HANDLE;
		}
		try {
			raf.close();
			return 0;
		} catch (IOException e) {
			return ERR_IO;
		}
	}

	@Override
	public synchronized int file_write(int handle, byte[] buffer, int size) {
		RandomAccessFile raf = open.get(handle);
		if (raf == null) {
			return ERR_HANDLE;
		}
		if (!writable.get(handle) || buffer == null || size < 0 || size > buffer.length) {
			return ERR_MODE;
		}
		try {
			raf.write(buffer, 0, size);
			return size;
		} catch (IOException e) {
			return ERR_IO;
		}
	}

	@Override
	public synchronized int file_reader(int handle, byte[] buffer, int size) {
		RandomAccessFile raf = open.get(handle);
		if (raf == null) {
			return ERR_HANDLE;
		}
		if (buffer == null || size < 0 || size > buffer.length) {
			return ERR_MODE;
		}
		try {
			int n = raf.read(buffer, 0, size);
			return Math.max(n, 0);
		} catch (IOException e) {
			return ERR_IO;
		}
	}

	@Override
	public synchronized String file_write_local(String content) {
		if (content == null) {
			return null;
		}
		File file;
		do {
			file = new File(dir, "local-" + (nextLocal++) + ".txt");
		} while (file.exists());
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.write(content.getBytes(StandardCharsets.UTF_8));
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
